/*
 * Stand-in for the meeting server (MCU) that the sw SDK's default UA (sw.vc3term.sdk.UaSdkImpl)
 * talks to. It answers, from the accounts it holds (seeded from accounts.txt beside it):
 *  - the configuration port (TCP 263, one request a connection, GBK text ending in NUL):
 *    logingetinfoHST/INI/COD/VOI/RPT, downloadallphonenuminfo, downloadupdateserverip,
 *    modifyuserpassword, getdemoaccount, getservertime;
 *  - the link port (TCP 261): the 1380-byte login block, then the registration push, then binary
 *    requests (FE FE | int wantsReply | short len, or short 0 + int len): the terminal list (code 23),
 *    terminal messages (code 19, passed on to the addressee as a 0x40000000 push; one addressed to
 *    BROADCAST_PREPARE is held and goes to each name BROADCAST_COMMIT's text lists) and the rest,
 *    answered with an empty result; opening or closing a terminal's video (codes 3/4) tells the
 *    sending terminal to open (0x800, naming where to send: the media relay's address when it runs,
 *    else the receiver's) or, with no receiver left, close (0x10000) its video sending, and tells
 *    the receiver the stream's source (0x04000000);
 *  - the media relay (UDP 7100 video, 7101 audio, on the address startMediaRelay is given): what a
 *    terminal sends there goes on, to the same port, to the terminals that receive its video;
 *  - the data port (TCP 264, the data server the SDK reaches at the relay IP): FileAccess
 *    NewDataBlock (a snapshot's upload) and GetDataBlock (its download), framed as Misc.sendToCenter
 *    speaks it (int total length LE | short version | short seq, then the request text), and
 *    DBAccess SQLSelect on group_list and group_member (the chat groups, as Misc's GroupThread reads them).
 * Replies are laid out the way ConfigDownloader and UaLinkConnector read them. It listens on
 * 127.0.0.1; the client is pointed at it through the server address its caller passes to login.
 * Run alone, from the repository's root after a test-compile (ports under 1024 need root):
 *     java -cp target/test-classes stubs.meeting.MeetingServer [configPort linkPort [dataPort]]
 */
package stubs.meeting;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sw.vc3term.sdk.MediaStream;

public class MeetingServer {

    static final Charset GBK = Charset.forName("GBK");
    static final int PUSH_REGISTERED = 0x00000001;
    static final int PUSH_FATAL = 0x00000002;
    static final int PUSH_MESSAGE = 0x40000000;
    static final int PUSH_VIDEO_SEND_OPEN = 0x00000800;
    static final int PUSH_VIDEO_SEND_CLOSE = 0x00010000;
    static final int PUSH_RECEIVE_INFO = 0x04000000;

    public static class Account {
        public String name;
        public String password;
        public String code;
        public String terminalName;
        public String owner;
        public boolean demo;
        public boolean alwaysOnline;
        /** Set by a successful logingetinfoHST; the link only takes configured accounts. */
        volatile boolean configured;
    }

    public static class ChatGroup {
        final int id;
        final String owner;
        final String name;
        final List<String> members;

        /** members: full names (e.g. "MCU1.term01"), as the terminals match themselves in it. */
        public ChatGroup(int id, String owner, String name, String... members) {
            this.id = id;
            this.owner = owner;
            this.name = name;
            this.members = java.util.Arrays.asList(members);
        }
    }

    /** The accounts, by name. */
    public final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The names whose link (TCP 261) is up, with their link. */
    public final Map<String, Link> online = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The configuration requests seen, by their leading word (e.g. "logingetinfoHST"). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The link requests seen, as "name:code". */
    public final List<String> linkRequests = Collections.synchronizedList(new ArrayList<>());
    /** The terminal messages passed on, as "from>to:command". */
    public final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    /** The chat groups the data port's group_list and group_member give. */
    public final List<ChatGroup> chatGroups = Collections.synchronizedList(new ArrayList<>());
    /** The blocks held by the data port, by their full name (e.g. "/vc3/RemoteSnapshot/RS-..."). */
    public final Map<String, byte[]> dataBlocks = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The terminals whose video each terminal sends to, by sender. */
    private final Map<String, List<String>> videoReceivers = Collections.synchronizedMap(new LinkedHashMap<>());

