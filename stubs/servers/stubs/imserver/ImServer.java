/*
 * Stand-in for the IM server that the app's Netty client (com.lanralix.msg.client.NettyClientBootstrap,
 * MessageClientHander) and com.dalvonix.commandlink.service.IMService talk to. TCP, frames of a varint32
 * length plus one MessageProto.Message, the same pipeline as the client's. It holds, in memory:
 * the users (one channel and one DES key each, the key handed out at login, IM 1), the conversations
 * with their members and per-user flags, the messages with their read state, the push-to-talk groups
 * with their floor, and the reminders a data server registers (putRemind). It answers and routes:
 *  0 login → 1 (code "1", message = Base64 DES key); 100 heartbeat → 100;
 *  6/7/8/9/26/91/102 store and push to the other members, result 15/17/25/15/27/92/103 to the sender;
 *  93 passed on; 14/16/18/94/97 answered with the JSON the client reads (16 also for 94);
 *  20 read state (→ 101 to the sender of the message); 95 recall, 96 delete, 98/104/105 hide rows;
 *  21/23/24/28 voice calls passed to the peer (or the group, noting who is in its call); 29-35, 39 (→ 40) group calls;
 *  89 → 90 to the reminder's recipients.
 * Every "content" is DES/ECB/PKCS5 with Base64 text, with the key of the channel it travels on, as
 * the client's DESCoderUtils does. The UDP voice frames are relayed by VoiceRelay.
 * Run alone: java stubs.imserver.ImServer [tcpPort udpPort]   (defaults: the app settings' 9000 / 9001)
 */
package stubs.imserver;

