/*
 * Links the data-server stand-in to this IM stand-in when both run in one JVM: the data server's
 * session endpoints (chat settings, group members, work groups, favourite group chats, talk groups)
 * read and change the conversations held here. Use: dataServer.im = new DataServerLink(imServer).
 * Both, linked: java stubs.imserver.DataServerLink [dataPort imTcpPort imUdpPort] (8080 9000 9001).
 */
package stubs.imserver;

import com.dalvonix.commandlink.utils.ConfigUtils;
import com.lanralix.msg.share.protobuf.MsgType;

import stubs.dataserver.DataServer;
import stubs.dataserver.ImLink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DataServerLink implements ImLink {

    private final ImServer im;

    public DataServerLink(ImServer im) {
        this.im = im;
    }

    @Override
    public List<Integer> sessions() {
        synchronized (im) {
            return new ArrayList<>(im.sessions.keySet());
        }
    }

    @Override
    public List<String> members(int id) {
        synchronized (im) {
            ImServer.Session s = im.sessions.get(id);
            return s == null ? null : new ArrayList<>(s.members);
        }
    }

    @Override
    public boolean changeMembers(int id, Collection<String> add, Collection<String> remove) {
        synchronized (im) {
            ImServer.Session s = im.sessions.get(id);
            if (s == null) return false;
            for (String u : add) if (!s.members.contains(u)) s.members.add(u);
            s.members.removeAll(remove);
            return true;
        }
    }

    @Override
    public int kind(int id) {
        synchronized (im) {
            ImServer.Session s = im.sessions.get(id);
            return s == null ? -1 : s.kind;
        }
    }

    @Override
    public boolean secret(int id) {
        synchronized (im) {
            ImServer.Session s = im.sessions.get(id);
            return s != null && s.secret;
        }
    }

    @Override
    public String name(int id) {
        synchronized (im) {
            ImServer.Session s = im.sessions.get(id);
            return s == null ? "" : s.name;
        }
    }

    @Override
    public void rename(int id, String name) {
        synchronized (im) {
            ImServer.Session s = im.sessions.get(id);
            if (s != null) s.name = name;
        }
    }

    @Override
    public String[] last(int id, String user) {
        synchronized (im) {
            ImServer.Session s = im.sessions.get(id);
            String[] out = {"", s == null ? "" : s.created};
            for (ImServer.Content c : im.contents) {
                if (c.session != s || c.withdrawn || c.deleted.contains(user)) continue;
                out[0] = c.type == MsgType.TEXT_CHAT ? c.text : c.type == MsgType.FILE_CHAT ? "[文件] " + c.filename : "[消息]";
                out[1] = c.date;
            }
            return out;
        }
    }

    @Override
    public int unread(int id, String user) {
        synchronized (im) {
            int n = 0;
            for (ImServer.Content c : im.contents) {
                if (c.session.id == id && !c.withdrawn && !c.deleted.contains(user) && c.unread.contains(user)) n++;
            }
            return n;
        }
    }

    @Override
    public int flag(int id, String user, String flag, int value) {
        synchronized (im) {
            ImServer.Session s = im.sessions.get(id);
            if (s == null) return 0;
            ImServer.Flags f = s.flags(user);
            if (value >= 0) {
                if (flag.equals("ontop")) f.ontop = value;
                else if (flag.equals("ondesktop")) f.ondesktop = value;
                else f.mutenotify = value;
            }
            return flag.equals("ontop") ? f.ontop : flag.equals("ondesktop") ? f.ondesktop : f.mutenotify;
        }
    }

    @Override
    public void clearHistory(int id, String user) {
        im.clearHistory(id, user);
    }

    @Override
    public boolean inCall(String groupId, String user) {
        return im.inCall(groupId, user);
    }

    @Override
    public void setUserName(String user, String name) {
        im.setUserName(user, name);
    }

    @Override
    public void putTalkGroup(String id, String name, String creator, Collection<String> members) {
        im.putTalkGroup(id, name, creator, members);
    }

    @Override
    public void putRemind(int id, String title, String time, Collection<String> recipients) {
        im.putRemind(id, title, time, recipients);
    }

    @Override
    public int room(String roomId, Collection<String> members) {
        return im.room(roomId, members);
    }

    @Override
    public boolean hasTalkGroup(String id) {
        synchronized (im) {
            return im.talkGroups.containsKey(id);
        }
    }

    public static void main(String[] args) throws Exception {
        DataServer data = new DataServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        ImServer im = new ImServer(args.length > 1 ? Integer.parseInt(args[1]) : ConfigUtils.DEFAULT_IM_SERVER_PORT,
                args.length > 2 ? Integer.parseInt(args[2]) : ConfigUtils.DEFAULT_IM_UDP_SERVER_PORT);
        data.im = new DataServerLink(im);
        im.start();
        data.start();
        System.out.println("data server stand-in at " + data.baseUrl() + ", IM stand-in at 127.0.0.1:" + im.tcpPort()
                + " (TCP) and UDP " + im.udpPort());
    }
}