    public String mcuName = "MCU1";
    public String relayIP = "127.0.0.1";
    /** The media relay's address, once startMediaRelay runs. */
    public volatile String mediaRelayIP;
    /** The datagrams the media relay passed on. */
    public final java.util.concurrent.atomic.AtomicInteger relayed = new java.util.concurrent.atomic.AtomicInteger();
    private final List<DatagramSocket> relaySockets = new ArrayList<>();
    /** The relay's latched media addresses, with the terminal each sends for. */
    private final Map<InetAddress, String> latched = new java.util.HashMap<>();

    private final ServerSocket configSocket;
    private final ServerSocket linkSocket;
    private final ServerSocket dataSocket;
    private volatile boolean stopped;

    /** Listens on 127.0.0.1 at the three ports (263, 261 and 264 for the SDK; 0 takes free ports). */
    public MeetingServer(int configPort, int linkPort, int dataPort) throws IOException {
        loadAccounts();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        configSocket = new ServerSocket();
        configSocket.setReuseAddress(true);
        configSocket.bind(new InetSocketAddress(local, configPort));
        linkSocket = new ServerSocket();
        linkSocket.setReuseAddress(true);
        linkSocket.bind(new InetSocketAddress(local, linkPort));
        dataSocket = new ServerSocket();
        dataSocket.setReuseAddress(true);
        dataSocket.bind(new InetSocketAddress(local, dataPort));
    }

    public MeetingServer(int configPort, int linkPort) throws IOException {
        this(configPort, linkPort, 0);
    }

    public MeetingServer() throws IOException {
        this(263, 261, 264);
    }

