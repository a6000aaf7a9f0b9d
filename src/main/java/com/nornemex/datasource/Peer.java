package com.nornemex.datasource;

/**
 * Provides an interface for accessing some of the Peer specific details of a 
 * given DataSource, this allows fine control of STATUS UP and DOWN states.     
 */
public interface Peer
{
	/**
	 * Returns the index of the peer.
	 * @return peer index num: 0, 1, 2, etc.
	 */
	public int getIndex();
	
	/**
	 * Get the name of the Peer
	 * @return A string containing the name of the Peer.
	 */
	public String getName();
	
	/**
	 * Indicate to peer that this DataSource is STATUS UP.
	 * It is up to the DataSource producer to call this when:
	 * - It enters a valid state.</br>
	 * - It is capable of publishing data therefore ready for client requests.
	 */
	public void setStatusUp();
	
	/**
	 * Indicates that this DataSource is not capable of publishing data
	 * to this peer.
	 * It is up to the provider to call this when: 
	 * - It enters a state which makes it incapable of processing requests.</br>
	 * - To eagerly clean up when peer goes away.</br>
	 * - Pauses data for specific peer due to flow-control.
	 */
	public void setStatusDown();

	/**
	 * Get the current status of the Peer.
	 * @return {@link com.nornemex.datasource.PeerStatus} of the Peer.
	 */
	public PeerStatus getPeerStatus();
	
	/**
	 * @return size of the outgoing message queue for this peer. 
	 */
	public int getMessageQueueSize();
}
