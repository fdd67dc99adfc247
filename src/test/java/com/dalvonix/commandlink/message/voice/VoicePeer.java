package com.dalvonix.commandlink.message.voice;

import com.dalvonix.commandlink.utils.DESCoderUtils;
import com.lanralix.msg.share.protobuf.MessageProto.Message;
import com.lanralix.msg.share.protobuf.MsgType;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;

import com.dalvonix.commandlink.Servers;

import stubs.imserver.ImServer;

/**
 * Another user on the IM stand-in for the call tests: its IM link (TCP) and its voice socket
 * (UDP to the relay), sending and reading messages and voice frames as the app's clients do.
 */
public class VoicePeer implements AutoCloseable {
    final Socket socket;
    final DatagramSocket udp;
    final InetSocketAddress relay;
    public final String uuid;
    byte[] key;
    /** What arrived so far; read on threads of their own, so that waiting idles the app's main looper. */
    final ConcurrentLinkedQueue<Message> inbox = new ConcurrentLinkedQueue<>();
    final ConcurrentLinkedQueue<byte[]> heard = new ConcurrentLinkedQueue<>();

    public VoicePeer(ImServer im, String uuid, String name) throws Exception {
        this.uuid = uuid;
        socket = new Socket("127.0.0.1", im.tcpPort());
        socket.setSoTimeout(10000);
        send(Message.newBuilder().setMsgType(MsgType.LOGIN).setUserId(uuid).setUserName(name).build());
        udp = new DatagramSocket();
        relay = new InetSocketAddress("127.0.0.1", im.udpPort());
        new Thread(() -> {
            try {
                for (Message m; (m = Message.parseDelimitedFrom(socket.getInputStream())) != null; ) inbox.add(m);
            } catch (Exception closed) {
            }
        }).start();
        new Thread(() -> {
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(new byte[8192], 8192);
                    udp.receive(p);
                    byte[] out = new byte[p.getLength()];
                    System.arraycopy(p.getData(), 0, out, 0, out.length);
                    heard.add(out);
                }
            } catch (Exception closed) {
            }
        }).start();
        key = Base64.getDecoder().decode(await(MsgType.LOGIN_RESULT, m -> true).getMessage());
    }

    /** The first message of the type that matches, taken from what arrived (waiting up to 10 s). */
    public Message await(int type, Predicate<Message> p) {
        Message[] found = new Message[1];
        Servers.waitFor(() -> {
            for (Iterator<Message> it = inbox.iterator(); it.hasNext(); ) {
                Message m = it.next();
                if (m.getMsgType() == type && p.test(m)) {
                    it.remove();
                    found[0] = m;
                    return true;
                }
            }
            return false;
        });
        if (found[0] == null) throw new AssertionError("no IM " + type);
        return found[0];
    }

    public void send(Message m) throws Exception {
        m.writeDelimitedTo(socket.getOutputStream());
    }

    /** An IM message of this user about a call or group (groupId), with the degree as code. */
    public void send(int type, int transType, String groupId, String code) throws Exception {
        send(Message.newBuilder().setMsgType(type).setUserId(uuid).setTransType(transType).setSessionId(-1)
                .setGroupId(groupId).setCode(code).build());
    }

    public String dec(Message m) throws Exception {
        return DESCoderUtils.decryptToString(m.getContent(), key);
    }

    public String enc(String text) throws Exception {
        return DESCoderUtils.encryptToString(text, key);
    }

    /** UDP frame kind ("00" login, "01" one-to-one, "02" group) + self + dest + PCM. */
    public void voice(String kind, String dest, byte[] pcm) throws Exception {
        byte[] head = (kind + uuid + dest).getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[head.length + pcm.length];
        System.arraycopy(head, 0, frame, 0, head.length);
        System.arraycopy(pcm, 0, frame, head.length, pcm.length);
        udp.send(new DatagramPacket(frame, frame.length, relay));
    }

    /** The next voice frame relayed to this user (waiting up to 10 s). */
    public byte[] awaitVoice() {
        if (!Servers.waitFor(() -> !heard.isEmpty())) throw new AssertionError("no voice for " + uuid);
        return heard.poll();
    }

    /** A 400 Hz tone, 16-bit little-endian mono at 8000 Hz, loud enough for the app's level gate. */
    public static byte[] tone(int bytes) {
        byte[] b = new byte[bytes];
        for (int i = 0; i < bytes / 2; i++) {
            short v = (short) (3000 * Math.sin(2 * Math.PI * 400 * i / 8000.0));
            b[2 * i] = (byte) v;
            b[2 * i + 1] = (byte) (v >> 8);
        }
        return b;
    }

    @Override
    public void close() throws Exception {
        socket.close();
        udp.close();
    }
}
