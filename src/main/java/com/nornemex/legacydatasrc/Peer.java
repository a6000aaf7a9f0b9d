/*
 * Maintains one network link between the local data source and a numbered remote peer. The link is
 * made either by dialling a list of configured destinations with back-off, or by taking over a
 * socket already accepted and passed in through acceptConnection. Either way both sides exchange a
 * peer-info handshake, and a single peer thread then reads framed messages, logs and counts them,
 * and passes each decoded message to the owning LegacyDataSource. Handshake frames and the first
 * heartbeat are written straight to the socket, and later traffic goes through the MessageQueue.
 * The terminated flag, guarded by terminationLock, keeps at most one peer thread alive, and
 * disconnect blocks until that thread has finished.
 */
package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSSerializable;
import com.nornemex.legacydatasrc.logging.packet.NullPacketLogImpl;
import com.nornemex.legacydatasrc.logging.packet.PacketLog;
import com.nornemex.legacydatasrc.logging.packet.PacketLogEntry;
import com.nornemex.legacydatasrc.monitoring.CountingOutputStream;
import com.nornemex.legacydatasrc.monitoring.Monitorable;
import com.nornemex.legacydatasrc.monitoring.MonitorableContainer;
import com.nornemex.legacydatasrc.peerSocket.PeerSocket;
import com.nornemex.legacydatasrc.peerSocket.PeerSocketWrapper;
import com.nornemex.legacydatasrc.ssl.SSLSocketFactoryGenerator;
import com.nornemex.legacydatasrc.util.CountingInputStream;
import com.nornemex.legacydatasrc.util.SocketUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * Monitorables come from the PeerMonitor, and timers come from its stats container plus the packet
 * log, so both interfaces delegate rather than keep state here.
 */
public class Peer implements MonitorableContainer , TimerEnumerator {

	/**
	 * Passed to setSoTimeout, where zero means a read blocks with no time limit.
	 */
	private static final int INFINITY = 0;
	/**
	 * Address recorded in packet log entries when the peer host cannot be resolved.
	 */
	private static final byte[] EMPTY_IP_ADDRESS = new byte[] {0,0,0,0};
	private final LegacyDataSource dataSource;
	private final int peerNumber;
	private final PeerInfo local, remote;
	/**
	 * Appended to by addDestination and read by the peer thread in connectOut; the copy-on-write
	 * list lets both run without locking. A non-empty list means this peer dials out and refuses
	 * inbound connections.
	 */
	private final List<InetSocketAddress> destinations = new CopyOnWriteArrayList<InetSocketAddress>();
	private final Logger logger ;
	private final PeerMonitor peerMonitor;
	private final MessageQueue messageQueue;
	private final SentPacketCategoriser packetCategoriser ;
	/**
	 * Each log entry is reused for every packet in its direction; its fields are overwritten under
	 * the packetLog lock before each write.
	 */
	private final PacketLogEntry incomingLogEntry = new PacketLogEntry();
	private final PacketLogEntry outgoingLogEntry = new PacketLogEntry();
	/**
	 * Guards terminated; threads waiting in waitUntilTerminated are woken by the peer thread's
	 * finally block.
	 */
	private final Object terminationLock = new Object();
	private boolean isSSL = false;
	private SSLSocketFactoryGenerator sslSocketFactoryGenerator;
	private boolean enableTCPNoDelay = false;
	private boolean ejectExistingConnection = true;
	/**
	 * Replaced by addPacketLog. The queue receives the current log only in setupPacketLogging, so
	 * a log added later reaches it on the next connection.
	 */
	private PacketLog packetLog = new NullPacketLogImpl();
	/**
	 * Stays HeartbeatNullImpl until addHeartbeat or a received heartbeat period installs a real
	 * one; sendInitialHeartbeat checks for this type and then sends nothing.
	 */
	private Heartbeat heartbeat = new HeartbeatNullImpl();
	/**
	 * Starts true because no peer thread is running yet; startPeerThread sets it false and the
	 * thread sets it back when it exits.
	 */
	private boolean terminated = true; 
	/**
	 * Read by the peer thread and the heartbeat callback while callers of connect, disconnect and
	 * acceptConnection set them, hence volatile.
	 */
	private volatile boolean connected = false, shouldBeConnected = false, shouldAcceptConnections = false;
	private DataInputStream in;
	private DataOutputStream out;
	/**
	 * The wrapper object stays the same for the peer's life; each connection swaps in a new
	 * internal socket through setInternalSocket.
	 */
	private volatile PeerSocket socket = new PeerSocketWrapper();
	/**
	 * Host name and port of the current or last attempted connection, used in log text and to
	 * resolve the packet log address.
	 */
	private volatile String address;
	private volatile int port;
	private String acceptAlias;
	private String[] cipherSuites;
	
	
	/**
	 * Sets up everything that does not depend on a socket. The remote starts with the placeholder
	 * name "src-" plus the peer number, e.g. "src-3". The queue starts without an output stream,
	 * so nothing queued is written before a handshake completes.
	 */
	public Peer(LegacyDataSource dataSource, int num){
		this.dataSource = dataSource;
		peerNumber = num;
		local = new PeerInfo(dataSource.getName());
		remote = new PeerInfo("src-"+num);
		logger = dataSource.getLogger();
		messageQueue = new MessageQueue(null, MessageQueue.DEFAULT_QUEUE_SIZE, num, packetLog, logger);
		messageQueue.setOutputStream(null);
		peerMonitor = new PeerMonitor(peerNumber, messageQueue, logger);
		// Each sent packet the categoriser recognises increments the written counter for its
		// category prefix; unrecognised ones are logged as hex and left out of those counters.
		packetCategoriser = new SentPacketCategoriser() {
			public void categorisedAs(String monitorableAttributePrefix) {
				peerMonitor.getPeerStatsMonitorableContainer().getWrittenMonitorableAttribute(monitorableAttributePrefix).incrementBy(1);
			}

			public void categorisationFailed(byte[] bytes) {
				log(Level.WARNING,"not including last sent packet in monitoring stats because unable to categorise it. message = ({0})",toHexString(bytes));
			}
			
		};	
	}
	
