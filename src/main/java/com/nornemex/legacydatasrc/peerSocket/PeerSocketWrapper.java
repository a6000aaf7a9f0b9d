/*
 * Delegates each PeerSocket call to a java.net.Socket held in a volatile field, which
 * setInternalSocket sets and may later replace. Only closeQuietly and canAcceptConnection handle
 * the case where no socket is set; the other methods need setInternalSocket to have been called
 * first.
 */
package com.nornemex.legacydatasrc.peerSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import com.nornemex.legacydatasrc.util.SocketUtils;

/**
 * A PeerSocket over a plain or SSL java.net.Socket. It holds no socket until one is set.
 */
public class PeerSocketWrapper implements PeerSocket {

    private volatile Socket socket;

    @Override
    public void closeQuietly() {
        // With no socket set, null is passed on, and SocketUtils.closeQuietly ignores it.
        SocketUtils.closeQuietly(socket);
    }

    @Override
    public InetAddress getInetAddress() {
        return socket.getInetAddress();
    }

    @Override
    public int getPort() {
        return socket.getPort();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public Socket getInternalSocket() {
        return socket;
    }

    @Override
    public void connect(InetSocketAddress peerWorkerAddress) throws IOException {
        socket.connect(peerWorkerAddress);
    }

    @Override
    public void setSoTimeout(int millis) throws SocketException {
        socket.setSoTimeout(millis);
    }

    @Override
    public void setInternalSocket(Socket internalSocket) {
        socket = internalSocket;
    }

    /**
     * True when no connection is live on this socket.
     */
    @Override
    public boolean canAcceptConnection() {
        // The volatile field is read once, so the null check and the later calls all see the same
        // socket even if another thread replaces it.
        Socket s = socket;
        // A new, unconnected Socket gives true, an open connected one false, and a closed one
        // true.
        return s == null || s.isClosed() || !s.isConnected();
    }

    @Override
    public void setTcpNoDelay(boolean b) throws SocketException {
        socket.setTcpNoDelay(b);
    }
}
