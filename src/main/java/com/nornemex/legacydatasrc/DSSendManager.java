package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSPacket;

/**
 * Decides when and to which peers the packets passed to DSPacket.send() go out.
 */
public interface DSSendManager extends TimerEnumerator {

	/**
	 * Sends the packet, now or later.
	 */
	public void send(DSPacket packet);

}