	/**
	 * Package-private entry point that injects a PeerSocket in place of the default wrapper.
	 */
	Peer(LegacyDataSource dataSource, int num, PeerSocket socket){
		this(dataSource,num);
		this.socket = socket;
	}
	
	/**
	 * Logs a fully framed packet as held in memory. Both header forms take six bytes: either two
	 * zero bytes, a short type and a short length, or a short type followed by a four-byte length
	 * whose top bit is cleared. The body is everything after those six bytes. Synchronising on the
	 * log keeps one packet's entry and body together and protects the shared entry. A failed write
	 * is logged, not thrown.
	 */
	static void writeToPacketLog(PacketLogEntry logEntry, byte[] pkt, PacketLog packetLog, Logger logger) {
		try {
				synchronized (packetLog) {
					logEntry.setTime(System.currentTimeMillis());
					// Two leading zero bytes mark the short-header form; e.g. bytes 00 00 00 05 00
					// 03 give type 5 and length 3.
					if (pkt[0] == 0 && pkt[1] == 0) {
						logEntry.setType(readShort(pkt, 2));
						logEntry.setLength(readShort(pkt, 4));
					} else {
						logEntry.setType(readShort(pkt, 0));
						logEntry.setLength(Peer.readInt(pkt, 2) & 0x7fffffff);
					}
					packetLog.write(logEntry);
					packetLog.write(pkt, 6, pkt.length - 6);
					packetLog.flush();
				}
		} catch (IOException e) {
			logger.log(Level.WARNING,"Unable to write to packet log", e);
		}
	}

	/**
	 * Renders every byte as bracketed hex. Negative bytes are sign-extended by
	 * Integer.toHexString, so {0x0A, -1} gives "[a][ffffffff]".
	 */
	public static String toHexString (byte msg [])
	{
		StringBuilder result = new StringBuilder ();
		for (byte data : msg){ 
				result.append ("[").append(Integer.toHexString (data)).append("]");
		}    
		return result.toString ();
	}

	/**
	 * Reads four bytes big-endian into an int; e.g. 00 00 01 02 gives 258. The first mask keeps
	 * sign-extended high bits, but the final cast drops them.
	 */
	public static int readInt(byte[] array, int startPos)
	{
		long num=0;
		num |= ((long)array[startPos+0]<<24) & 0xffffffffff000000L;
		num |= ((long)array[startPos+1]<<16) & 0x00000000ff0000L;
		num |= ((long)array[startPos+2]<<8) & 0x000000000000ff00L;
		num |= ((long)array[startPos+3]<<0) & 0x00000000000000ffL;
		return (int)num;
	}

	/**
	 * Reads two bytes big-endian and narrows the result to a signed short; e.g. 01 02 gives 258
	 * and FF FE gives -2.
	 */
	public static short readShort(byte[] array, int startPos)
	{
		long num=0;
		num |= ((long)array[startPos+0]<<8) & 0x000000000000ff00L;
		num |= ((long)array[startPos+1]<<0) & 0x00000000000000ffL;
		return (short)num;
	}
	
	public void setSsl(boolean enable) {
		isSSL = enable;
	}
	
	public void setSSLSocketFactoryGenerator(SSLSocketFactoryGenerator sslSocketFactoryGenerator){
		this.sslSocketFactoryGenerator = sslSocketFactoryGenerator;
	}

	public String getAddress() {
		return address;
	}

	public int getFlags() {
		return local.getFlags();
	}
	
	public void setFlags(String flagString){
		local.setFlags(flagString);
	}
	
	public void setEnableTCPNoDelay(boolean enable){
		enableTCPNoDelay = enable;
	}
	
	/**
	 * Starts the queue and allows inbound accepts. Only a peer with destinations starts its thread
	 * here; an inbound-only peer waits for acceptConnection.
	 */
	public void connect(){
		messageQueue.start();
		shouldAcceptConnections = true;
		if(!destinations.isEmpty()){
			shouldBeConnected = true;
			startPeerThread();
		}
	}

	/**
	 * Does nothing if a thread is already running, so repeated calls never start two readers on
	 * one socket.
	 */
	private void startPeerThread() {
		synchronized(terminationLock) {
			if (terminated) {
				terminated = false;
				new Thread(new PeerThread(), "datasource.peer(" + peerNumber + ")").start();
			}
		}
	}
	
	/**
	 * Clearing the flags first makes the peer thread's loops stop, and closing the socket breaks
	 * it out of a blocking read. The wait then returns once that thread has run close and exited.
	 * With no thread running it returns at once.
	 */
	public void disconnect(){
		shouldAcceptConnections = false;
		shouldBeConnected = false;
		log(Level.INFO, "Peer {0} is disconnecting", local.getIdAndLabel());
		messageQueue.shutdown();
		closeQuietly(socket);
		log(Level.INFO, "Closed socket of peer {0}", local.getIdAndLabel());
		waitUntilTerminated();
		log(Level.INFO, "Peer socket of peer {0} is no longer listening", local.getIdAndLabel());
		
	}

