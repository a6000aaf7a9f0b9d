package com.nornemex.legacydatasrc.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Receives UDP datagrams on a configured interface and port, and logs each one it receives.
 */
@Deprecated
public class UDPSignal implements Runnable {

	private final DatagramSocket socket;
	private final Logger logger;
	private final Thread thread;

	/**
	 * Binds the socket and starts the daemon thread that receives from it.
	 * 
	 * @param address the interface to bind, or "" for every interface
	 * @param port the UDP port to bind
	 * @param logger the logger the datagrams are logged to
	 * @throws IOException if the socket cannot be bound
	 */
	@Deprecated
	public UDPSignal(String address, int port, Logger logger) throws IOException {
		this.logger = logger;
		socket = new DatagramSocket(address == null || address.isEmpty()
				? new InetSocketAddress(port) : new InetSocketAddress(address, port));
		thread = new Thread(this, "datasource.udpsignal");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[65536];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
				logger.log(Level.FINE, "UDP signal from {0}: {1}", new Object[] { packet.getSocketAddress(),
						new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8) });
			} catch (IOException e) {
				if (!socket.isClosed()) {
					logger.log(Level.WARNING, "UDP signal receive failed", e);
				}
				break;
			}
		}
	}

	/**
	 * Closes the socket, which ends the receiving thread, and waits for that thread: the port is
	 * only released once it has left receive.
	 */
	@Deprecated
	public void close() {
		socket.close();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
