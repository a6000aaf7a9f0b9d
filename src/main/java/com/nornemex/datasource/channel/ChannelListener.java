package com.nornemex.datasource.channel;

import com.nornemex.datasource.messaging.record.RecordMessage;

/**
 * Receives the opening, the messages and the closing of the Channels of a namespace, registered
 * through DataSource.addChannelListener or addGenericChannelListener.
 */
public interface ChannelListener
{
	/**
	 * Called when a peer requests a subject of the namespace.
	 * @param channel the new channel.
	 * @return true to accept the channel; false (or an exception) answers the peer with NotFound.
	 */
	public boolean onChannelOpen(Channel channel);

	/**
	 * Called for each record message the peer sends on an open channel.
	 */
	public void onMessageReceived(Channel channel, RecordMessage message);

	/**
	 * Called when the peer discards the channel's subject.
	 */
	public void onChannelClose(Channel channel);
}