import com.dalvonix.commandlink.message.model.SessionOtherType;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanralix.msg.share.protobuf.MessageProto.Message;
import com.lanralix.msg.share.protobuf.MsgType;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.util.AttributeKey;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class ImServer {

    /** Per user of a conversation: the row's flags, and whether the user removed the row. */
    public static class Flags {
        public int ontop, ondesktop, mutenotify;
        public boolean hidden;
    }

    /**
     * A conversation. kind: 0 one-to-one, 1 group chat, 2 work group (the transType of 14), 3 a
     * meeting room's chat (listed by no 14, made by no first message: see room).
     */
    public static class Session {
        public final int id;
        public int kind;
        public boolean secret;
        public String name = "";
        public String created;
        public final List<String> members = new ArrayList<>();
        public final Map<String, Flags> flags = new HashMap<>();

        Session(int id) {
            this.id = id;
        }

        public Flags flags(String user) {
            return flags.computeIfAbsent(user, k -> new Flags());
        }
    }

    /** One stored message; unread holds the members who have not read it yet. */
    static class Content {
        int id, type, eventtype, smsid, length;
        Session session;
        String sender, senderName, text, date, filename = "";
        boolean withdrawn;
        final Set<String> unread = new HashSet<>(), deleted = new HashSet<>();
    }

    /** A push-to-talk group: its members, who is in the call, who holds the floor. */
    static class TalkGroup {
        String id, name = "", creator = "", talker = "";
        /** the creator came from the data server (putTalkGroup), not from who joined first */
        boolean creatorKnown;
        final Set<String> members = new LinkedHashSet<>(), online = new LinkedHashSet<>();
        final Map<String, String> degrees = new HashMap<>();
    }

    static class Remind {
        String title, time;
        final Set<String> recipients = new LinkedHashSet<>();
    }

    static final AttributeKey<String> USER = AttributeKey.valueOf("imUser");
    static final AttributeKey<byte[]> KEY = AttributeKey.valueOf("imKey");
    static final Map<Integer, Integer> RESULT_TYPE = new HashMap<>();

    static {
        int[][] pairs = {{MsgType.TEXT_CHAT, MsgType.CHAT_RESULT}, {MsgType.IMAGE_CHAT, MsgType.CHAT_IMAGE_RESULT},
                {MsgType.VOICE_CHAT, MsgType.CHAT_VOICE_RESULT}, {MsgType.FILE_CHAT, MsgType.CHAT_RESULT},
                {MsgType.VIDEO_CHAT, MsgType.CHAT_VIDEO_RESULT}, {MsgType.SECRET_TEXT_CHAT, MsgType.SECRET_TEXT_RESULT},
                {MsgType.SECRET_IMAGE_CHAT, MsgType.SECRET_IMAGE_CHAT_RESULT}};
        for (int[] p : pairs) RESULT_TYPE.put(p[0], p[1]);
    }

    private final int tcpPort;
    private final VoiceRelay relay;
    private final SecureRandom random = new SecureRandom();
    private NioEventLoopGroup boss, workers;
    private Channel server;

    final Map<String, Channel> channels = new HashMap<>();
    final Map<String, String> names = new HashMap<>();
    final Map<Integer, Session> sessions = new LinkedHashMap<>();
    final List<Content> contents = new ArrayList<>();
    final Map<String, TalkGroup> talkGroups = new HashMap<>();
    final Map<Integer, Remind> reminds = new HashMap<>();
    /** group id → who is in its voice call (transType other than 0) */
    final Map<String, Set<String>> voiceCalls = new HashMap<>();
    final Map<String, Integer> rooms = new HashMap<>();
    private int nextSession = 1, nextContent = 1;

    public ImServer(int tcpPort, int udpPort) {
        this.tcpPort = tcpPort;
        this.relay = new VoiceRelay(udpPort);
    }

    public void start() throws InterruptedException {
        boss = new NioEventLoopGroup(1);
        workers = new NioEventLoopGroup();
        server = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new ProtobufVarint32FrameDecoder(),
                                new ProtobufDecoder(Message.getDefaultInstance()),
                                new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder(),
                                new Handler());
                    }
                }).bind("127.0.0.1", tcpPort).sync().channel();
        relay.start(workers);
    }

    public void stop() {
        if (server != null) server.close().syncUninterruptibly();
        relay.stop();
        if (workers != null) workers.shutdownGracefully();
        if (boss != null) boss.shutdownGracefully();
    }

    public int tcpPort() {
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    public int udpPort() {
        return relay.port();
    }

    // ---- what a data-server stand-in may share with this one ----

    public synchronized Session session(int id) {
        return sessions.get(id);
    }

    public synchronized boolean isOnline(String user) {
        Channel c = channels.get(user);
        return c != null && c.isActive();
    }

    public synchronized void setUserName(String user, String name) {
        if (user != null && name != null && !name.isEmpty()) names.put(user, name);
    }

    /** The user's messages of a conversation are gone for that user (v1/sms/clearImMsgs). */
    public synchronized void clearHistory(int sessionId, String user) {
        for (Content c : contents) if (c.session.id == sessionId) c.deleted.add(user);
    }

    /** A push-to-talk group as the data server holds it now (created, members added or removed, renamed). */
    public synchronized void putTalkGroup(String id, String name, String creator, Collection<String> members) {
        TalkGroup g = talkGroup(id, name);
        if (creator != null && !creator.isEmpty()) {
            g.creator = creator;
            g.creatorKnown = true;
        }
        g.members.clear();
        g.members.addAll(members);
        g.online.retainAll(members);
    }

    /** A reminder as the data server stored it (newremind); IM 89 with its id pushes IM 90. */
    public synchronized void putRemind(int id, String title, String time, Collection<String> recipients) {
        Remind r = new Remind();
        r.title = title;
        r.time = time;
        r.recipients.addAll(recipients);
        reminds.put(id, r);
    }

    /** The conversation of a meeting room as the data server lists the room: made on the first call, its members set. */
    public synchronized int room(String roomId, Collection<String> members) {
        Session s = sessions.get(rooms.get(roomId));
        if (s == null) {
            s = new Session(nextSession++);
            s.kind = 3;
            s.created = now();
            sessions.put(s.id, s);
            rooms.put(roomId, s.id);
        }
        s.members.clear();
        s.members.addAll(members);
        return s.id;
    }

    /**
     * Whether the user is in the group voice call of groupId: called it (21), answered (23/28), not
     * hung up (24); or in the push-to-talk call of that talk group (33 in, 34 out).
     */
    public synchronized boolean inCall(String groupId, String user) {
        Set<String> in = voiceCalls.get(groupId);
        TalkGroup g = talkGroups.get(groupId);
        return in != null && in.contains(user) || g != null && g.online.contains(user);
    }

    // ---- the TCP link ----

    class Handler extends SimpleChannelInboundHandler<Message> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Message m) {
            synchronized (ImServer.this) {
                try {
                    handle(ctx.channel(), m);
                } catch (Exception e) {
                    System.err.println("imserver: type " + m.getMsgType() + ": " + e);
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            synchronized (ImServer.this) {
                String user = ctx.channel().attr(USER).get();
                if (user == null || channels.get(user) != ctx.channel()) return;
                channels.remove(user);
                try {
                    // a dropped link leaves the voice calls and group calls it was in, as IM 24 and 34 would
                    for (Set<String> in : voiceCalls.values()) in.remove(user);
                    for (TalkGroup g : new ArrayList<>(talkGroups.values())) {
                        if (g.online.contains(user)) groupCall(ctx.channel(), user, Message.newBuilder()
                                .setMsgType(MsgType.GROUPVOICE_TALK_OFFLINE).setUserId(user).setGroupId(g.id).build());
                    }
                } catch (Exception e) {
                    System.err.println("imserver: " + e);
                }
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    void handle(Channel ch, Message m) throws Exception {
        int type = m.getMsgType();
        String from = m.getUserId().isEmpty() ? ch.attr(USER).get() : m.getUserId();
        if (type != MsgType.LOGIN && from == null) return;
        setUserName(from, m.getUserName());
        switch (type) {
            case MsgType.LOGIN:
                login(ch, m);
                break;
            case MsgType.PING:
                ch.writeAndFlush(Message.newBuilder().setMsgType(MsgType.PING).setUserId(from).build());
                break;
            case MsgType.LOGOUT:
                if (channels.get(from) == ch) channels.remove(from);
                break;
            case MsgType.TEXT_CHAT: case MsgType.IMAGE_CHAT: case MsgType.VOICE_CHAT: case MsgType.FILE_CHAT:
            case MsgType.VIDEO_CHAT: case MsgType.SECRET_TEXT_CHAT: case MsgType.SCREEN_CAPTUER: case MsgType.SECRET_IMAGE_CHAT:
                chat(ch, from, m);
                break;
            case MsgType.QUERY_CHAT_SESSIONS:
                querySessions(ch, from, m);
                break;
            case MsgType.QUERY_CHAT_SESSIONS_CONTENTS: case MsgType.QUERY_CHAT_SECRET_SESSIONS_CONTENTS:
                querySessionContents(ch, from, m);
                break;
            case MsgType.QUERY_CHAT_CONTENTS:
                queryInbox(ch, from, m);
                break;
            case MsgType.SEARCH_CONTENT:
                search(ch, from, m);
                break;
            case MsgType.UPDATE_CHAT_CONTENTS_STATUS:
                markRead(from, m);
                break;
            case MsgType.TAKEBACK_CONTENT: case MsgType.DELETE_CONTENT:
                takebackOrDelete(ch, from, m);
                break;
            case MsgType.DELETE_SESSION: case MsgType.DELETE_SESSION_GROUP: case MsgType.DELETE_SESSION_WORKGGROUP:
                hideSessions(from, m);
                break;
            case MsgType.VOICE_TALK_REQUEST: case MsgType.VOICE_TALK_REPONSE_ACCEPT: case MsgType.VOICE_TALK_REPONSE_REFUSE: case MsgType.VOICE_TALK_ONLINE:
                voiceCall(ch, from, m);
                break;
            case MsgType.GROUPVOICE_TALK_REQUEST: case MsgType.GROUPVOICE_TALK_STARTTALK: case MsgType.GROUPVOICE_TALK_STOPTALK:
            case MsgType.GROUPVOICE_TALK_ENDTALK: case MsgType.GROUPVOICE_TALK_ONLINE: case MsgType.GROUPVOICE_TALK_OFFLINE:
            case MsgType.GROUPVOICE_TALK_DELETEUSER: case MsgType.GROUPVOICE_TALK_DELETEGROUP:
                groupCall(ch, from, m);
                break;
            case MsgType.REMIND_MSG_ADD:
                remind(ch, from, m);
                break;
            default:
                // 15, 101 and the rest: the client's own echoes of what it received (IMBaseEvent
                // subclasses re-sent by IMService); nothing to do.
                break;
        }
    }

    private void login(Channel ch, Message m) {
        String user = m.getUserId();
        if (user.isEmpty()) {
            ch.writeAndFlush(Message.newBuilder().setMsgType(MsgType.LOGIN_RESULT).setCode("0").setMessage("no user id").build());
            return;
        }
        // A fresh key, unless the user's other link is still up: the client keeps only the key of the
        // last IM 1 it read, and its first start opens two links at once.
        Channel live = channels.get(user);
        byte[] key = live != null && live.isActive() ? live.attr(KEY).get() : null;
        if (key == null) {
            key = new byte[8];
            random.nextBytes(key);
        }
        ch.attr(USER).set(user);
        ch.attr(KEY).set(key);
        Channel old = channels.put(user, ch);
        if (old != null && old != ch) old.attr(USER).set(null);
        ch.writeAndFlush(Message.newBuilder().setMsgType(MsgType.LOGIN_RESULT).setCode("1").setUserId(user)
                .setMessage(Base64.getEncoder().encodeToString(key)).build());
    }

    // ---- chat ----

    private void chat(Channel ch, String from, Message m) throws Exception {
        int type = m.getMsgType();
        String text = dec(ch, m.getContent());
        // Received notifications and results come back from the client as IM 6 with no content.
        if (text.isEmpty()) return;
        Session s = sessions.get(m.getSessionId());
        if (s == null || !s.members.contains(from)) {
            // a new conversation: its members are the sender and recvUsers
            List<String> recv = recvIds(m, from);
            if (recv.isEmpty()) {
                if (RESULT_TYPE.containsKey(type)) {
                    ch.writeAndFlush(Message.newBuilder().setMsgType(RESULT_TYPE.get(type)).setCode("0")
                            .setUserId(from).setSessionId(m.getSessionId()).setEventtype(m.getEventtype())
                            .setContent(enc(ch, "会话不存在，且没有接收人")).build());
                }
                return;
            }
            s = findOrCreateSession(from, recv, kindOf(m.getTransType(), recv.size()), type == MsgType.SECRET_TEXT_CHAT || type == MsgType.SECRET_IMAGE_CHAT || type == MsgType.SCREEN_CAPTUER);
        }
        String date = now();
        String filename = m.getFilename().isEmpty() && type == MsgType.FILE_CHAT ? text.substring(text.lastIndexOf('/') + 1) : m.getFilename();
        Message.Builder push = Message.newBuilder().setMsgType(type).setUserId(from).setUserName(name(from))
                .setSessionId(s.id).setMsgDate(date).setTransType(s.kind).setGroupName(s.kind == 0 ? "" : s.name)
                .setGroupId(s.kind == 0 ? "" : String.valueOf(s.id)).setEventtype(m.getEventtype())
                .setSmsid(m.getSmsid()).setMsglength(m.getMsglength()).setFilename(filename);
        if (type != MsgType.SCREEN_CAPTUER) {
            Content c = new Content();
            c.id = nextContent++;
            c.type = type;
            c.session = s;
            c.sender = from;
            c.senderName = name(from);
            c.text = text;
            c.date = date;
            c.filename = filename;
            c.eventtype = m.getEventtype();
            c.smsid = m.getSmsid();
            c.length = m.getMsglength();
            contents.add(c);
            for (String u : s.members) {
                s.flags(u).hidden = false;
                if (!u.equals(from)) c.unread.add(u);
            }
            push.setContentId(c.id);
            ch.writeAndFlush(Message.newBuilder().setMsgType(RESULT_TYPE.get(type)).setCode("1").setUserId(from)
                    .setUserName(name(from)).setSessionId(s.id).setContentId(c.id).setMsgDate(date)
                    .setTransType(s.kind).setEventtype(m.getEventtype()).setGroupId(m.getGroupId())
                    .setMsglength(m.getMsglength()).setContent(enc(ch, text)).build());
        }
        for (String u : s.members) {
            Channel to = channels.get(u);
            if (!u.equals(from) && to != null) to.writeAndFlush(push.setContent(enc(to, text)).build());
        }
    }

    private static int kindOf(int transType, int receivers) {
        if (transType == 2 || transType == 5) return 2;
        return transType == 0 && receivers == 1 ? 0 : 1;
    }

    private Session findOrCreateSession(String from, List<String> recv, int kind, boolean secret) {
        Set<String> want = new HashSet<>(recv);
        want.add(from);
        for (Session s : sessions.values()) {
            if (s.kind == kind && s.secret == secret && new HashSet<>(s.members).equals(want)) return s;
        }
        Session s = new Session(nextSession++);
        s.kind = kind;
        s.secret = secret;
        s.created = now();
        s.members.add(from);
        s.members.addAll(recv);
        if (kind != 0) {
            StringBuilder sb = new StringBuilder();
            for (String u : s.members) sb.append(sb.length() == 0 ? "" : "、").append(name(u));
            s.name = sb.toString();
        }
        sessions.put(s.id, s);
        return s;
    }

    private void querySessions(Channel ch, String from, Message m) throws Exception {
        int kind = m.getTransType() == 5 ? 2 : m.getTransType();
        JsonArray rows = new JsonArray();
        for (Session s : sessions.values()) {
            if (s.kind != kind || !s.members.contains(from) || s.flags(from).hidden) continue;
            Flags f = s.flags(from);
            Content last = null;
            int unread = 0;
            for (Content c : contents) {
                if (c.session != s || c.withdrawn || c.deleted.contains(from)) continue;
                last = c;
                if (c.unread.contains(from)) unread++;
            }
            String other = s.kind == 0 ? otherMember(s, from) : String.valueOf(s.id);
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("userid", from);
            o.addProperty("other_userid", other);
            o.addProperty("other_username", s.kind == 0 ? name(other) : s.name);
            o.addProperty("other_type", s.secret ? SessionOtherType.SECRET : s.kind == 2 ? SessionOtherType.WORKGROUP : s.kind);
            o.addProperty("lastmsg", last == null ? "" : summary(last));
            o.addProperty("lastdate", last == null ? s.created : last.date);
            o.addProperty("newmsgcount", unread);
            o.addProperty("isontop", f.ontop);
            o.addProperty("isondesktop", f.ondesktop);
            o.addProperty("ismutenotify", f.mutenotify);
            rows.add(o);
        }
        ch.writeAndFlush(Message.newBuilder().setMsgType(MsgType.QUERY_CHAT_SESSIONS).setCode("1").setUserId(from)
                .setTransType(m.getTransType()).setContent(enc(ch, rows.toString())).build());
    }

    private void querySessionContents(Channel ch, String from, Message m) throws Exception {
        Session s = sessions.get(m.getSessionId());
        Message.Builder r = Message.newBuilder().setMsgType(MsgType.QUERY_CHAT_SESSIONS_CONTENTS).setUserId(from).setSessionId(m.getSessionId())
                .setTransType(m.getTransType());
        if (s == null || !s.members.contains(from)) {
            ch.writeAndFlush(r.setCode("0").build());
            return;
        }
        JsonArray rows = new JsonArray();
        for (Content c : contents) {
            if (c.session != s || c.withdrawn || c.deleted.contains(from)) continue;
            JsonObject o = row(c, from);
            o.addProperty("groupname", s.kind == 0 ? "" : s.name);
            o.addProperty("smsid", c.smsid);
            int others = c.unread.size() - (c.unread.contains(from) ? 1 : 0);
            o.addProperty("othernoreadcount", others);
            o.addProperty("msglength", c.length);
            o.addProperty("filename", c.filename);
            rows.add(o);
        }
        ch.writeAndFlush(r.setCode("1").setContent(enc(ch, rows.toString())).build());
    }

    /** IM 18: the messages the user received, newest first, page startPage of pageCount. */
    private void queryInbox(Channel ch, String from, Message m) throws Exception {
        List<Content> mine = new ArrayList<>();
        for (Content c : contents) {
            if (!c.sender.equals(from) && c.session.members.contains(from) && !c.withdrawn && !c.deleted.contains(from)) {
                mine.add(0, c);
            }
        }
        int size = m.getPageCount() > 0 ? m.getPageCount() : mine.size();
        int start = Math.max(0, m.getStartPage()) * size;
        JsonArray rows = new JsonArray();
        for (int i = start; i < Math.min(mine.size(), start + size); i++) {
            Content c = mine.get(i);
            JsonObject o = row(c, from);
            o.addProperty("smsid", c.smsid);
            o.addProperty("groupname", c.session.kind == 0 ? "" : c.session.name);
            rows.add(o);
        }
        Message.Builder r = Message.newBuilder().setMsgType(MsgType.QUERY_CHAT_CONTENTS).setUserId(from);
        // "0": nothing (more) to show; the client then keeps what it has.
        if (rows.size() == 0) r.setCode("0");
        else r.setCode("1").setContent(enc(ch, rows.toString()));
        ch.writeAndFlush(r.build());
    }

    private void search(Channel ch, String from, Message m) throws Exception {
        String q = dec(ch, m.getContent()).toLowerCase();
        JsonArray rows = new JsonArray();
        for (Content c : contents) {
            if (!c.session.members.contains(from) || c.withdrawn || c.deleted.contains(from)) continue;
            String hay = c.type == MsgType.FILE_CHAT ? c.filename : c.type == MsgType.TEXT_CHAT || c.type == MsgType.SECRET_TEXT_CHAT ? c.text : "";
            if (!q.isEmpty() && hay.toLowerCase().contains(q)) rows.add(row(c, from));
        }
        ch.writeAndFlush(Message.newBuilder().setMsgType(MsgType.SEARCH_CONTENT).setCode("1").setUserId(from)
                .setContent(enc(ch, rows.toString())).build());
    }

    /** The keys that 16, 18 and 97 share; msgstatus is "read" as this user sees it. */
    private JsonObject row(Content c, String viewer) {
        boolean read = c.sender.equals(viewer) ? c.unread.isEmpty() : !c.unread.contains(viewer);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("sessionid", c.session.id);
        o.addProperty("send_userid", c.sender);
        o.addProperty("send_username", c.senderName);
        o.addProperty("content", c.text);
        o.addProperty("msgtype", String.valueOf(c.type));
        o.addProperty("send_date", c.date);
        o.addProperty("eventtype", c.eventtype);
        o.addProperty("msgstatus", read ? 1 : 0);
        o.addProperty("transtype", c.session.kind);
        return o;
    }

    /** IM 20: the user read one message (or, without a content id, the whole conversation). */
    private void markRead(String from, Message m) {
        for (Content c : contents) {
            if (c.session.id != m.getSessionId() || (m.getContentId() > 0 && c.id != m.getContentId())) continue;
            if (!c.unread.remove(from)) continue;
            Channel to = channels.get(c.sender);
            if (to != null) {
                to.writeAndFlush(Message.newBuilder().setMsgType(MsgType.UPDATE_CHAT_OTHER_CONENT_READINFO).setUserId(from).setUserName(name(from))
                        .setSessionId(c.session.id).setContentId(c.id).build());
            }
        }
    }

    /** 95: the sender recalls a message for everyone; 96: the user deletes it from their own view. */
    private void takebackOrDelete(Channel ch, String from, Message m) {
        Content c = null;
        for (Content x : contents) if (x.id == m.getContentId()) c = x;
        if (c == null || !c.session.members.contains(from)) return;
        boolean takeback = m.getMsgType() == MsgType.TAKEBACK_CONTENT;
        if (takeback && !c.sender.equals(from)) return;
        if (takeback) c.withdrawn = true;
        else c.deleted.add(from);
        Message r = Message.newBuilder().setMsgType(m.getMsgType()).setCode("1").setUserId(from)
                .setUserName(name(from)).setSessionId(c.session.id).setContentId(c.id)
                .setTransType(c.session.kind).setGroupName(c.session.kind == 0 ? "" : c.session.name).build();
        if (!takeback) {
            ch.writeAndFlush(r);
            return;
        }
        for (String u : c.session.members) {
            Channel to = channels.get(u);
            if (to != null) to.writeAndFlush(r);
        }
    }

    /** 98 one conversation, 104 the group chats, 105 the work groups leave this user's list. */
    private void hideSessions(String from, Message m) {
        for (Session s : sessions.values()) {
            boolean hit = m.getMsgType() == MsgType.DELETE_SESSION ? s.id == m.getSessionId() : s.kind == (m.getMsgType() == MsgType.DELETE_SESSION_GROUP ? 1 : 2);
            if (hit && s.members.contains(from)) s.flags(from).hidden = true;
        }
    }

    // ---- voice calls ----

    /**
     * 21/23/24/28 go to the peer named in groupId (one-to-one; the peer sees the caller's id there)
     * or to the other members of the group whose id is in groupId.
     */
    private void voiceCall(Channel ch, String from, Message m) throws Exception {
        String text = dec(ch, m.getContent());
        Set<String> targets = new LinkedHashSet<>(recvIds(m, from));
        Message.Builder f = m.toBuilder().clearRecvUsers().setUserId(from).setUserName(name(from)).setMsgDate(now());
        if (m.getTransType() == 0) {
            targets.add(m.getGroupId());
            f.setGroupId(from);
        } else {
            targets.addAll(groupMembers(m.getGroupId()));
            Set<String> in = voiceCalls.computeIfAbsent(m.getGroupId(), k -> new HashSet<>());
            if (m.getMsgType() == MsgType.VOICE_TALK_REPONSE_REFUSE) in.remove(from);
            else in.add(from);
            if (in.isEmpty()) voiceCalls.remove(m.getGroupId());
        }
        targets.remove(from);
        boolean reached = false;
        for (String u : targets) {
            Channel to = channels.get(u);
            if (to == null || !to.isActive()) continue;
            to.writeAndFlush(f.setContent(enc(to, text)).build());
            reached = true;
        }
        if (m.getMsgType() == MsgType.VOICE_TALK_REQUEST && !reached) {
            // nobody to ring: the caller hears it as a refusal from the callee
            String who = m.getTransType() == 0 ? m.getGroupId() : from;
            ch.writeAndFlush(Message.newBuilder().setMsgType(MsgType.VOICE_TALK_REPONSE_REFUSE).setUserId(who).setUserName(name(who))
                    .setSessionId(m.getSessionId()).setGroupId(m.getGroupId()).setTransType(m.getTransType())
                    .setMsgDate(now()).setContent(enc(ch, name(who) + " 不在线")).build());
        }
    }

    private Collection<String> groupMembers(String groupId) {
        Set<String> out = new LinkedHashSet<>();
        TalkGroup g = talkGroups.get(groupId);
        if (g != null) out.addAll(g.members);
        try {
            Session s = sessions.get(Integer.parseInt(groupId));
            if (s != null) out.addAll(s.members);
        } catch (NumberFormatException ignored) {
        }
        return out;
    }

    // ---- push-to-talk group calls ----

    private TalkGroup talkGroup(String id, String name) {
        TalkGroup g = talkGroups.computeIfAbsent(id, k -> {
            TalkGroup n = new TalkGroup();
            n.id = k;
            return n;
        });
        if (name != null && !name.isEmpty()) g.name = name;
        return g;
    }

    private void groupCall(Channel ch, String from, Message m) throws Exception {
        int type = m.getMsgType();
        TalkGroup g = talkGroup(m.getGroupId(), m.getGroupName());
        if (!m.getCode().isEmpty() && type != MsgType.GROUPVOICE_TALK_DELETEGROUP) g.degrees.put(from, m.getCode());
        g.members.add(from);
        switch (type) {
            case MsgType.GROUPVOICE_TALK_REQUEST: // invitation of the users just added
                if (g.creator.isEmpty()) g.creator = from;
                for (String u : recvIds(m, from)) {
                    g.members.add(u);
                    groupSend(g, MsgType.GROUPVOICE_TALK_REQUEST, g.creator, degree(g, g.creator), "", u);
                }
                break;
            case MsgType.GROUPVOICE_TALK_ONLINE: // in the call
                if (g.creator.isEmpty()) g.creator = from;
                g.online.add(from);
                for (String u : g.online) {
                    if (u.equals(from)) continue;
                    groupSend(g, MsgType.GROUPVOICE_TALK_ONLINE, from, degree(g, from), "", u);
                    groupSend(g, MsgType.GROUPVOICE_TALK_ONLINE, u, degree(g, u), "", from);
                }
                if (!g.talker.isEmpty() && !g.talker.equals(from)) groupSend(g, MsgType.GROUPVOICE_TALK_STARTTALK, g.talker, degree(g, g.talker), "", from);
                break;
            case MsgType.GROUPVOICE_TALK_STARTTALK: // asks for the floor
                g.online.add(from);
                if (!g.talker.isEmpty() && !g.talker.equals(from) && g.online.contains(g.talker) && isOnline(g.talker)) {
                    groupSend(g, MsgType.GROUPVOICE_TALK_CANNOTTALK, g.talker, degree(g, g.talker), name(g.talker) + " 正在发言", from);
                    break;
                }
                g.talker = from;
                for (String u : g.online) groupSend(g, MsgType.GROUPVOICE_TALK_STARTTALK, from, degree(g, from), "", u);
                break;
            case MsgType.GROUPVOICE_TALK_STOPTALK: // gives the floor back
                if (!g.talker.equals(from)) break;
                g.talker = "";
                for (String u : g.online) groupSend(g, MsgType.GROUPVOICE_TALK_STOPTALK, from, degree(g, from), "", u);
                break;
            case MsgType.GROUPVOICE_TALK_OFFLINE: // leaves the call
                g.online.remove(from);
                if (g.talker.equals(from)) {
                    g.talker = "";
                    for (String u : g.online) groupSend(g, MsgType.GROUPVOICE_TALK_STOPTALK, from, degree(g, from), "", u);
                }
                for (String u : g.online) groupSend(g, MsgType.GROUPVOICE_TALK_OFFLINE, from, degree(g, from), "", u);
                break;
            case MsgType.GROUPVOICE_TALK_ENDTALK: // ends the call for everyone
                for (String u : g.online) if (!u.equals(from)) groupSend(g, MsgType.GROUPVOICE_TALK_ENDTALK, from, degree(g, from), "", u);
                g.online.clear();
                g.talker = "";
                break;
            case MsgType.GROUPVOICE_TALK_DELETEUSER: { // a member removed (their id in the content)
                String gone = dec(ch, m.getContent());
                g.members.remove(gone);
                boolean wasOnline = g.online.remove(gone);
                if (g.talker.equals(gone)) g.talker = "";
                groupSend(g, MsgType.GROUPVOICE_TALK_DELETEGROUP, from, "", "", gone);
                if (wasOnline) for (String u : g.online) groupSend(g, MsgType.GROUPVOICE_TALK_OFFLINE, gone, degree(g, gone), "", u);
                break;
            }
            case MsgType.GROUPVOICE_TALK_DELETEGROUP: { // delete the group
                boolean allowed = !g.creatorKnown || g.creator.equals(from);
                Message.Builder r = Message.newBuilder().setMsgType(MsgType.GROUPVOICE_TALK_DELETEGROUP_RESULT).setUserId(from).setGroupId(g.id).setGroupName(g.name);
                ch.writeAndFlush(r.setContent(enc(ch, allowed ? "0" : "只有创建人 " + name(g.creator) + " 可以删除该组")).build());
                if (!allowed) break;
                for (String u : g.members) if (!u.equals(from)) groupSend(g, MsgType.GROUPVOICE_TALK_DELETEGROUP, from, "", "", u);
                talkGroups.remove(g.id);
                break;
            }
            default:
                break;
        }
    }

    private String degree(TalkGroup g, String user) {
        String d = g.degrees.get(user);
        try {
            Double.parseDouble(d);
            return d;
        } catch (Exception e) {
            return "0";
        }
    }

    private void groupSend(TalkGroup g, int type, String who, String degree, String text, String to) throws Exception {
        Channel c = channels.get(to);
        if (c == null) return;
        c.writeAndFlush(Message.newBuilder().setMsgType(type).setUserId(who).setUserName(name(who))
                .setGroupId(g.id).setGroupName(g.name).setMessage(degree).setTransType(1).setMsgDate(now())
                .setContent(text.isEmpty() ? "" : enc(c, text)).build());
    }

    // ---- reminders ----

    private void remind(Channel ch, String from, Message m) throws Exception {
        Remind r = reminds.get(m.getSessionId());
        Set<String> to = new LinkedHashSet<>(recvIds(m, from));
        String title = dec(ch, m.getContent()), time = now();
        if (r != null) {
            to.addAll(r.recipients);
            title = r.title;
            time = r.time;
        }
        for (String u : to) {
            Channel c = channels.get(u);
            if (c == null) continue;
            c.writeAndFlush(Message.newBuilder().setMsgType(MsgType.REMIND_MSG).setUserId(from).setUserName(name(from))
                    .setSessionId(m.getSessionId()).setContentId(m.getSessionId()).setMessage(title == null ? "" : title)
                    .setMsgDate(time == null ? "" : time).build());
        }
    }

    // ---- helpers ----

    /** recvUsers as the client sends them ("uuid" or "uuid:name"), names kept, the sender left out. */
    private List<String> recvIds(Message m, String from) {
        List<String> out = new ArrayList<>();
        for (String r : m.getRecvUsersList()) {
            int i = r.indexOf(':');
            String id = (i < 0 ? r : r.substring(0, i)).trim();
            if (i >= 0) setUserName(id, r.substring(i + 1).trim());
            if (!id.isEmpty() && !id.equals(from) && !out.contains(id)) out.add(id);
        }
        return out;
    }

    private String otherMember(Session s, String me) {
        for (String u : s.members) if (!u.equals(me)) return u;
        return me;
    }

    private String name(String user) {
        String n = names.get(user);
        return n == null ? user : n;
    }

    private static String summary(Content c) {
        switch (c.type) {
            case MsgType.IMAGE_CHAT: case MsgType.SECRET_IMAGE_CHAT: return "[图片]";
            case MsgType.VOICE_CHAT: return "[语音]";
            case MsgType.FILE_CHAT: return "[文件] " + c.filename;
            case MsgType.VIDEO_CHAT: return "[视频]";
            case MsgType.SECRET_TEXT_CHAT: return "[密聊]";
            default: return c.text;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** DES/ECB/PKCS5Padding, Base64 text; no key (no login on that channel) passes the text as it is. */
    static String enc(Channel ch, String text) throws Exception {
        byte[] key = ch.attr(KEY).get();
        if (key == null || text.isEmpty()) return text;
        return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String dec(Channel ch, String text) throws Exception {
        byte[] key = ch.attr(KEY).get();
        if (key == null || text.isEmpty()) return text;
        return new String(des(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static Cipher des(int mode, byte[] key) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        return c;
    }

    public static void main(String[] args) throws Exception {
        int tcp = args.length > 0 ? Integer.parseInt(args[0]) : ConfigUtils.DEFAULT_IM_SERVER_PORT;
        int udp = args.length > 1 ? Integer.parseInt(args[1]) : ConfigUtils.DEFAULT_IM_UDP_SERVER_PORT;
        ImServer s = new ImServer(tcp, udp);
        s.start();
        System.out.println("IM server stand-in at 127.0.0.1:" + s.tcpPort() + " (TCP), voice relay on UDP " + s.udpPort());
    }
}