	private void closeQuietly(PeerSocket socket) {
		if(socket != null){
			socket.closeQuietly();
		}
	}
	

	/**
	 * Stops the link first, then calls terminate on the queue, beyond the shutdown that disconnect
	 * already performed.
	 */
	public void terminate(){
		disconnect();
		messageQueue.terminate();
	}

	/**
	 * Interrupts are swallowed and the loop waits again, so the method only returns once
	 * terminated is true.
	 */
	private void waitUntilTerminated() {
		synchronized (terminationLock) {
			while (!terminated) {
				try {
					terminationLock.wait();
				} catch (InterruptedException notInterrupted) { }
			}
		}
	}

	/**
	 * Only a peer without destinations takes inbound connections. When both labels are non-empty
	 * they must be equal, with no fallback to ids; otherwise the ids must match and the remote id
	 * must not be -1. E.g. remote label "east" against incoming "west" fails even when the ids are
	 * equal. The socket must also be free, unless ejecting an existing connection is allowed.
	 */
	public boolean canAcceptConnection(PeerInfo peerInfo){
		if(this.destinations.isEmpty()) {
			boolean matched = false;
			if ((peerInfo.getLabel()!=null) && (!peerInfo.getLabel().isEmpty())
				&& (remote.getLabel()!=null) && (!remote.getLabel().isEmpty())) {
				if (remote.getLabel().equals(peerInfo.getLabel())) {
					matched = true;
				}
			} else if ( remote.getId() != -1 && remote.getId() == peerInfo.getId()){
				matched = true;
			}
			return 	this.shouldAcceptConnections && 
					matched &&
					(socket.canAcceptConnection() || ejectExistingConnection);
		} else {
			log(Level.INFO,
				"Rejecting inbound peer {0} as this peer {1} is configured for outbound connections",
				peerInfo, this.local.getIdAndLabel());
			return false;
		}
	}
	
	/**
	 * Checks the socket just accepted for this peer. Non-SSL sockets always pass. On SSL, some
	 * certificate in the peer chain must equal the trust store entry under the accept alias; an
	 * unknown alias gives null, which matches nothing, and an unset generator fails.
	 */
	public boolean validatePeerCertificate(SSLSocketFactoryGenerator sslSocketFactoryGenerator, Socket internalSocket) throws KeyStoreException, SSLPeerUnverifiedException {
		boolean isPeerCertificateVerified = false;
		if(internalSocket instanceof SSLSocket){
			if(sslSocketFactoryGenerator != null){
				KeyStore trustStore = sslSocketFactoryGenerator.getTrustStore();
				Certificate acceptAliasCertificate = trustStore.getCertificate(getAcceptAlias());
				Certificate[] peerCertificates = ((SSLSocket)internalSocket).getSession().getPeerCertificates();
				for (Certificate certificate : peerCertificates) {
					// Certificate.equals compares encoded forms, so a match means identical
					// certificate bytes.
					if(certificate != null && certificate.equals(acceptAliasCertificate)){
						isPeerCertificateVerified = true;
						logger.log(Level.INFO, "Peer: Incoming Peer Certificate matches expected Peer Certificate from config with Accepted Certificate Alias: '" + acceptAlias + "'");
						break;
					}
				}
				if(!isPeerCertificateVerified){
					logger.log(Level.SEVERE, "Peer: Incoming Peer Certificate failed to match expected Peer Certificate from config with Accepted Certificate Alias: '" + acceptAlias + "'");
				}
			} else{
				logger.log(Level.SEVERE, "Peer: SSLSocketFactoryGenerator has not been set: " + toString());
			}
		} else{
			//If we're not SSL ignore
			isPeerCertificateVerified = true;
		}
		return isPeerCertificateVerified;
	}

	public int getPeerNumber() {
		return peerNumber;
	}

	/**
	 * Tears down any current connection and waits for its thread before reusing the socket
	 * wrapper. It then sends local peer info, completes the handshake with the pending info
	 * already read, and starts a fresh thread. That thread's connectOut returns at once because an
	 * accepting peer has no destinations, so the thread goes straight to listening.
	 */
	public void acceptConnection(PendingPeer pendingPeer) throws IOException {
		disconnect();
		wrapPendingSocket(pendingPeer.getSocket());
		address = socket.getInetAddress().getHostName();
		port = socket.getPort();
		setupNewSocket();
		PeerInfo pendingPeerInfo = pendingPeer.getPeerInfo();
		logAndAddToRecentEvents(Level.INFO, "Accepting peer id {0} on {1} {2} Handshake data: {3}", pendingPeerInfo.getId(), pendingPeer.getHost(), pendingPeer.getPort(), pendingPeerInfo.getExtraValsString());
		initialise(pendingPeer);
		shouldAcceptConnections = true;
		shouldBeConnected = true;
		startPeerThread();
	}

	private void wrapPendingSocket(Socket socket) throws SocketException {
		this.socket.setInternalSocket(socket);
	}

