/*
 * Passes the bytes of each UDP datagram on Saudioclient's channel to addVoiceDataByByte, reporting
 * any failure to the crash reporter.
 */
package com.dalvonix.commandlink.message.voice;

import com.tencent.bugly.crashreport.CrashReport;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;

/**
 * Handler implementation for netty
 * 
 *
 */
public class VoiceReceiveHandler extends SimpleChannelInboundHandler<DatagramPacket> {
	Saudioclient client ;
    public VoiceReceiveHandler(Saudioclient client) {
        this.client = client;
    }
    
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket msg) throws Exception {
    			try {
    				ByteBuf buff=msg.content();
    				// The content is copied into a fresh array because SimpleChannelInboundHandler
    				// releases the datagram once channelRead0 returns.
    				byte[] bytes=new byte[buff.readableBytes()];
    				buff.readBytes(bytes, 0, buff.readableBytes());
        	        client.addVoiceDataByByte(bytes);
				} catch (Exception e) {
					CrashReport.postCatchedException(e);
				}
    }
}
