/*
 * Keeps one protobuf-over-TCP connection to the messaging server for the whole app. The
 * constructor, reached through getInstance, builds a Netty bootstrap whose pipeline frames,
 * decodes and encodes MessageProto.Message, and then calls doConnect. doConnect connects on a
 * background thread and stores the channel on success. The send methods write through that shared
 * channel and do nothing until it is set.
 */
package com.lanralix.msg.client;

import android.content.Context;
import android.util.Log;

import com.dalvonix.EmpApplication;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.lanralix.msg.share.protobuf.MessageProto;
import com.lanralix.msg.share.protobuf.MsgType;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.EventExecutorGroup;
import io.netty.util.concurrent.ScheduledFuture;

public class NettyClientBootstrap {

	public static String TAG = "NettyClientBootstrap";

	private String host;

	private int port;

	/**
	 * This field is null until a connect succeeds. It is written on the connect thread and read by
	 * callers of the send methods, and volatile makes the write visible to them.
	 */
	private volatile SocketChannel socketChannel;

	public static NettyClientBootstrap client;

	public ScheduledFuture scheduledFuture;

	private boolean isOnline = false;

	private boolean isStop = false;//用于控制客户端停止

	Bootstrap bootstrap = null;

	// reconnection
	private final static int RE_CONN_WAIT_SECONDS = 5;
	private final static int WRITE_WAIT_SECONDS = 7;// 写操作空闲时间

	private final static EventExecutorGroup group = new DefaultEventExecutorGroup(
			20);

	private ChannelFutureListener channelFutureListener = null;

	public NettyClientBootstrap(String host, int port) {

		try {
			this.port = port;
			this.host = host;
			init();
		} catch (Exception e) {
			Log.d("netty", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Only the first call builds the client. Later calls return that same instance and ignore
	 * their host and port.
	 */
	public static NettyClientBootstrap getInstance(String host, int port) {
		if (client == null) {
			Log.d(TAG, "创建NettyClientBootstrap");
			client = new NettyClientBootstrap(host, port);
		}
		return client;
	}

	public void doLoginMsgServer(String userId, String password) {
		// When the channel is not yet connected, or the connect failed, the login message is not
		// sent.
		if (socketChannel != null) {
			MessageProto.Message.Builder login = MessageProto.Message
					.newBuilder();
			login.setMsgType(MsgType.LOGIN);
			login.setUserId(userId);
			login.setPasswd(password);
			socketChannel.writeAndFlush(login.build());
		}
	}

	public void sendMessage(MessageProto.Message message) {

		if (socketChannel != null) {
			socketChannel.writeAndFlush(message);
		}
	}

	public void stopScheduled() {
		// This cancels only when a future is set and can still be cancelled. Passing true lets a
		// running task be interrupted.
		if (scheduledFuture != null && scheduledFuture.isCancellable()) {
			scheduledFuture.cancel(true);
		}
	}

	private void init() throws InterruptedException {

		// The channel runs on this local event loop group, which hides the static field with the
		// same name.
		NioEventLoopGroup group = new NioEventLoopGroup();
		bootstrap = new Bootstrap();
		bootstrap.channel(NioSocketChannel.class);
		bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
		bootstrap.group(group);
		bootstrap.remoteAddress(this.host, this.port);
		bootstrap.handler(new ChannelInitializer<SocketChannel>() {// 在服务端，bootstrap.childHandler
			@Override
			protected void initChannel(SocketChannel socketChannel)
					throws Exception {
				ChannelPipeline pipeline = socketChannel.pipeline();
				// google protocolBuf
				pipeline.addLast(new ProtobufVarint32FrameDecoder());
				pipeline.addLast(new ProtobufDecoder(MessageProto.Message
						.getDefaultInstance()));

				pipeline.addLast(new ProtobufVarint32LengthFieldPrepender());
				pipeline.addLast(new ProtobufEncoder());

				// heatbeat
				pipeline.addLast(
						"idleStateHandler",
						new IdleStateHandler(
								20, // 读空闲 20 秒
								10, // 写空闲 10 秒
								0));
				pipeline.addLast(new MessageClientHander());
			}
		});

		doConnect();

	}

	/**
	 * 连接服务器
	 */
	public void doConnect() {

		Log.d("connect", "doConnect");
		Context context = EmpApplication.getInstance().getApplicationContext();
		// The host and port given to the constructor are replaced here by values from the app
		// configuration.
		host = ConfigUtils.getIMServerUrl(context);
		port = ConfigUtils.getIMServerPort(context);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// sync() blocks only the worker thread. When the connect fails, the exception
					// is logged and socketChannel keeps its previous value.
					ChannelFuture channelFuture = bootstrap.connect(host, port)
							.sync();
					if (channelFuture.isSuccess()) {
						socketChannel = (SocketChannel) channelFuture.channel();
						Log.d(TAG, "connect im server  成功---------");
					}

				} catch (Exception e) {
					Log.e(TAG, "连接异常");
				}

			}
		}).start();

	}
}
