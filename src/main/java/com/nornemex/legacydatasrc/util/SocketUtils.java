package com.nornemex.legacydatasrc.util;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;

/**
 * Helpers for plain and SSL sockets.
 */
public final class SocketUtils {

    private SocketUtils() {
    }

    /**
     * Closes a socket or server socket, ignoring null and any error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Describes a socket for the log, e.g. "[SSL ]local=127.0.0.1:4711 remote=127.0.0.1:25001".
     */
    public static String getSocketInfo(Socket socket, boolean ssl) {
        if (socket == null) {
            return (ssl ? "SSL " : "") + "<no socket>";
        }
        return (ssl ? "SSL " : "") + "local=" + socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort()
                + " remote=" + (socket.getInetAddress() == null ? "<unconnected>"
                        : socket.getInetAddress().getHostAddress() + ":" + socket.getPort());
    }
}
