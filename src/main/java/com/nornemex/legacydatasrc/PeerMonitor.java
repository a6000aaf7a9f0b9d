/*
 * Gathers the monitoring attributes of one peer connection and publishes them as two Monitorables.
 * One Monitorable covers the attributes of a PeerStatsMonitorableContainer, and the other covers
 * the attributes built here. The constructor registers every attribute of its own in
 * peerAttributes in insertion order and keeps typed references, which the getters and update
 * methods hand out for setting values. Received packets are counted by running the sent-packet
 * categoriser over a synthetic header. Queue sizes are not stored but read from the MessageQueue
 * on each query.
 */
package com.nornemex.legacydatasrc;

import com.nornemex.legacydatasrc.monitoring.Invokable;
import com.nornemex.legacydatasrc.monitoring.InvokableOperation;
import com.nornemex.legacydatasrc.monitoring.LongMonitorableAttribute;
import com.nornemex.legacydatasrc.monitoring.Monitorable;
import com.nornemex.legacydatasrc.monitoring.MonitorableAttribute;
import com.nornemex.legacydatasrc.monitoring.PeerStatsMonitorableContainer;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.logging.Logger;

/**
 * The monitoring of one peer: the packet counters of its PeerStatsMonitorableContainer and the
 * state of its connection. Both are exposed as Monitorables, "server.peerstats:identifier=N" and
 * "server.peer:identifier=N".
 */
class PeerMonitor {

	/**
	 * Cap on the recent-events list: once a 21st event is added, the oldest is dropped.
	 */
	private static final int RECENT_EVENTS = 20;

	private final Logger logger;
	private final PeerStatsMonitorableContainer peerStats;
	/**
	 * Keyed by attribute name in insertion order, so the server.peer Monitorable lists attributes
	 * in the order the constructor adds them; a repeated name would replace the earlier entry.
	 */
	private final Map<String, MonitorableAttribute> peerAttributes = new LinkedHashMap<String, MonitorableAttribute>();
	/**
	 * Holds the two Monitorables built in the constructor.
	 */
	private final Set<Monitorable> monitorables = new HashSet<Monitorable>();
	private final LongMonitorableAttribute bytesSent;
	private final LongMonitorableAttribute failedConnectionCount;
	private final ValueAttribute state;
	private final ValueAttribute lastUpdateTime;
	private final ValueAttribute localAddress;
	private final ValueAttribute remoteAddress;
	private final ListAttribute configuredAddresses;
	private final ListAttribute configuredIpAddresses;
	private final ListAttribute configuredPorts;
	private final ListAttribute recentEvents;
	/**
	 * Each categorised received packet increments by one the read counter that peerStats keeps
	 * under the prefix the categoriser reports.
	 */
	private final SentPacketCategoriser receivedPacketCategoriser = new SentPacketCategoriser() {
		@Override
		public void categorisedAs(String monitorableAttributePrefix) {
			peerStats.getReadMonitorableAttribute(monitorableAttributePrefix).incrementBy(1);
		}

		@Override
		public void categorisationFailed(byte[] head) {
			// The type is taken from offset 2 of the header that monitorReceivedPacket builds.
			logger.fine("Received packet of type " + Peer.readShort(head, 2) + " not counted in the peer stats");
		}
	};