	/**
	 * Must run after a socket is connected. It builds byte-counting streams over the socket,
	 * refreshes monitor and log details, and sends the local peer info straight to the stream,
	 * ahead of anything queued.
	 */
	private void setupNewSocket() throws IOException {
		if(enableTCPNoDelay){
			socket.setTcpNoDelay(true);
		}
		in = new DataInputStream(new CountingInputStream(socket.getInputStream(),peerMonitor.getBytesReadMonitorAttribute()));
		out = new DataOutputStream(new CountingOutputStream(socket.getOutputStream(),peerMonitor.getBytesSentMonitorAttribute()));
		peerMonitor.updateConnectionInformation(socket.getInternalSocket());
		setupPacketLogging();
		sendNoQueue(new DSInfo(local.getName(), local.getType(), local.getFlags(), local.getId(), local.getLabel(), local.getExtraVals()));
	}

	/**
	 * Called on every new socket, so the entries carry the remote id and label known at that
	 * moment; setRemote refreshes them once the handshake supplies the real ones.
	 */
	private void setupPacketLogging() {
		incomingLogEntry.setDir((byte) '<');
		outgoingLogEntry.setDir((byte) '>');
		incomingLogEntry.setId(remote.getId());
		outgoingLogEntry.setId(remote.getId());
		incomingLogEntry.setLabel(remote.getLabel());
		outgoingLogEntry.setLabel(remote.getLabel());
		incomingLogEntry.setNum(peerNumber);
		outgoingLogEntry.setNum(peerNumber);
		byte[] ip = getIpAddress();
		incomingLogEntry.setAddress(ip);
		outgoingLogEntry.setAddress(ip);
		messageQueue.setPacketLog(packetLog, outgoingLogEntry);
	}

	/**
	 * Resolves the current host; an unresolvable name gives four zero bytes, and a host that
	 * resolves to IPv6 gives sixteen bytes.
	 */
	private byte[] getIpAddress() {
		try {
			return (InetAddress.getByName(address).getAddress());
		} catch (UnknownHostException e) {
			return EMPTY_IP_ADDRESS;
		}
	}
	
	/**
	 * Besides storing the address, publishes its host, port and resolved IP to the monitor; an
	 * unresolved address is shown with an empty IP string.
	 */
	public void addDestination(InetSocketAddress pair){
		destinations.add(pair);
		peerMonitor.getConfiguredAddressesMonitorAttribute().addValue(pair.getHostName());
		peerMonitor.getConfiguredPortsMonitorAttribute().addValue(pair.getPort());
		String ipAddress = !pair.isUnresolved() ? pair.getAddress().getHostAddress() : "" ;
		peerMonitor.getConfiguredIpAddressesMonitorAttribute().addValue(ipAddress);
	}

	/**
	 * The order matters. Remote details are set before the data source hears the peer is up. The
	 * heartbeat goes out directly before the queue receives the stream, so it comes before any
	 * queued message. Only then is the peer marked connected and message 256 reported with the
	 * remote id and name.
	 */
	private void initialise(PendingPeer pendingPeer) {
		writeIncomingMessageToPacketLog(MessageType.DS_PEERINFO, pendingPeer.getMessage());
		heartbeat.startHeartbeatTimeout();
		setRemote(pendingPeer.getPeerInfo());
		dataSource.setPeerUp(peerNumber);
		sendInitialHeartbeat();
		messageQueue.setOutputStream(out);
		setConnectedState(true);
		dataSource.receiveMessage(peerNumber, 256, remote.getId(), remote.getName());
		// The port is passed as a string so MessageFormat prints e.g. 8080 rather than 8,080.
		logAndAddToRecentEvents(Level.INFO, "Connected to peer {0} on {1}:{2}",remote.getIdAndLabel(),address,Integer.toString(port));
	}

	/**
	 * The period is held in milliseconds and sent in seconds as a short, e.g. 30000 is sent as 30;
	 * -1 is sent unchanged.
	 */
	private void sendInitialHeartbeat() {
		if(heartbeat instanceof HeartbeatNullImpl){
			return;
		}
		long heartbeatTime = heartbeat.getHeartbeatTime();
		if(heartbeatTime != -1){
			heartbeatTime/=1000;
		}
		sendNoQueue(new DSHeartbeat((short)heartbeatTime));
	}

