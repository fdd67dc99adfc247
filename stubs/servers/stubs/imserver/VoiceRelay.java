/*
 * Stand-in for the IM server's UDP voice relay that Saudioclient and GroupTalkClient send to
 * (ConfigUtils.getIMServerUrl : getIMUdpServerPort). Datagrams are ASCII headers without separators:
 *  "00" + selfId + destId           login: remembers the sender's address, and that it listens to destId;
 *  "01" + selfId + destId + PCM     one-to-one: passed unchanged to destId's last login address;
 *  "02" + selfId + groupId + PCM    group: passed unchanged to every other address logged in to groupId.
 * The ids are told apart with the user and group ids the IM server holds (a login's own header is
 * remembered per address); frames are relayed as they came.
 */
package stubs.imserver;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class VoiceRelay extends SimpleChannelInboundHandler<DatagramPacket> {

    private final ImServer im;
    private final int port;
    private Channel channel;

    /** user → address of its last login */
    final Map<String, InetSocketAddress> users = new HashMap<>();
    /** dest (group or peer) id → user → address, from the logins */
    final Map<String, Map<String, InetSocketAddress>> listeners = new HashMap<>();
    /** address → {self, dest} of its login */
    final Map<InetSocketAddress, String[]> logins = new HashMap<>();
    /** frames relayed so far */
    public volatile long relayed;

    VoiceRelay(ImServer im, int port) {
        this.im = im;
        this.port = port;
    }

    void start(EventLoopGroup group) throws InterruptedException {
        channel = new Bootstrap().group(group).channel(NioDatagramChannel.class).handler(this)
                .bind("127.0.0.1", port).sync().channel();
    }

    void stop() {
        if (channel != null) channel.close().syncUninterruptibly();
    }

    int port() {
        return ((InetSocketAddress) channel.localAddress()).getPort();
    }

    @Override
    public boolean isSharable() {
        return true;
    }

    @Override
    protected synchronized void channelRead0(ChannelHandlerContext ctx, DatagramPacket p) {
        byte[] b = ByteBufUtil.getBytes(p.content());
        if (b.length < 3) return;
        InetSocketAddress from = p.sender();
        String kind = new String(b, 0, 2, StandardCharsets.US_ASCII);
        // ids are ASCII; the PCM after them is read as Latin-1 only to find where they end
        String rest = new String(b, 2, b.length - 2, StandardCharsets.ISO_8859_1);
        if (kind.equals("00")) {
            String self = prefix(rest, im.knownIds(false));
            if (self == null) self = rest.substring(0, rest.length() > 36 ? 36 : rest.length() / 2);
            String dest = rest.substring(self.length());
            users.put(self, from);
            logins.put(from, new String[]{self, dest});
            listeners.computeIfAbsent(dest, k -> new LinkedHashMap<>()).put(self, from);
            return;
        }
        if (!kind.equals("01") && !kind.equals("02")) return;
        String self, dest;
        String[] login = logins.get(from);
        if (login != null && rest.startsWith(login[0] + login[1])) {
            self = login[0];
            dest = login[1];
        } else {
            self = prefix(rest, im.knownIds(false));
            dest = self == null ? null : prefix(rest.substring(self.length()), im.knownIds(kind.equals("02")));
            if (dest == null) return;
        }
        if (kind.equals("01")) {
            InetSocketAddress to = users.get(dest);
            if (to != null && !to.equals(from)) send(b, to);
        } else {
            Map<String, InetSocketAddress> group = listeners.get(dest);
            if (group == null) return;
            for (Map.Entry<String, InetSocketAddress> e : group.entrySet()) {
                if (!e.getKey().equals(self) && !e.getValue().equals(from)) send(b, e.getValue());
            }
        }
    }

    private void send(byte[] frame, InetSocketAddress to) {
        relayed++;
        channel.writeAndFlush(new DatagramPacket(Unpooled.wrappedBuffer(frame), to));
    }

    /** The longest of the ids that text starts with, or null. */
    private static String prefix(String text, Collection<String> ids) {
        String best = null;
        for (String id : ids) {
            if (!id.isEmpty() && text.startsWith(id) && (best == null || id.length() > best.length())) best = id;
        }
        return best;
    }
}
