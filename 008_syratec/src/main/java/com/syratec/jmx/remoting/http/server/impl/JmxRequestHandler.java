/*
 * Serves JMX calls over HTTP on a Netty pipeline: each POST body is decoded into a JmxCommand,
 * which is matched by name and parameter class names to a method of the MBeanServerConnection
 * interface and then invoked on an executor thread. The call's result, or the exception it threw,
 * is wrapped in a JmxResult and encoded with the serializer chosen from the request's
 * Content-Type. The request is read and checked on the I/O thread before channelRead0 returns, and
 * only values captured from it reach the executor task. Every outcome goes back through
 * sendResponse, which sets cache and keep-alive headers and closes the connection when keep-alive
 * is off.
 */
package com.syratec.jmx.remoting.http.server.impl;

import com.syratec.jmx.remoting.http.impl.JmxCommand;
import com.syratec.jmx.remoting.http.impl.JmxResult;
import com.syratec.jmx.remoting.http.impl.JmxSerializer;
import com.syratec.jmx.remoting.http.impl.serializers.JmxJavaSerializer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.AsciiString;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.management.MBeanServerConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles a Jmx request from remote client.
 */
class JmxRequestHandler extends SimpleChannelInboundHandler<FullHttpRequest> {

    private static final Logger log = LoggerFactory.getLogger(JmxRequestHandler.class);

    /**
     * Maps a lowercased MIME type to its serializer; filled once in the static block and only read
     * afterwards, and it holds a single entry for Java object serialization.
     */
    private static final Map<AsciiString, JmxSerializer> SERIALIZERS = new HashMap<>();

    /**
     * Runs the MBean invocation off the Netty I/O thread, so a slow MBean call does not stall
     * other connections; the response is then written from the executor thread.
     */
    private final Executor executor;
    private final MBeanServerConnection mbeanServerConn;

    static {
        SERIALIZERS.put(AsciiString.of("application/x-java-serialized-object"), new JmxJavaSerializer());
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) {
        log.trace("channelReadComplete({})", ctx);
        ctx.flush();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) throws Exception {
        log.trace("channelRead0({}, {})", ctx, req);

        final HttpVersion httpVersion = req.protocolVersion();
        final boolean keepAlive = HttpUtil.isKeepAlive(req);

        // Only POST carries a command; any other method gets 405 with an empty body.
        if (!HttpMethod.POST.equals(req.method())) {
            sendResponse(ctx, httpVersion, keepAlive, HttpResponseStatus.METHOD_NOT_ALLOWED, null, null);
            return;
        }

        // getMimeType drops parameters such as charset, and getSerializer lowercases the rest, so
        // a header like "Application/X-Java-Serialized-Object; charset=x" still matches; a missing
        // header gives 415.
        CharSequence ctype = HttpUtil.getMimeType(req);
        JmxSerializer serializer = ctype != null ? getSerializer(ctype) : null;
        if (serializer == null) {
            sendResponse(ctx, httpVersion, keepAlive, HttpResponseStatus.UNSUPPORTED_MEDIA_TYPE, null, null);
            return;
        }

        final JmxCommand cmd;
        final Method method;

        // Any failure while decoding, validating, loading parameter classes or finding the method
        // ends here, gets logged and is answered with 400, and nothing reaches the executor.
        try {
            try (InputStream in = new ByteBufInputStream(req.content())) {
                Object obj = serializer.deserialize(in);
                // instanceof is false for null too, so a decoded null also fails here and the
                // message reports the type as null.
                if (obj instanceof JmxCommand) {
                    cmd = (JmxCommand)obj;
                } else {
                    throw new Exception("Object must be " + JmxCommand.class.getName()
                        + " but it's " + (obj != null ? obj.getClass().getName() : null));
                }
            }
            
            if (cmd.getName() == null || cmd.getName().trim().isEmpty()) {
                throw new Exception("Command name is empty");
            }

            // A null signature skips the argument-count check and leaves classSignature null,
            // which makes getMethod look for a method with no parameters.
            Class<?>[] classSignature = null;
            final String[] signature = cmd.getSignature();
            if (signature != null) {
                // Null args count as zero, so an empty signature with null args passes, while a
                // signature of two names with one argument is rejected.
                final int numArgs = cmd.getArgs() == null ? 0 : cmd.getArgs().length;
                if (numArgs != signature.length) {
                    throw new Exception("Bad command: arguments.length != signature.length");
                }

                if (signature.length > 0) {
                    classSignature = new Class<?>[signature.length];
                    for (int i = 0; i < signature.length; i++) {
                        // Class.forName takes binary class names such as
                        // javax.management.ObjectName; primitive names like int do not resolve, so
                        // such a command ends in 400.
                        classSignature[i] = Class.forName(signature[i]);
                    }
                }
            }
            // Looks the method up on the interface itself, so only its public methods can be
            // called; for example getAttribute with signature [javax.management.ObjectName,
            // java.lang.String] and two args resolves to MBeanServerConnection.getAttribute.
            method = MBeanServerConnection.class.getMethod(cmd.getName(), classSignature);
        } catch (Exception e) {
            log.warn("Bad request", e);
            sendResponse(ctx, httpVersion, keepAlive, HttpResponseStatus.BAD_REQUEST, null, null);
            return;
        }

        // The forwarded header is taken as given and is used only for logging and the worker
        // thread name; without it the socket's host string is used, or ??? for a non-IP address.
        String addr = req.headers().get("x-forwarded-for");
        if (addr == null || addr.length() == 0) {
            SocketAddress sockAddr = ctx.channel().remoteAddress();
            if (sockAddr instanceof InetSocketAddress) {
                addr = ((InetSocketAddress)sockAddr).getHostString();
            } else {
                addr = "???";
            }
        }

        log.trace("Executing JMX command from {}: {}", addr, cmd);

        final String remoteAddr = addr;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The remote address is appended to the executor thread's name for the duration of
                // the call and the old name is put back in finally, so a reused thread does not
                // keep the suffix.
                String oldName = Thread.currentThread().getName();
                Thread.currentThread().setName(oldName + "/" + remoteAddr);
                try {
                    JmxResult result;
                    try {
                        log.trace("Invoking method " + method);
                        // An exception thrown by the MBean call itself arrives as
                        // InvocationTargetException and is sent back as a failed JmxResult with
                        // status 200; any other failure, such as mismatched argument types or an
                        // encoding error, falls to the outer catch and gives 400.
                        Object res = method.invoke(mbeanServerConn, cmd.getArgs());
                        result = new JmxResult(true, res);
                    } catch (InvocationTargetException e) {
                        log.trace("Exception when executing {}", cmd, e);
                        result = new JmxResult(false, e.getTargetException());
                    }

                    // Unpooled heap buffer that grows as the serializer writes and becomes the
                    // response body.
                    ByteBuf content = Unpooled.buffer();

                    try (OutputStream out = new ByteBufOutputStream(content)) {
                        serializer.serialize(result, out);
                    }

                    sendResponse(ctx, httpVersion, keepAlive, HttpResponseStatus.OK, content, serializer.getHttpContentType());
                } catch (Throwable e) {
                    log.warn("Exception in executor (reply with 400 Bad Request)", e);
                    sendResponse(ctx, httpVersion, keepAlive, HttpResponseStatus.BAD_REQUEST, null, null);
                } finally {
                    Thread.currentThread().setName(oldName);
                }
            }

