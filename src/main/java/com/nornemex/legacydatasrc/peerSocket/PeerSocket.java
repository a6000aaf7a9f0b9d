/*
 * Defines a socket connection to a peer that callers connect to an address, configure for read
 * timeout and TCP no-delay, read and write through its streams, and close quietly, while also
 * exposing and replacing the wrapped java.net Socket.
 */
package com.nornemex.legacydatasrc.peerSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public interface PeerSocket {
    void closeQuietly();

    InetAddress getInetAddress();

    int getPort();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    Socket getInternalSocket();

    void connect(InetSocketAddress peerWorkerAddress) throws IOException;

    void setSoTimeout(int millis) throws SocketException;

    void setInternalSocket(Socket internalSocket);

    boolean canAcceptConnection();

    void setTcpNoDelay(boolean b) throws SocketException;
}
