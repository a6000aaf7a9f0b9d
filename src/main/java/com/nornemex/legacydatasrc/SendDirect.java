package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSPacket;

import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * The default send manager: a packet goes at once to the queue of every peer that is up.
 */
class SendDirect implements DSSendManager {

	private final LegacyDataSource dataSource;

	SendDirect(LegacyDataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public void send(DSPacket packet) {
		for (int i = 0; i < dataSource.numberOfPeers(); i++) {
			if (dataSource.isPeerUp(i)) {
				dataSource.sendToPeer(i, packet);
			}
		}
	}

	@Override
	public List<Timer> getAllTimers() {
		return Collections.emptyList();
	}
}