	/**
	 * Cycles through the destinations until one completes the handshake or shouldBeConnected turns
	 * false. Each failure sleeps for the current delay. After ten full passes without success the
	 * delay doubles, giving 1, 2, 4, 8, 16 and then 32 seconds, which is then kept.
	 */
	private void connectOut(){
		if(destinations.isEmpty()){
			log(Level.INFO, "No outgoing peers, not opening server socket");
			return;
		}
		int current = 0, reconnectionCount = 0, reconnectionCountMax = 10, reconnectionDelay = 1, reconnectionDelayMax = 32;
		while (shouldBeConnected){
			// current advances here and is reset to zero only after a failure at the last
			// destination, so a list of three is tried as 0, 1, 2, 0, and so on.
			InetSocketAddress inet = destinations.get(current++);
			address = inet.getHostName();
			port = inet.getPort();
			try {
				logAndAddToRecentEvents(Level.INFO, "Connecting to peer {0} on {1}:{2}",remote.getIdAndLabel(),address,Integer.toString(port));
				
				prepareNewSocket();

				socket.connect(new InetSocketAddress(address, port));
				logAndAddToRecentEvents(Level.INFO,"Connected to peer socket on {0}",SocketUtils.getSocketInfo(socket.getInternalSocket(),isSSL));

				setupNewSocket();

				PendingPeer pendingPeer = new PendingPeer(socket.getInternalSocket(), logger);
				// The peer-info read uses the data source's connection timeout, so a silent remote
				// cannot hold the thread. The timeout is cleared again on both outcomes because
				// normal reads must block without limit.
				socket.setSoTimeout(dataSource.getPeerConnectionTimeout());
				if(!pendingPeer.readPending()){
					socket.setSoTimeout(INFINITY);
					throw new IOException("Failed to negotiate peer connection on socket "+SocketUtils.getSocketInfo(socket.getInternalSocket(),isSSL)+" - unrecognised protocol / aborted connection");
				}
				logAndAddToRecentEvents(Level.INFO, "Received PEERINFO from peer {0} (id={1}, name={2}) Handshake data: {3}"
										, peerNumber, pendingPeer.getId(), pendingPeer.getName(), pendingPeer.getExtraValsString());
				socket.setSoTimeout(INFINITY);
				
				initialise(pendingPeer);
				break;
				
			} catch (Exception e) {
				// Any failure, whether in SSL setup, connect or handshake, closes the partly
				// opened socket and counts as one failed connection.
				closeQuietly(socket);
				this.peerMonitor.getFailedConnectionCountMonitorAttribute().incrementBy(1);
				logThrowable(Level.INFO, "Exception caught in peer " + remote.getIdAndLabel()+ " on "+address+":"+port+" while reconnecting.",e );
				logAndAddToRecentEvents(Level.INFO, "Failed connecting to peer {0} on {1}:{2}. Exception : {3}",remote.getIdAndLabel(),address,port,e);
	
				if (current == destinations.size()) {
					if (++reconnectionCount == reconnectionCountMax && reconnectionDelay < reconnectionDelayMax ) {
						reconnectionCount = 0;
						reconnectionDelay *= 2;
					}
					current = 0;
				}
				try {
					Thread.sleep(reconnectionDelay * 1000);
				} catch (Exception checked) {
				}
			}
		}
	}

	
	/**
	 * Builds an unconnected client socket, SSL when enabled and with the configured cipher suites
	 * if set, and installs it in the wrapper; the caller connects it. The SSL branch needs
	 * sslSocketFactoryGenerator to have been set.
	 */
	private void prepareNewSocket() throws IOException, GeneralSecurityException {
		Socket newSocket;
		if( isSSL){
			logger.log(Level.INFO, "Attempting to create Peer SSL Socket on "+address+":"+port);
			newSocket = sslSocketFactoryGenerator.createSSLSocketFactory().createSocket();
			((SSLSocket)newSocket).setUseClientMode(true);
			if(cipherSuites != null){
				((SSLSocket)newSocket).setEnabledCipherSuites(cipherSuites);
				logger.log(Level.INFO, "Setting Peer SSL Socket Cipher Suites: " + Arrays.toString(cipherSuites));
			}
		} else{
			logger.log(Level.INFO, "Attempting to create Peer Socket on "+address+":"+port);
			newSocket = new Socket();
		}
		newSocket.setReuseAddress(true);
		socket.setInternalSocket(newSocket);
	}

	public boolean isUp(){
		return connected;
	}
	
	public int getMsgQueueSize() {
		return messageQueue.getCurrentWriteQueueSize();
	}	
	
	public void setMsgQueueSize(int size) {
		messageQueue.setMaxQueueSize(size);
	}

	/**
	 * Reads frames until shouldBeConnected is false. A header is a short type and a short length.
	 * If the length's top bit is set, its low fifteen bits become the upper half of a 31-bit
	 * length completed by the next short, e.g. 0x8001 then 0x0002 gives 65538. A zero type or an
	 * IOException marks the link as lost: an inbound-only peer leaves the loop, and an outbound
	 * one closes, waits a second and redials in place.
	 */
	private void listenLoop() {
		while (shouldBeConnected){
			try {
				int type = in.readShort() ;
				int length = in.readShort() ;		
	   		 	if((length & 0x8000) != 0) {
  		 			length &= 0x7FFF;  //strip the long length marker
	   		 		length <<= 16;
	   		 		int next = in.readShort();
	   		 		next &= 0xFFFF;
	   		 		length |= next;
	   		 	}
				// Type 0 is treated as the remote ending the link; an entry with type zero and no
				// body is written to the packet log as a marker.
				if(type==0){
					logAndAddToRecentEvents(Level.INFO,"Lost connection to peer {0} on {1}:{2}",remote.getIdAndLabel(),address,port);
					writeOutgoingMessageToPacketLog(0, null);
					if (destinations.isEmpty()){
						break;
					} else {
						reconnectDelay();
					}
				}
				// A zero-length frame carries no body and is not dispatched.
				if (length > 0){
					byte[] message = readMessage(length);
					handleMessage(message, type);
				}
			} catch (IOException e) {
				
				String message = "Exception caught in peer " + remote.getIdAndLabel();
				if(e instanceof EOFException){
					message += " caused by remote closure";
				}
				logThrowable(Level.INFO,message,e);
				logAndAddToRecentEvents(Level.INFO,"Lost connection to peer {0} on {1}:{2} caused by IOException/Port Closed",remote.getIdAndLabel(),address,port);
				writeOutgoingMessageToPacketLog(0, null);
				
				if (destinations.isEmpty()){
					break;
				} else {
					reconnectDelay();
				}
			} catch (Throwable e) {
				//Unexpected errors are logged and the listen loop keeps running.
				logThrowable(Level.WARNING,"Undeclared Exception caught in peer " + remote.getIdAndLabel() + " thread: continuing ...",e);
				writeOutgoingMessageToPacketLog(0, null);
			}
		}
	}

