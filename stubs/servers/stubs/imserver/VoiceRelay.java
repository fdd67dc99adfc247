/*
 * Stand-in for the IM server's UDP voice relay that Saudioclient and GroupTalkClient send to
 * (ConfigUtils.getIMServerUrl : getIMUdpServerPort). Datagrams are ASCII headers without separators,
 * the user ids 36 characters (uuids), as the clients read them:
 *  "00" + selfId + destId           login: remembers the sender's address, and that it listens to destId;
 *  "01" + selfId + destId + PCM     one-to-one: passed unchanged to destId's last login address;
 *  "02" + selfId + groupId + PCM    group: passed unchanged to every other address logged in to groupId.
 * A group id has no fixed length: a group frame goes to the group its sender's address logged in to.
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class VoiceRelay extends SimpleChannelInboundHandler<DatagramPacket> {

    private final int port;
    private Channel channel;

    /** user → address of its last login */
    final Map<String, InetSocketAddress> users = new HashMap<>();
    /** dest (group or peer) id → user → address, from the logins */
    final Map<String, Map<String, InetSocketAddress>> listeners = new HashMap<>();
    /** address → dest of its login */
    final Map<InetSocketAddress, String> logins = new HashMap<>();
    /** frames relayed so far */
    public volatile long relayed;

    VoiceRelay(int port) {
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
        if (b.length < 38) return;
        InetSocketAddress from = p.sender();
        String kind = new String(b, 0, 2, StandardCharsets.US_ASCII), self = new String(b, 2, 36, StandardCharsets.US_ASCII);
        if (kind.equals("00")) {
            String dest = new String(b, 38, b.length - 38, StandardCharsets.US_ASCII);
            users.put(self, from);
            logins.put(from, dest);
            listeners.computeIfAbsent(dest, k -> new LinkedHashMap<>()).put(self, from);
        } else if (kind.equals("01") && b.length >= 74) {
            InetSocketAddress to = users.get(new String(b, 38, 36, StandardCharsets.US_ASCII));
            if (to != null && !to.equals(from)) send(b, to);
        } else if (kind.equals("02") && logins.containsKey(from)) {
            for (Map.Entry<String, InetSocketAddress> e : listeners.get(logins.get(from)).entrySet()) {
                if (!e.getKey().equals(self) && !e.getValue().equals(from)) send(b, e.getValue());
            }
        }
    }

    private void send(byte[] frame, InetSocketAddress to) {
        relayed++;
        channel.writeAndFlush(new DatagramPacket(Unpooled.wrappedBuffer(frame), to));
    }
}
