/*
 * Receives UDP datagrams for a group talk and hands each payload to its GroupTalkClient as a fresh
 * byte array.
 */
package com.dalvonix.commandlink.message.groupcall;

import com.tencent.bugly.crashreport.CrashReport;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;

public class GroupTalkReceiveHandle extends SimpleChannelInboundHandler<DatagramPacket> {

    GroupTalkClient client;

    public GroupTalkReceiveHandle(GroupTalkClient client) {
        this.client = client;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, DatagramPacket datagramPacket) throws Exception {

        try {

            ByteBuf data = datagramPacket.content();
            // The bytes are copied out because the handler base class releases the datagram's
            // buffer after channelRead0 returns. Any exception goes to the crash reporter instead
            // of the pipeline.
            byte[] receivedData = new byte[data.readableBytes()];
            data.readBytes(receivedData, 0, data.readableBytes());
            client.addVoiceData(receivedData);

        } catch (Exception e) {

            CrashReport.postCatchedException(e);

        }

    }
}