	/**
	 * Small messages are read into one array. Larger ones are read in 8192-byte chunks into a
	 * growing buffer, so a declared length larger than the data actually sent ends in EOFException
	 * before the full size is allocated. E.g. 20000 bytes are read as 8192, 8192 and 3616.
	 */
	private byte[] readMessage(int length) throws IOException {
		final int chunkSize = 8192;
		if (length <= chunkSize) {
			byte[] message = new byte[length];
			in.readFully(message);
			return message;
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunkSize);
			in.readFully(chunk, 0, n);
			buffer.write(chunk, 0, n);
			remaining -= n;
		}
		return buffer.toByteArray();
	}

	/**
	 * Runs on the peer thread, so the redial blocks further reading until connectOut succeeds or
	 * the peer is told to stop.
	 */
	private void reconnectDelay() {
		this.close();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException checked) {
		}
		connectOut();
	}

	private void writeOutgoingMessageToPacketLog(int type, byte[] message, boolean writeLength) {
		writeMessageToPacketLog(outgoingLogEntry, type, message, writeLength);
	}

	private void writeOutgoingMessageToPacketLog(int type, byte[] message) {
		writeOutgoingMessageToPacketLog(type, message, true);
	}

	private void writeIncomingMessageToPacketLog(int type, byte[] message, boolean writeLength) {
		writeMessageToPacketLog(incomingLogEntry, type, message, writeLength);
	}
	
	private void writeIncomingMessageToPacketLog(int type, byte[] message) {
		writeIncomingMessageToPacketLog(type, message, true);
	}

	/**
	 * The log entry is shared with other writers, so its fields are set and written under the
	 * packetLog lock. With writeLength false, the entry keeps the length from its previous use.
	 */
	private void writeMessageToPacketLog(PacketLogEntry packetLogEntry,
			int type, byte[] message, boolean writeLength) {
		try {
			synchronized (packetLog) {
				packetLogEntry.setTime(System.currentTimeMillis());
				packetLogEntry.setType((short)type);
				if(writeLength){
					packetLogEntry.setLength(message == null ? 0 : message.length);
				}
				packetLog.write(packetLogEntry);
				if( message != null ){
					packetLog.write(message);
				}
				packetLog.flush();
			}
		} catch (IOException e) {
			logThrowable(Level.WARNING, "Error writing packet log", e );
		}
	}
		
	
	/**
	 * Every received message, whatever its type, restarts the panic timeout, so any traffic counts
	 * as a sign of life. Failures inside a handler are logged and the loop keeps reading.
	 */
	private void handleMessage(byte[] message, int type){
		writeIncomingMessageToPacketLog(type , message);
		peerMonitor.monitorReceivedPacket(message,type);
		try{
			heartbeat.startPanicTimeout();
			switch (type){
				case MessageType.DS_SUBJREQ : parseRequest(message); break;
				case MessageType.DS_SUBJDSC : parseDiscard(message); break;
				case MessageType.DS_DATAUPDATE: parseUpdate(message); break;
				case MessageType.DS_DATAUPDATE2: parseUpdate2(message); break;
				case MessageType.DS_MAP: parseMap(message); break;
				case MessageType.DS_STATUS: parseStatus(message); break;
				case MessageType.DS_PEERINFO: parseInfo(message); break;
				case MessageType.DS_HEARTBEAT: parseHeartbeat(message); break;
				case MessageType.DS_NODATA : parseNoData(message); break;
				default: log(Level.SEVERE, "Peer {0} Received Unknown Broadcast", remote.getIdAndLabel());
			}
		} catch (Throwable e){
			//Errors from the message handlers (possibly user code) are logged and ignored.
			logThrowable(Level.WARNING,"Undeclared Exception caught in peer thread (probably in user code) - ignoring and attempting to continue", e);
		}
	}

	private void parseRequest(byte[] message) {
		DSRequest dsReq = new DSRequest(dataSource,message);
		dataSource.receiveRequest(peerNumber, dsReq.getSubjects());
	}

	private void parseDiscard(byte[] message) {
		DSDiscard dsDis = new DSDiscard(dataSource,message);
		dataSource.receiveDiscard(peerNumber, dsDis.getSubjects());
	}

	private void parseUpdate(byte[] message) {
		DSData dsData = new DSDataImpl(dataSource,message,false);
		dataSource.receiveUpdate(peerNumber, dsData);
	}
	private void parseUpdate2(byte[] message) {
		DSData dsData = new DSDataImpl(dataSource,message,true);
		dataSource.receiveUpdate(peerNumber, dsData);
	}
	
	private void parseNoData(byte[] message) {
		DSData dsData = new DSDataImpl(dataSource,message,false);
		dataSource.receiveNoData(peerNumber, dsData.getSubject(), dsData.getFlags());
	}

	private void parseMap(byte[] message) {
		DSMap dsMap = new DSMap(dataSource,message);
		dataSource.receiveMapping(peerNumber, dsMap);
	}
	
	/**
	 * Only message-type peer info received after the handshake is passed on; any other info frame
	 * is logged and dropped.
	 */
	private void parseInfo(byte[] message){
		DSInfo dsInfo = new DSInfo(message);
		if (connected && dsInfo.getType() == PeerInfo.T_MSG){
			dataSource.receiveMessage(peerNumber, dsInfo.getFlags(), dsInfo.getVal(), dsInfo.getData());
		} else {
			log(Level.SEVERE, "Peer {0} Received Unknown info message {1} " ,remote.getIdAndLabel(), dsInfo);
		}
	}
	
	/**
	 * A period of 0 closes the link and -1 is ignored. Otherwise the received seconds, converted
	 * to milliseconds, are combined with the current period by minPositive. A changed result
	 * replaces the heartbeat with a fresh one that keeps a non-negative slack time.
	 */
	private void parseHeartbeat(byte[] message) {
		DSHeartbeat dsHeartbeat = new DSHeartbeat(message);
		int period = dsHeartbeat.getPeriod();
		if(period == 0){
			log(Level.SEVERE, "Received heartbeat 0. Closing Peer for Peer {0}", peerNumber);
			this.close();
			return;
		} else if (period == -1){
			return;
		}
		long newPeriod = minPositive(convertToMillis(period),heartbeat.getHeartbeatTime());
		if(heartbeat.getHeartbeatTime() != newPeriod){
			// The old heartbeat stops sending and its panic timeout is cancelled; its slack time
			// carries over.
			Heartbeat oldHeartbeat = heartbeat;
			oldHeartbeat.cancelTimeouts();
			heartbeat = new HeartbeatImpl(this, logger);
			if (oldHeartbeat.getHeartbeatSlackTime() >= 0) {
				heartbeat.setHeartbeatSlackTime(oldHeartbeat.getHeartbeatSlackTime());
			}
			heartbeat.setHeartbeatTime(newPeriod);
			heartbeat.startHeartbeatTimeout();
		}
	}

	private long convertToMillis(int period){
		return period*1000;
	}
	
	/**
	 * Returns the smaller of two values, treating a negative second value as unset and a
	 * non-positive first value as absent. E.g. (30000, 10000) gives 10000, (5000, 10000) gives
	 * 5000, (30000, -1) gives 30000 and (0, 10000) gives 10000.
	 */
	private long minPositive(long number, long anotherNumber) {
		if(anotherNumber >= 0 && (number >= anotherNumber || number <= 0)){
			return anotherNumber;
		}
		return number;
	}

	private void parseStatus(byte[] message) {
		DSStatusImpl status = new DSStatusImpl(dataSource, message);
		dataSource.receiveStatus(peerNumber,
				status.getSubject(),
				status.getFlags(),
				status.getCode(),
				status.getMessage());
	}	
	
	
	/**
	 * Runs when the link drops as well as at thread exit. It reports the peer down every time, but
	 * sends disconnect message 512 only while connected, so each 256 sent by initialise is
	 * followed by at most one 512.
	 */
	private void close(){
		log(Level.INFO,  "Closing Peer for Peer {0}", peerNumber);
		closeQuietly(socket);
		messageQueue.shutdown();
		dataSource.setPeerDown(peerNumber);
		if (connected){
			log(Level.INFO,  "Closing Peer for Peer {0} setting connected status false", peerNumber);
			setConnectedState(false);
			dataSource.receiveMessage(peerNumber, 512 , remote.getId(), remote.getName());
			log(Level.INFO,  "Closing for Peer {0} sent peer Disconnect message {1} Id {2} Name {3}", peerNumber, 512,remote.getIdAndLabel(), remote.getName());
		}
		heartbeat.cancelTimeouts();
	}
	
	private void setConnectedState(boolean newState){
		connected = newState;
		peerMonitor.getStateMonitorAttribute().setValue(newState ? "UP" : "DOWN");
		peerMonitor.getLastUpdateTimeMonitorAttribute().setValue(new Date());
	}
	
	/**
	 * Writes straight to the socket stream and is used for handshake frames before the queue has a
	 * stream. The in-memory form keeps a six-byte header; for the short form the two leading zero
	 * bytes are dropped on the wire, leaving type and short length.
	 */
	private void sendNoQueue(DSSerializable packet) {
		byte [] bytes = packet.toBytes();
		monitorSentPacket(	bytes);
		try {
			if(bytes[0] ==0 && bytes[1] == 0){
			    out.write(bytes,2,bytes.length-2);
			}
			else {
			    out.write(bytes,0,bytes.length);
			}
			out.flush();
			writeToPacketLog(outgoingLogEntry,bytes,packetLog,logger);
		} catch (IOException e) {
			logThrowable(Level.WARNING, "Error send no queue on Peer " + remote.getIdAndLabel(), e );
		}
	}

	/**
	 * Bytes and categories are counted when a packet is queued, not when the queue writes it.
	 */
	public void send(DSSerializable packet){
		byte [] bytes = packet.toBytes();
		monitorSentPacket(bytes);
		messageQueue.addToWriteQueue( bytes );
	}
	
	private void monitorSentPacket(byte [] bytes){
		peerMonitor.getPeerStatsMonitorableContainer().getBytesWrittenCount().incrementBy(bytes.length);
		packetCategoriser.categorise(bytes);
	}
	
	/**
	 * Indexes outside the data source's peer range are ignored.
	 */
	public void handleReplay(int peerIndex, DSData dsData, Date date) {
		if ((peerIndex < 0) || (peerIndex >= dataSource.numberOfPeers())) return;
		dataSource.receiveUpdate(peerIndex, dsData);
	}
	
	/**
	 * Closing the socket makes the blocked read in listenLoop fail, which then drops or redials
	 * the link as for any lost connection.
	 */
	public void heartbeatPanic(){
		if(!shouldBeConnected){
			log(Level.WARNING, "Peer {0}: Missed heartbeat when down.", remote.getIdAndLabel());
			return;
		}
		log(Level.WARNING, "Peer {0}: Heartbeat failed to get returned in time. Closing the peer connection.", remote.getIdAndLabel());
		messageQueue.shutdown();
		closeQuietly(socket);
	}
	
	/**
	 * Returns a copy, so callers cannot change this peer's remote details.
	 */
	public PeerInfo getRemote() {
		PeerInfo remoteInfo = new PeerInfo(remote.getName());
		remoteInfo.setId(remote.getId());
		remoteInfo.setFlags(remote.getFlags());
		remoteInfo.setType(remote.getType());
		remoteInfo.setLabel(remote.getLabel());
		remoteInfo.setExtraValsCopy(remote.getExtraVals());
		return remoteInfo;
	}

	/**
	 * Copies into the existing remote object, which stays the same instance, and pushes the new id
	 * and label to the monitor and to both log entries.
	 */
	public void setRemote(PeerInfo newRemote) {
		remote.setName(newRemote.getName());
		remote.setId(newRemote.getId());
		remote.setFlags(newRemote.getFlags());
		remote.setType(newRemote.getType());
		remote.setLabel(newRemote.getLabel());
		remote.setExtraValsCopy(newRemote.getExtraVals());
		peerMonitor.updateRemotePeerInfo(remote);
		incomingLogEntry.setId(newRemote.getId());
		outgoingLogEntry.setId(newRemote.getId());
		incomingLogEntry.setLabel(newRemote.getLabel());
		outgoingLogEntry.setLabel(newRemote.getLabel());
	}
	
	PeerInfo getLocal() {
		PeerInfo localInfo = new PeerInfo(local.getName());
		localInfo.setId(local.getId());
		localInfo.setFlags(local.getFlags());
		localInfo.setType(local.getType());
		localInfo.setLabel(local.getLabel());
		localInfo.setExtraValsCopy(local.getExtraVals());
		return localInfo;
	}
	
	public void setLocal(PeerInfo newLocal) {
		local.setName(newLocal.getName());
		local.setId(newLocal.getId());
		local.setFlags(newLocal.getFlags());
		local.setType(newLocal.getType());
		local.setLabel(newLocal.getLabel());
		local.setExtraValsCopy(newLocal.getExtraVals());
		peerMonitor.updateLocalPeerInfo(local);
	}

	
	public String toString(){
		StringBuilder result = new StringBuilder("<peer>\n");
		result.append(local.toString());
		result.append(remote.toString());
		for(int i=0;i<destinations.size();i++){
			InetSocketAddress inet = destinations.get(i);
			result.append("<destination address=\""+inet.getHostName()+"\" port=\""+inet.getPort()+"\" />\n");
		}
		result.append("</peer>\n");
		return result.toString();
	}
	
	
	/**
	 * Body of the single peer thread: dial out if configured, arm the panic timeout, read until
	 * told to stop, then close. The finally block signals termination even if any step throws, so
	 * waiters are released whenever the thread ends.
	 */
	private class PeerThread implements Runnable{
		public void run() {
			try {
				log(Level.INFO, "Starting peer "+ getPeerNumber() +" thread");
				connectOut();
				heartbeat.startPanicTimeout();
				listenLoop();
				close();
			} finally {
				synchronized(terminationLock) {
					terminated = true;
					terminationLock.notifyAll();
				}
			}
		}
	}
	
	public void addPacketLog(PacketLog packetLog) {
		this.packetLog = packetLog;
	}

	public void addHeartbeat(Heartbeat heartbeat) {
		this.heartbeat = heartbeat;
	}
	
	public void setEjectExistingConnection(boolean ejectExistingConnection) {
		this.ejectExistingConnection = ejectExistingConnection;
	}

	public Set<Monitorable> getMonitorables() {
		return peerMonitor.getMonitorables();
	}

	private void log(Level level, String msg,  Object... params){
		logger.log(level,msg, params );
	}
	
	private void logThrowable(Level level, String msg, Throwable throwable){
		logger.log(level,msg, throwable );
	}

	/**
	 * Also appends the formatted message with a timestamp to the monitor's recent events; a new
	 * date format on each call shares no formatter state between the threads that log here.
	 */
	private void logAndAddToRecentEvents(Level level, String msg,Object... params){
		logger.log(level,msg, params );
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss.SSS");
		peerMonitor.getRecentEventsMonitorAttribute().addValue(sdf.format(new Date()) + ": " + MessageFormat.format(msg, params));
	}

	public List<Timer> getAllTimers() {
		List<Timer> allTimers = new ArrayList<Timer>();
		allTimers.addAll(peerMonitor.getPeerStatsMonitorableContainer().getAllTimers());
		allTimers.addAll(packetLog.getAllTimers());
		return allTimers;
	}

	public Heartbeat getHeartbeat() {
		return heartbeat;
	}

	/**
	 * Returns the live list, so changes made through it skip the monitor updates done by
	 * addDestination.
	 */
	public List<InetSocketAddress> getDestinations() {
		return destinations;
	}

	public String getAcceptAlias() {
		return acceptAlias;
	}

	public void setAcceptCertificate(String acceptAlias) {
		this.acceptAlias = acceptAlias;
	}

	public void setCipherSuites(String[] cipherSuites) {
		this.cipherSuites = cipherSuites;
	}

	/**
	 * Extra handshake values go out in the DSInfo sent by setupNewSocket, so they take effect on
	 * the next connection.
	 */
	public void addExtraHandshakeData(String data) {
		this.local.addExtraVal(data);
	}

}
