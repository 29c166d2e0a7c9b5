/*
 * Keeps one TCP connection to the game server and turns its newline-separated text replies into
 * EventBus events. connect starts or reuses the connection, sendMessage hangs a write on the
 * pending or finished connect, and close tears down both the channel and its event loop. All three
 * synchronize on the single instance, so none sees a half-updated connectFuture or group. Inbound
 * bytes pass through a line splitter, a UTF-8 decoder and ReplyHandler, in that order.
 */
package client;

import java.nio.charset.StandardCharsets;

import app.util.LogUtil;
import event.CancelEvent;
import event.GetDollEvent;
import event.LineEvent;
import event.StartSuccessEvent;
import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import org.greenrobot.eventbus.EventBus;

/**
 * The one connection to the claw machine's game server (protocol: util.NettyMessages). The
 * address comes from the system properties "netty.host" (default 203.0.113.10, the video server)
 * and "netty.port" (default 9000). Replies are posted on the default EventBus.
 */
public final class NettyClient {
    private static final NettyClient INSTANCE = new NettyClient();

    /**
     * Created lazily by connect and dropped by close, so a connect after close builds a new one.
     */
    private EventLoopGroup group;
    /**
     * The latest connect attempt; sendMessage attaches its writes to it whether it is still
     * pending or already done.
     */
    private ChannelFuture connectFuture;

    private NettyClient() {
    }

    public static NettyClient getInstance() {
        return INSTANCE;
    }

    /** Starts connecting and returns at once; does nothing while connected or connecting. */
    public synchronized void connect() {
        // A new attempt is made only when there is none yet or the last one finished without a
        // live channel, that is, it failed or the connection closed later.
        if (connectFuture != null && (!connectFuture.isDone() || connectFuture.channel().isActive())) {
            return;
        }
        if (group == null) {
            group = new NioEventLoopGroup(1);
        }
        String host = System.getProperty("netty.host", "203.0.113.10");
        int port = Integer.getInteger("netty.port", 9000);
        connectFuture = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Splits the stream at newlines, failing on lines over 1024 bytes, and
                        // decodes each line as UTF-8, so ReplyHandler receives whole text lines.
                        ch.pipeline().addLast(new LineBasedFrameDecoder(1024),
                                new StringDecoder(StandardCharsets.UTF_8), new ReplyHandler());
                    }
                })
                .connect(host, port);
        connectFuture.addListener((ChannelFutureListener) future ->
                LogUtil.d("netty connect " + host + ":" + port + (future.isSuccess() ? " ok" : " failed")));
    }

    /** Sends the message once connected; a failed connect is handed to the listener as is. */
    public synchronized void sendMessage(byte[] message, ChannelFutureListener listener) {
        connect();
        connectFuture.addListener((ChannelFutureListener) future -> {
            if (future.isSuccess()) {
                // The caller's listener ends up on the write future, so it learns whether the
                // write succeeded, not just the connect.
                future.channel().writeAndFlush(Unpooled.wrappedBuffer(message)).addListener(listener);
            } else {
                listener.operationComplete(future);
            }
        });
    }

    public synchronized void close() {
        if (connectFuture != null) {
            connectFuture.channel().close();
            connectFuture = null;
        }
        if (group != null) {
            group.shutdownGracefully();
            group = null;
        }
    }

    private static final class ReplyHandler extends SimpleChannelInboundHandler<String> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String line) {
            String[] parts = line.trim().split(" ");
            switch (parts[0]) {
                case "LINE":
                    // A LINE reply without a numeric second word throws here, and the error goes
                    // to exceptionCaught, which closes the connection.
                    EventBus.getDefault().post(new LineEvent(Integer.parseInt(parts[1])));
                    break;
                case "START":
                    EventBus.getDefault().post(new StartSuccessEvent());
                    break;
                case "GET":
                    EventBus.getDefault().post(new GetDollEvent());
                    break;
                case "CANCEL":
                    EventBus.getDefault().post(new CancelEvent());
                    break;
                default:
                    LogUtil.d("netty reply ignored: " + line);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            LogUtil.d("netty error: " + cause);
            // Closing leaves connectFuture done with an inactive channel, so the next connect or
            // sendMessage dials again.
            ctx.close();
        }
    }
}