    public static void main(String[] args) throws Exception {
        MeetingServer s = args.length >= 2
                ? new MeetingServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                        args.length >= 3 ? Integer.parseInt(args[2]) : 0)
                : new MeetingServer();
        s.start();
        System.out.println("meeting server on 127.0.0.1:" + s.configSocket.getLocalPort()
                + " (config), :" + s.linkSocket.getLocalPort() + " (link) and :"
                + s.dataSocket.getLocalPort() + " (data)");
        Thread.currentThread().join(); // serve until killed
    }

    public void start() {
        daemon(() -> accept(configSocket, true), "meeting-config");
        daemon(() -> accept(linkSocket, false), "meeting-link");
        daemon(() -> accept(dataSocket, null), "meeting-data");
    }

    public void stop() {
        stopped = true;
        closeQuietly(configSocket);
        closeQuietly(linkSocket);
        closeQuietly(dataSocket);
        synchronized (relaySockets) {
            relaySockets.forEach(MeetingServer::closeQuietly);
        }
        synchronized (online) {
            for (Link l : online.values()) {
                closeQuietly(l.socket);
            }
        }
    }

    /** Relays the terminals' media (MediaStream's ports 7100 and 7101) on ip, e.g. a loopback
     * address other than the terminals' own 127.0.0.1, which the SDK does not send to. */
    public void startMediaRelay(String ip) throws IOException {
        InetAddress a = InetAddress.getByName(ip);
        for (int port : new int[] {MediaStream.VIDEO_PORT, MediaStream.AUDIO_PORT}) {
            DatagramSocket d = new DatagramSocket(null);
            d.setReuseAddress(true);
            d.bind(new InetSocketAddress(a, port));
            synchronized (relaySockets) {
                relaySockets.add(d);
            }
            daemon(() -> relay(d), "meeting-relay-" + port);
        }
        mediaRelayIP = ip;
    }

    /** Each datagram goes to the receivers of the terminals on line at its sender's address; an
     * address that no link comes from is latched, on its first datagram, to a terminal told to send
     * that has none latched yet (as a relay learns a sender behind another address). */
    private void relay(DatagramSocket d) {
        byte[] buf = new byte[65536];
        while (!stopped) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                d.receive(p);
                List<String> senders = new ArrayList<>();
                synchronized (online) {
                    for (Link l : online.values()) {
                        if (l.socket.getInetAddress().equals(p.getAddress())) {
                            senders.add(l.name);
                        }
                    }
                }
                java.util.Set<InetAddress> to = new java.util.LinkedHashSet<>();
                synchronized (videoReceivers) {
                    if (senders.isEmpty() && !latched.containsKey(p.getAddress())) {
                        videoReceivers.forEach((sender, rs) -> {
                            if (!rs.isEmpty() && !latched.containsValue(sender)) {
                                latched.putIfAbsent(p.getAddress(), sender);
                            }
                        });
                    }
                    if (senders.isEmpty() && latched.containsKey(p.getAddress())) {
                        senders.add(latched.get(p.getAddress()));
                    }
                    for (String sender : senders) {
                        for (String r : videoReceivers.getOrDefault(sender, Collections.emptyList())) {
                            Link rl = online.get(r);
                            if (rl != null) {
                                to.add(rl.socket.getInetAddress());
                            }
                        }
                    }
                }
                for (InetAddress t : to) {
                    d.send(new DatagramPacket(p.getData(), p.getOffset(), p.getLength(), t, d.getLocalPort()));
                    relayed.incrementAndGet();
                }
            } catch (IOException e) {
                if (d.isClosed()) {
                    return;
                }
            }
        }
    }

    public boolean isOnline(String name) {
        return online.containsKey(name);
    }

    private void loadAccounts() throws IOException {
        InputStream in = MeetingServer.class.getResourceAsStream("accounts.txt");
        if (in == null) {
            in = new FileInputStream(new File("stubs/servers/stubs/meeting/accounts.txt"));
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+");
                if (f.length < 6) {
                    continue;
                }
                Account a = new Account();
                a.name = f[0];
                a.password = "-".equals(f[1]) ? "" : f[1]; // "-": a terminal that logs in by its number alone
                a.code = f[2];
                a.terminalName = f[3];
                a.owner = f[4];
                a.demo = f[5].contains("demo");
                a.alwaysOnline = f[5].contains("always");
                accounts.put(a.name, a);
            }
        }
    }

    // ---------------------------------------------------------------- accept loops

    /** config: true for 263, false for 261, null for the data port 264. */
    private void accept(ServerSocket server, Boolean config) {
        while (!stopped) {
            try {
                Socket s = server.accept();
                daemon(() -> {
                    try {
                        if (config == null) {
                            serveData(s);
                        } else if (config) {
                            serveConfig(s);
                        } else {
                            new Link(s).run();
                        }
                    } catch (IOException e) {
                        // the peer went away
                    } finally {
                        closeQuietly(s);
                    }
                }, config == null ? "meeting-data-conn" : config ? "meeting-config-conn" : "meeting-link-conn");
            } catch (IOException e) {
                if (!stopped) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------------------------------------------------------------- TCP 263

    private void serveConfig(Socket s) throws IOException {
        s.setSoTimeout(1000);
        byte[] req = readRequest(s.getInputStream());
        String text = new String(req, GBK);
        String reply;
        if (text.startsWith("logingetinfoHST")) {
            requests.add("logingetinfoHST");
            writeAndClose(s, loginInfo(req, s));
            return;
        } else if (text.startsWith("logingetinfoINI")) {
            requests.add("logingetinfoINI");
            reply = echo(req) + "\r\n";
        } else if (text.startsWith("logingetinfoCOD")) {
            requests.add("logingetinfoCOD");
            reply = echo(req) + "\r\nChannel=0\r\n";
        } else if (text.startsWith("logingetinfoVOI")) {
            requests.add("logingetinfoVOI");
            Account a = accounts.get(cut(echo(req), "logingetinfoVOI".length()));
            String user = a != null ? a.name : "";
            reply = echo(req) + user + "\r\n" + (a != null ? a.password : "") + "\r\n" + relayIP + "\r\n";
        } else if (text.startsWith("downloadallphonenuminfo")) {
            requests.add("downloadallphonenuminfo");
            reply = echo(req) + "\r\n";
        } else if (text.startsWith("logingetinfoRPT")) {
            requests.add("logingetinfoRPT");
            reply = echo(req) + "\r\n";
        } else if (text.startsWith("downloadupdateserverip")) {
            requests.add("downloadupdateserverip");
            reply = echo(req) + "=" + relayIP + "\r\n";
        } else if (text.startsWith("modifyuserpassword")) {
            requests.add("modifyuserpassword");
            reply = changePassword(req) ? "1" : "0";
        } else if (text.startsWith("getdemoaccount")) {
            requests.add("getdemoaccount");
            reply = "0";
            synchronized (accounts) {
                for (Account a : accounts.values()) {
                    if (a.demo) {
                        reply = "x=" + a.name + "&y=" + a.password;
                        break;
                    }
                }
            }
        } else if (text.startsWith("getservertime")) {
            requests.add("getservertime");
            reply = "getservertime=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        } else {
            requests.add("?");
            reply = "0";
        }
        writeAndClose(s, (reply + "\0").getBytes(GBK));
    }

    /** Reads one request: up to its closing NUL (the HST request has a NUL inside, after the
     * password), or whatever came before a quiet second. */
    private static byte[] readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        try {
            while (true) {
                int n = in.read(buf);
                if (n <= 0) {
                    break;
                }
                out.write(buf, 0, n);
                byte[] b = out.toByteArray();
                int nuls = 0;
                for (byte x : b) {
                    if (x == 0) {
                        nuls++;
                    }
                }
                boolean hst = new String(b, GBK).startsWith("logingetinfoHST");
                if (b[b.length - 1] == 0 && nuls >= (hst ? 2 : 1)) {
                    break;
                }
            }
        } catch (SocketTimeoutException e) {
            // take what came
        }
        return out.toByteArray();
    }

    /** The request's text up to its first NUL. */
    private static String echo(byte[] req) {
        int n = 0;
        while (n < req.length && req[n] != 0) {
            n++;
        }
        return new String(req, 0, n, GBK);
    }

    private static String cut(String s, int from) {
        return s.length() > from ? s.substring(from) : "";
    }

    /** The obfuscation the client applies to passwords, undone: b = 0x9E + i%2 - b'. */
    private static String plain(byte[] b, int from, int to) {
        byte[] p = new byte[Math.max(0, to - from)];
        for (int i = 0; i < p.length; i++) {
            p[i] = (byte) ((0x9E + i % 2 - (b[from + i] & 0xFF)) & 0xFF);
        }
        return new String(p, GBK);
    }

    private static int indexOf(byte[] b, int from, int value) {
        for (int i = from; i < b.length; i++) {
            if (b[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** logingetinfoHST<user>@<password obfuscated>\0@<local IP>\0 */
    private byte[] loginInfo(byte[] req, Socket s) {
        int start = "logingetinfoHST".length();
        int at = indexOf(req, start, '@');
        int end = at < 0 ? -1 : indexOf(req, at + 1, 0);
        if (at < 0 || end < 0) {
            return "\0 16\n\0".getBytes(GBK);
        }
        String user = new String(req, start, at - start, GBK);
        String pwd = plain(req, at + 1, end);
        Account a = accounts.get(user);
        if (a == null) {
            return "\0 15\n\0".getBytes(GBK); // unknown terminal name
        }
        if (!a.password.equals(pwd)) {
            return "\0 16\n\0".getBytes(GBK); // wrong password
        }
        a.configured = true;
        String ip = s.getInetAddress().getHostAddress();
        StringBuilder r = new StringBuilder();
        r.append("//HST ").append(a.name).append("\r\n");
        // code, IP, terminal name, -, camera adapter, register type, audio-in volume, K, L, -, control type
        r.append(a.code).append(' ').append(ip).append(' ').append(a.terminalName)
                .append(" 0 0 2 80 0 0 0 0\r\n");
        r.append(a.owner).append("\r\n");
        r.append(new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date())).append("\r\n");
        r.append("0\r\n"); // log level
        r.append("0\r\n"); // camera version
        r.append("0\r\n"); // colour format
        r.append("//camera codes\r\n");
        for (int i = 0; i < 16; i++) {
            r.append("-\r\n");
        }
        r.append("//camera positions\r\n");
        for (int i = 0; i < 16; i++) {
            r.append("0\r\n");
        }
        r.append("//cameras valid\r\n");
        for (int i = 0; i < 16; i++) {
            r.append(i == 0 ? "1\r\n" : "0\r\n");
        }
        r.append("//sub type, -, stop forwarding, low bitrate\r\n");
        r.append("9 0 0 0\r\n");
        r.append('\0');
        return r.toString().getBytes(GBK);
    }

    /** modifyuserpassword<user>\t<old obfuscated>\t<new obfuscated>\0 */
    private boolean changePassword(byte[] req) {
        int start = "modifyuserpassword".length();
        int t1 = indexOf(req, start, 9);
        int t2 = t1 < 0 ? -1 : indexOf(req, t1 + 1, 9);
        int end = t2 < 0 ? -1 : indexOf(req, t2 + 1, 0);
        if (end < 0) {
            return false;
        }
        Account a = accounts.get(new String(req, start, t1 - start, GBK));
        if (a == null || !a.password.equals(plain(req, t1 + 1, t2))) {
            return false;
        }
        String newPwd = plain(req, t2 + 1, end);
        if (newPwd.isEmpty()) {
            return false;
        }
        a.password = newPwd;
        return true;
    }

    private static void writeAndClose(Socket s, byte[] reply) throws IOException {
        OutputStream out = s.getOutputStream();
        out.write(reply);
        out.flush();
        s.shutdownOutput();
    }

    // ---------------------------------------------------------------- TCP 264

    private static final String CONTENT = "<Content>\r\n";
    private static final String CONTENT_END = "\r\n</Content>\r\n";

    /** One request a connection: the 8-byte head (int total length with the head, short version,
     * short seq), the request text and, for an upload, the block between CONTENT and CONTENT_END. */
    private void serveData(Socket s) throws IOException {
        s.setSoTimeout(20000);
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] head = new byte[8];
        in.readFully(head);
        ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        int len = h.getInt();
        short seq = h.getShort(6);
        if (len < 8 || len > 8 * 1024 * 1024) {
            return;
        }
        byte[] req = new byte[len - 8];
        in.readFully(req);
        String text = new String(req, StandardCharsets.ISO_8859_1); // byte offsets kept
        String cmd = field(text, "Cmd=");
        String fullName = new String(field(text, "FullName=").getBytes(StandardCharsets.ISO_8859_1), GBK);
        requests.add("data:" + cmd);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        String answer = "Sender=\r\nType=FileAccess\r\nCmd=" + cmd + "\r\nFullName=" + fullName + "\r\n";
        if ("NewDataBlock".equals(cmd)) {
            int from = text.indexOf(CONTENT);
            int to = text.lastIndexOf(CONTENT_END);
            if (from < 0 || to < from + CONTENT.length()) {
                answer += "Error=-2\r\n";
            } else {
                from += CONTENT.length();
                dataBlocks.put(fullName, java.util.Arrays.copyOfRange(req, from, to));
                answer += "Error=0\r\n";
            }
            reply.write(answer.getBytes(GBK));
        } else if ("GetDataBlock".equals(cmd)) {
            byte[] block = dataBlocks.get(fullName);
            if (block == null) {
                reply.write((answer + "Error=-2\r\n").getBytes(GBK)); // no such block: no content
            } else {
                reply.write((answer + "Error=0\r\n<?xml version='1.0' encoding='gb2312'?>\r\n" + CONTENT).getBytes(GBK));
                reply.write(block);
                reply.write((CONTENT_END + "\0").getBytes(GBK));
            }
        } else if ("SQLSelect".equals(cmd)) {
            reply.write((answer + "Error=0\r\n" + select(field(text, "Table="), field(text, "SQLString="))).getBytes(GBK));
        } else {
            reply.write((answer + "Error=0\r\n").getBytes(GBK));
        }
        byte[] body = reply.toByteArray();
        ByteBuffer out = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(8 + body.length).putShort((short) 2).putShort(seq).put(body);
        s.getOutputStream().write(out.array());
        s.getOutputStream().flush();
        in.read(new byte[1]); // the client closes after reading
    }

    /** The rows of a group_list or group_member query, attributes in the order the query names them. */
    private String select(String table, String sql) {
        StringBuilder x = new StringBuilder("<?xml version='1.0' encoding='gb2312'?>\r\n<Result>");
        synchronized (chatGroups) {
            for (ChatGroup g : chatGroups) {
                if ("group_list".equals(table)) {
                    x.append("<Row gid=\"").append(g.id).append("\" type=\"ChatGroup\" name=\"").append(g.name)
                            .append("\" owner=\"").append(g.owner).append("\" host=\"\" enable=\"1\" info=\"\" link=\"\"/>");
                } else if ("group_member".equals(table) && sql.endsWith("gid='" + g.id + "'")) {
                    g.members.forEach(m -> x.append("<Row term=\"").append(m).append("\"/>"));
                }
            }
        }
        return x.append("</Result>\r\n").toString();
    }

    /** The value of a "Key=value\r\n" line of a request, or "". */
    private static String field(String text, String key) {
        int i = text.indexOf(key);
        if (i < 0) {
            return "";
        }
        int end = text.indexOf("\r\n", i);
        return text.substring(i + key.length(), end < 0 ? text.length() : end);
    }

    // ---------------------------------------------------------------- TCP 261

    public class Link {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        String name;
        /** The message a BROADCAST_PREPARE holds for the next BROADCAST_COMMIT: command, parameter, text. */
        int heldCmd;
        int heldParam;
        String heldText;

        Link(Socket s) throws IOException {
            socket = s;
            in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();
        }

        void run() throws IOException {
            byte[] block = new byte[1380];
            in.readFully(block);
            Account a = findAccount(block);
            if (a == null || !a.configured) {
                push(PUSH_FATAL, "1");
                return;
            }
            name = a.name;
            Link old = online.put(name, this);
            if (old != null) {
                closeQuietly(old.socket);
            }
            try {
                // pui | pui  -  mcu  -  M  -  N  result  -  ...  video/audio send, video/audio receive maxima
                push(PUSH_REGISTERED, "0 " + mcuName + " 0 32 0 0 0 0 0 0 0 0 0 0 2048 128 2048 128");
                while (!stopped) {
                    byte[] head = new byte[8];
                    in.readFully(head);
                    if ((head[0] & 0xFF) != 0xFE || (head[1] & 0xFF) != 0xFE) {
                        in.readFully(new byte[120]); // "-LinkCheck..." answer, 128 bytes in all
                        continue;
                    }
                    ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                    boolean wantsReply = h.getInt(2) != 0;
                    int len = h.getShort(6) & 0xFFFF;
                    byte[] body;
                    if (len == 0) {
                        byte[] l = new byte[4];
                        in.readFully(l);
                        body = new byte[ByteBuffer.wrap(l).order(ByteOrder.LITTLE_ENDIAN).getInt() - 4];
                    } else {
                        body = new byte[len - 2];
                    }
                    in.readFully(body);
                    handle(ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN), wantsReply);
                }
            } finally {
                online.remove(name, this);
                synchronized (videoReceivers) {
                    videoReceivers.remove(name);
                    videoReceivers.values().forEach(r -> r.remove(name));
                }
            }
        }

        private Account findAccount(byte[] block) {
            // the user name is written at offset 96 (32 bytes); any other NUL-ended field that
            // names an account will do too
            Account a = accounts.get(cString(block, 96, 32));
            if (a != null) {
                return a;
            }
            for (int i = 0; i < block.length; i++) {
                if (i == 0 || block[i - 1] == 0) {
                    Account b = accounts.get(cString(block, i, Math.min(32, block.length - i)));
                    if (b != null) {
                        return b;
                    }
                }
            }
            return null;
        }

        private void handle(ByteBuffer p, boolean wantsReply) throws IOException {
            int code = p.getInt();
            linkRequests.add(name + ":" + code);
            if (code == 23) {
                hostList();
                return;
            }
            if (code == 3 || code == 4) {
                int mediaType = p.getInt(); // 1 video, 2 audio, 3 data
                String sender = getString(p);
                getString(p); // the receiver: this link's terminal
                if (mediaType == 1) {
                    videoSwitch(sender.substring(sender.lastIndexOf('.') + 1), code == 3);
                }
            }
            if (code == 19) {
                String target = getString(p);
                int cmd = p.getInt();
                int lParam = p.getInt();
                String text = getString(p);
                String[] targets = {target};
                if ("BROADCAST_PREPARE".equals(target)) {
                    heldCmd = cmd;
                    heldParam = lParam;
                    heldText = text;
                    targets = new String[0];
                } else if ("BROADCAST_COMMIT".equals(target)) {
                    targets = heldText == null ? new String[0] : text.trim().split(" +");
                    cmd = heldCmd;
                    lParam = heldParam;
                    text = heldText;
                    heldText = null;
                }
                for (String t : targets) {
                    String toName = t.substring(t.lastIndexOf('.') + 1);
                    Link to = online.get(toName);
                    if (to != null) {
                        messages.add(name + ">" + toName + ":" + cmd);
                        // terminal message: sender, command, parameter, text
                        to.push(PUSH_MESSAGE, name + " " + cmd + " " + lParam + " " + text);
                    }
                }
            }
            if (wantsReply) {
                reply(0, new byte[0]);
            }
        }

        /** This terminal opens (or closes) its receiving of sender's video: the sender is told
         * to send (0x800 "mediaId mcu destination address"), or to stop when no receiver is left. */
        private void videoSwitch(String sender, boolean open) throws IOException {
            List<String> to;
            synchronized (videoReceivers) {
                to = videoReceivers.computeIfAbsent(sender, k -> new ArrayList<>());
                if (open == to.contains(name)) {
                    return;
                }
                if (open) {
                    to.add(name);
                } else {
                    to.remove(name);
                }
            }
            Link l = online.get(sender);
            if (l == null) {
                return;
            }
            if (open) {
                String dst = mediaRelayIP != null ? mediaRelayIP : socket.getInetAddress().getHostAddress();
                l.push(PUSH_VIDEO_SEND_OPEN, "0 " + mcuName + " " + dst);
                // video (1) from the sender's address, which names its media id, opened (1)
                push(PUSH_RECEIVE_INFO, "1 " + l.socket.getInetAddress().getHostAddress() + " " + sender + " 1");
            } else if (to.isEmpty()) {
                l.push(PUSH_VIDEO_SEND_CLOSE, "0");
            }
        }

        /** The terminals on line (and the always-on-line devices), in the layout of the reply to
         * code 23. */
        private void hostList() throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int count = 0;
            synchronized (accounts) {
                for (Account a : accounts.values()) {
                    Link l = online.get(a.name);
                    if (l == null && !a.alwaysOnline) {
                        continue;
                    }
                    String ip = l != null ? l.socket.getInetAddress().getHostAddress() : "127.0.0.1";
                    writeInt(body, count);
                    for (String f : new String[] {a.name, ip, "0.0.0.0", "-", "-", "-", "-", "-", "0 - 0"}) {
                        writeString(body, f);
                    }
                    writeInt(body, a.alwaysOnline ? 3 : 2); // host type
                    String[] info = new String[57];
                    java.util.Arrays.fill(info, "0");
                    info[0] = a.owner;
                    info[39] = "-"; // conference
                    info[54] = a.name;
                    writeString(body, String.join(" ", info));
                    count++;
                }
            }
            reply(count, body.toByteArray());
        }

        /** FE FE | int result | short 0 | int len (+4) | payload */
        private synchronized void reply(int result, byte[] payload) throws IOException {
            ByteBuffer b = ByteBuffer.allocate(12 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
            b.put((byte) 0xFE).put((byte) 0xFE).putInt(result).putShort((short) 0).putInt(payload.length + 4);
            b.put(payload);
            out.write(b.array());
            out.flush();
        }

        /** A pushed text line "<pui> | <pui> <fields>", NUL-padded to 96, 864 or 4096 bytes. */
        synchronized void push(int pui, String fields) throws IOException {
            String p = Integer.toUnsignedString(pui);
            byte[] line = (p + " | " + p + " " + fields).getBytes(GBK);
            int size = line.length < 96 ? 96 : line.length < 864 ? 864 : 4096;
            byte[] frame = new byte[size];
            System.arraycopy(line, 0, frame, 0, Math.min(line.length, size - 1));
            out.write(frame);
            out.flush();
        }
    }

    private static String cString(byte[] b, int off, int max) {
        int n = 0;
        while (n < max && off + n < b.length && b[off + n] != 0) {
            n++;
        }
        return new String(b, off, n, GBK);
    }

    private static String getString(ByteBuffer p) {
        int start = p.position();
        while (p.hasRemaining() && p.get() != 0) {
            // up to the NUL
        }
        int end = p.position() - (p.position() > start && p.get(p.position() - 1) == 0 ? 1 : 0);
        return new String(p.array(), p.arrayOffset() + start, end - start, GBK);
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void writeString(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(GBK);
        out.write(b, 0, b.length);
        out.write(0);
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
    }
}
