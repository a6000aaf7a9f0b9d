package com.nornemex.legacydatasrc.proxy;

import com.nornemex.datasrc.interfaces.DSPacket;
import com.nornemex.legacydatasrc.DSSendManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Passes each packet on to the DSSendManager it holds, or sends it directly when it holds none.
 * Installed on a LegacyDataSource, it receives the send managers set later, so they can be
 * replaced while the proxy stays in place.
 */
public class DSProxySendManager implements DSSendManager {

	private volatile DSSendManager sendManager;

	public void setDSSendManager(DSSendManager sendManager) {
		this.sendManager = sendManager;
	}

	@Override
	public void send(DSPacket packet) {
		DSSendManager current = sendManager;
		if (current != null) {
			current.send(packet);
		} else {
			packet.sendDirect();
		}
	}

	@Override
	public List<Timer> getAllTimers() {
		DSSendManager current = sendManager;
		return current != null ? current.getAllTimers() : new ArrayList<Timer>();
	}
}
