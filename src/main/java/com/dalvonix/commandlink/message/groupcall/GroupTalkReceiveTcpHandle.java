/*
 * Receives TCP byte chunks for a group talk and passes each one, copied into a byte array, to the
 * client's addVoiceDataByShort.
 */
package com.dalvonix.commandlink.message.groupcall;

import com.tencent.bugly.crashreport.CrashReport;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class GroupTalkReceiveTcpHandle extends SimpleChannelInboundHandler<ByteBuf> {

    GroupTalkClient client;

    public GroupTalkReceiveTcpHandle(GroupTalkClient client) {
        this.client = client;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, ByteBuf data) throws Exception {

        try {

            // Copying is needed because the buffer is released once this method returns. Any
            // exception is reported to the crash reporter and not passed along the pipeline.
            byte[] receivedData = new byte[data.readableBytes()];
            data.readBytes(receivedData, 0, data.readableBytes());
            client.addVoiceDataByShort(receivedData);

        } catch (Exception e) {

            CrashReport.postCatchedException(e);

        }

    }

}
