package com.nornemex.legacydatasrc;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A freshly connected socket whose handshake (a DS_PEERINFO packet) is read before a peer takes
 * it over. The stream is read unbuffered, so nothing past the handshake is consumed.
 */
class PendingPeer {

	private final Socket socket;
	private final Logger logger;
	private byte[] message;
	private PeerInfo peerInfo;

	PendingPeer(Socket socket, Logger logger) {
		this.socket = socket;
		this.logger = logger;
	}

	/**
	 * Reads the handshake with the framing Peer.listenLoop uses. Returns false when the first
	 * packet is not peer info, or on end of stream, timeout or any other read error.
	 */
	boolean readPending() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int type = in.readShort();
			int length = PacketCodec.readLength(in);
			if (type != DSInfo.DS_PEERINFO) {
				logger.log(Level.INFO, "Expected peer info, received packet type {0}", type);
				return false;
			}
			message = new byte[length];
			in.readFully(message);
			DSInfo info = new DSInfo(message);
			peerInfo = new PeerInfo(info.getName());
			peerInfo.setId(info.getId());
			peerInfo.setFlags(info.getFlags());
			peerInfo.setType(info.getType());
			// The handshake carries the label in its data field.
			peerInfo.setLabel(info.getData());
			peerInfo.setExtraValsCopy(info.getExtraVals());
			return true;
		} catch (IOException e) {
			logger.log(Level.INFO, "Failed to read peer info: " + e);
			return false;
		}
	}

	PeerInfo getPeerInfo() {
		return peerInfo;
	}

	Socket getSocket() {
		return socket;
	}

	String getHost() {
		return socket.getInetAddress().getHostName();
	}

	int getPort() {
		return socket.getPort();
	}

	int getId() {
		return peerInfo.getId();
	}

	String getName() {
		return peerInfo.getName();
	}

	String getExtraValsString() {
		return peerInfo.getExtraValsString();
	}

	/**
	 * The handshake body, as it is written to the packet log.
	 */
	byte[] getMessage() {
		return message;
	}
}