            // Gives the task a readable name, the invoked method's name, wherever the executor
            // prints its tasks.
            @Override
            public String toString() {
                return method.getName();
            }
        });
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Any pipeline error closes the connection without sending a response.
        log.trace("exceptionCaught({}, {})", ctx, cause, cause);
        ctx.close();
    }

    void sendResponse(ChannelHandlerContext ctx, HttpVersion httpVersion, boolean keepAlive, HttpResponseStatus status, ByteBuf content, String contentType) {
        // With null content the body is empty and no Content-Type is set, which is what every
        // error reply uses.
        FullHttpResponse rsp = new DefaultFullHttpResponse(httpVersion, status, content != null ? content : Unpooled.EMPTY_BUFFER);

        rsp.headers().set(HttpHeaderNames.CACHE_CONTROL, "no-store, must-revalidate");
        rsp.headers().setInt(HttpHeaderNames.EXPIRES, 0);

        if (content != null) {
            rsp.headers().set(HttpHeaderNames.CONTENT_TYPE, contentType);
        }

        // Content-Length is set only for keep-alive, so the client knows where the body ends;
        // otherwise the connection is closed once the write completes.
        if (keepAlive) {
            rsp.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, rsp.content().readableBytes());
            rsp.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
        }

        // May be called from an executor thread; Netty hands such writes over to the channel's
        // event loop.
        ChannelFuture f = ctx.writeAndFlush(rsp);

        if(!keepAlive) {
            f.addListener(ChannelFutureListener.CLOSE);
        }
    }

    JmxSerializer getSerializer(CharSequence contentType) {
        // Lookup succeeds only when the lowercased type exactly equals a registered key.
        return SERIALIZERS.get(AsciiString.of(contentType).toLowerCase());
    }

    public JmxRequestHandler(Executor executor, MBeanServerConnection mbeanServerConn) {
        this.executor = executor;
        this.mbeanServerConn = mbeanServerConn;
    }

    private static class MethodInfo {

        private final Method method;
        private final Class<?>[] types;

        /**
         * Pairs a resolved Method with the parameter types used to find it.
         */
        public MethodInfo(Method method, Class<?>[] types) {
            this.method = method;
            this.types = types;
        }

        public Method getMethod() {
            return method;
        }

        public Class<?>[] getTypes() {
            return types;
        }
    }

}
