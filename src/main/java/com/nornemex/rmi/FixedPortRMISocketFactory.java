package com.nornemex.rmi;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * An RMISocketFactory that exports the RMI server objects that ask for any port on one fixed port, so
 * that a firewall can be opened for it. Objects exported on a given port, such as a registry, keep it.
 */
public class FixedPortRMISocketFactory extends RMISocketFactory
{
    private final int listenPort;

    /**
     * @param listenPort the port on which the anonymous RMI server objects listen
     */
    public FixedPortRMISocketFactory(int listenPort)
    {
        this.listenPort = listenPort;
    }

    /**
     * @return the port on which the anonymous RMI server objects listen
     */
    public int getListenPort()
    {
        return listenPort;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        return new Socket(host, port);
    }

    @Override
    public ServerSocket createServerSocket(int port) throws IOException
    {
        return new ServerSocket(port == 0 ? listenPort : port);
    }
}