	PeerMonitor(int peerNumber, final MessageQueue messageQueue, Logger logger) {
		this.logger = logger;
		// The stats container gets its own daemon timer, named after the peer number, for example
		// "Peer 3 stats".
		peerStats = new PeerStatsMonitorableContainer(new Timer("Peer " + peerNumber + " stats", true));
		bytesSent = add(new LongMonitorableAttribute("bytes-sent", "Bytes written to the socket", true, false));
		failedConnectionCount = add(new LongMonitorableAttribute("failed-connection-count", "Failed connection attempts", true, false));
		// Starts as DOWN until the peer code sets it.
		state = add(new ValueAttribute("state", "UP or DOWN", String.class, "DOWN"));
		// Null until the first change of state is recorded.
		lastUpdateTime = add(new ValueAttribute("last-update-time", "Time of the last change of state", Date.class, null));
		localAddress = add(new ValueAttribute("local-address", "Local address and port of the connection", String.class, ""));
		remoteAddress = add(new ValueAttribute("remote-address", "Remote address and port of the connection", String.class, ""));
		configuredAddresses = add(new ListAttribute("configured-addresses", "Configured destination addresses", 0));
		configuredIpAddresses = add(new ListAttribute("configured-ip-addresses", "IP addresses of the destinations", 0));
		configuredPorts = add(new ListAttribute("configured-ports", "Configured destination ports", 0));
		recentEvents = add(new ListAttribute("recent-events", "The last " + RECENT_EVENTS + " connection events", RECENT_EVENTS));
		// Adds six attributes per side, named like local-id or remote-name; updatePeerInfo finds
		// them by these exact names, so renaming one here would make its lookup there return null.
		for (String side : new String[] {"local", "remote"}) {
			add(new ValueAttribute(side + "-id", "Id of the " + side + " side", Long.class, null));
			add(new ValueAttribute(side + "-name", "Name of the " + side + " side", String.class, null));
			add(new ValueAttribute(side + "-label", "Label of the " + side + " side", String.class, null));
			add(new ValueAttribute(side + "-type", "Type of the " + side + " side", Long.class, null));
			add(new ValueAttribute(side + "-flags", "Flags of the " + side + " side", Long.class, null));
			add(new ValueAttribute(side + "-extra-values", "Handshake data of the " + side + " side", String.class, null));
		}
		// getValue is overridden to read the queue on each query, so the stored value stays null
		// and setValue has no visible effect.
		add(new ValueAttribute("queue-size", "Packets waiting to be sent", Long.class, null) {
			@Override
			public Object getValue() {
				return Long.valueOf(messageQueue.getCurrentWriteQueueSize());
			}
		});
		add(new ValueAttribute("max-queue-size", "Packets kept while the peer is not writable", Long.class, null) {
			@Override
			public Object getValue() {
				return Long.valueOf(messageQueue.getMaxQueueSize());
			}
		});
		// A snapshot, taken here, of the stats attributes keyed by name.
		Map<String, MonitorableAttribute> statsAttributes = new LinkedHashMap<String, MonitorableAttribute>();
		for (MonitorableAttribute attribute : peerStats.getMonitorableAttributes()) {
			statsAttributes.put(attribute.getName(), attribute);
		}
		monitorables.add(new SimpleMonitorable("server.peerstats:identifier=" + peerNumber, statsAttributes,
				peerStats.getOperations(), peerStats.getInvokable()));
		// Shares the live peerAttributes map, with no operations and a null invokable.
		monitorables.add(new SimpleMonitorable("server.peer:identifier=" + peerNumber, peerAttributes,
				Collections.<InvokableOperation>emptyList(), null));
	}

	/**
	 * Registers the attribute under its name and returns it with its own type, so a field can be
	 * assigned and registered in one expression.
	 */
	private <T extends MonitorableAttribute> T add(T attribute) {
		peerAttributes.put(attribute.getName(), attribute);
		return attribute;
	}

	PeerStatsMonitorableContainer getPeerStatsMonitorableContainer() {
		return peerStats;
	}

	/**
	 * Read bytes are counted by the stats container itself, whereas bytesSent is held here.
	 */
	LongMonitorableAttribute getBytesReadMonitorAttribute() {
		return peerStats.getBytesReadCount();
	}

	/**
	 * Bytes as they are written to the socket. The peer stats count them when they are queued.
	 */
	LongMonitorableAttribute getBytesSentMonitorAttribute() {
		return bytesSent;
	}

	LongMonitorableAttribute getFailedConnectionCountMonitorAttribute() {
		return failedConnectionCount;
	}

	ValueAttribute getStateMonitorAttribute() {
		return state;
	}

	ValueAttribute getLastUpdateTimeMonitorAttribute() {
		return lastUpdateTime;
	}

	ListAttribute getConfiguredAddressesMonitorAttribute() {
		return configuredAddresses;
	}

	ListAttribute getConfiguredIpAddressesMonitorAttribute() {
		return configuredIpAddresses;
	}

	ListAttribute getConfiguredPortsMonitorAttribute() {
		return configuredPorts;
	}

	ListAttribute getRecentEventsMonitorAttribute() {
		return recentEvents;
	}

	/**
	 * Formats each end as host address, colon and port; the socket must be connected, or
	 * getInetAddress returns null and this throws.
	 */
	void updateConnectionInformation(Socket socket) {
		localAddress.setValue(socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort());
		remoteAddress.setValue(socket.getInetAddress().getHostAddress() + ":" + socket.getPort());
	}

	void updateLocalPeerInfo(PeerInfo info) {
		updatePeerInfo("local", info);
	}

	void updateRemotePeerInfo(PeerInfo info) {
		updatePeerInfo("remote", info);
	}

	/**
	 * Looks up each attribute by side prefix and casts it to ValueAttribute; numeric values are
	 * boxed as Long to match the types declared in the constructor.
	 */
	private void updatePeerInfo(String side, PeerInfo info) {
		((ValueAttribute) peerAttributes.get(side + "-id")).setValue(Long.valueOf(info.getId()));
		((ValueAttribute) peerAttributes.get(side + "-name")).setValue(info.getName());
		((ValueAttribute) peerAttributes.get(side + "-label")).setValue(info.getLabel());
		((ValueAttribute) peerAttributes.get(side + "-type")).setValue(Long.valueOf(info.getType()));
		((ValueAttribute) peerAttributes.get(side + "-flags")).setValue(Long.valueOf(info.getFlags()));
		((ValueAttribute) peerAttributes.get(side + "-extra-values")).setValue(info.getExtraValsString());
	}

	/**
	 * Counts a received packet by its type, with the categoriser that counts sent ones. That reads a
	 * packet as it is sent, so it is given a short header with the type and the first body bytes,
	 * where a no-data packet carries its reason.
	 */
	void monitorReceivedPacket(byte[] body, int type) {
		// Mirrors the short packet header: bytes 2 and 3 hold the type big-endian, the length
		// stays 0, and bytes 6 to 9 take up to four body bytes. For type 0x0104 and a body AB CD,
		// head is 00 00 01 04 00 00 AB CD 00 00.
		byte[] head = new byte[10];
		head[2] = (byte) (type >> 8);
		head[3] = (byte) type;
		// Copies at most four bytes, so a shorter body leaves the rest zero and an empty body
		// copies nothing.
		System.arraycopy(body, 0, head, 6, Math.min(body.length, 4));
		receivedPacketCategoriser.categorise(head);
	}

	Set<Monitorable> getMonitorables() {
		return monitorables;
	}

	/**
	 * A read-only attribute holding one value.
	 */
	static class ValueAttribute implements MonitorableAttribute {
		private final String name;
		private final String description;
		private final Class<?> type;
		/**
		 * Volatile, so a value set by one thread is seen by monitoring reads on another.
		 */
		private volatile Object value;

		ValueAttribute(String name, String description, Class<?> type, Object value) {
			this.name = name;
			this.description = description;
			this.type = type;
			this.value = value;
		}

		void setValue(Object value) {
			this.value = value;
		}

		@Override
		public Object getValue() {
			return value;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getDescription() {
			return description;
		}

		@Override
		public String getType() {
			// Reports the class name, for example java.lang.String, or [Ljava.lang.String; for
			// list attributes.
			return type.getName();
		}

		@Override
		public boolean isReadable() {
			return true;
		}

		@Override
		public boolean isWritable() {
			// Reported as not writable; values change only through setValue or addValue.
			return false;
		}
	}

	/**
	 * A read-only attribute listing values as strings, the oldest dropped beyond a maximum (0 for
	 * none).
	 */
	static class ListAttribute extends ValueAttribute {
		/**
		 * A LinkedList, so removing the oldest entry at index 0 does not shift the rest.
		 */
		private final List<String> values = new LinkedList<String>();
		private final int maxSize;

		ListAttribute(String name, String description, int maxSize) {
			// The inherited value stays null, because getValue is overridden to return the list.
			super(name, description, String[].class, null);
			this.maxSize = maxSize;
		}

		/**
		 * Synchronized with getValue, so a reader never sees the list mid-change. With maxSize 20,
		 * adding a 21st value removes the first and leaves 20; with maxSize 0 the list grows
		 * without bound. Null is stored as the string "null".
		 */
		synchronized void addValue(Object value) {
			values.add(String.valueOf(value));
			if (maxSize > 0 && values.size() > maxSize) {
				values.remove(0);
			}
		}

		@Override
		public synchronized Object getValue() {
			// Returns a new array on each call, so callers cannot change the list through it.
			return values.toArray(new String[values.size()]);
		}
	}

	/**
	 * A Monitorable over a fixed set of attributes and operations.
	 */
	private static class SimpleMonitorable implements Monitorable {
		private final String name;
		private final Map<String, MonitorableAttribute> attributes;
		private final Collection<InvokableOperation> operations;
		private final Invokable invokable;

		SimpleMonitorable(String name, Map<String, MonitorableAttribute> attributes,
				Collection<InvokableOperation> operations, Invokable invokable) {
			this.name = name;
			// Keeps the given map itself, so later changes to it show through this Monitorable.
			this.attributes = attributes;
			this.operations = operations;
			this.invokable = invokable;
		}

		@Override
		public String getMonitorableName() {
			return name;
		}

		@Override
		public Collection<MonitorableAttribute> getMonitorableAttributes() {
			// Returns a new list on each call, in the map's order.
			return new ArrayList<MonitorableAttribute>(attributes.values());
		}

		@Override
		public MonitorableAttribute getMonitorableAttribute(String attributeName) {
			return attributes.get(attributeName);
		}

		@Override
		public Collection<InvokableOperation> getOperations() {
			return operations;
		}

		@Override
		public Invokable getInvokable() {
			return invokable;
		}
	}
}
