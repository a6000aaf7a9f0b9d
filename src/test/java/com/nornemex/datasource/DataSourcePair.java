/*
 * Test fixture that builds a publisher and one or two subscribers from configuration strings. It
 * starts them and waits until every peer on every side reports UP; close stops them all. Received
 * queues each SubscriptionListener callback as a Call, so a test can take the calls in order, with
 * a ten second limit per item, and check which callback delivered each one.
 */
package com.nornemex.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.nornemex.datasource.messaging.container.ContainerMessage;
import com.nornemex.datasource.messaging.news.NewsMessage;
import com.nornemex.datasource.messaging.page.PageMessage;
import com.nornemex.datasource.messaging.permission.PermissionMessage;
import com.nornemex.datasource.messaging.record.GenericMessage;
import com.nornemex.datasource.messaging.record.RecordMessage;
import com.nornemex.datasource.messaging.record.RecordType2Message;
import com.nornemex.datasource.messaging.record.RecordType3Message;
import com.nornemex.datasource.messaging.story.StoryMessage;
import com.nornemex.datasource.subscription.Subscription;
import com.nornemex.datasource.subscription.SubscriptionListener;
import com.nornemex.legacydatasrc.LegacyPair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * DataSources on 127.0.0.1 built from configuration strings: "publisher" listens on a free port
 * and takes requests, "subscriber" (and, when asked for, "second") connects to it. Neither
 * subscriber names its peer's type: it learns it from the handshake. Set up publishers and
 * subscriptions, then start; close stops them all.
 */
final class DataSourcePair implements AutoCloseable {

	/**
	 * Newline-terminated add-field lines, each a name then a number: BID is 22, ASK 25, LAST 6.
	 * They are appended to every configuration so all sides agree on field numbers.
	 */
	static final String FIELDS = "add-field BID 22\nadd-field ASK 25\nadd-field LAST 6\n";

	final DataSource publisher;
	final DataSource subscriber;
	/** A second subscribing peer, or null. */
	final DataSource second;

	DataSourcePair() throws Exception {
		this(false);
	}

	/**
	 * The port is picked before any DataSource exists, so the configurations of the publisher and
	 * the subscribers can all name it.
	 */
	DataSourcePair(boolean withSecondSubscriber) throws Exception {
		int port = LegacyPair.freePort();
		// With a second subscriber the publisher also accepts peer id 3; FIELDS goes last, after
		// the peer blocks.
		publisher = DataSourceFactory.createDataSource(publisherConfig(port)
				+ (withSecondSubscriber ? acceptedPeer(3) : "") + FIELDS);
		subscriber = DataSourceFactory.createDataSource(subscriberConfig("subscriber", 2, port) + FIELDS);
		second = withSecondSubscriber
				? DataSourceFactory.createDataSource(subscriberConfig("second", 3, port) + FIELDS) : null;
	}

	static String publisherConfig(int port) {
		return "datasrc-name publisher\ndatasrc-id 1\ndatasrc-interface 127.0.0.1\ndatasrc-port " + port + "\n"
				+ "event-log /dev/null\ndatasrc-pkt-log /dev/null\n" + acceptedPeer(2);
	}

	/**
	 * A peer block that gives only the remote-id and local-type active, with no addr or port,
	 * unlike the block in subscriberConfig.
	 */
	private static String acceptedPeer(int id) {
		return "add-peer\nremote-id " + id + "\nlocal-type active\nend-peer\n";
	}

	/**
	 * The subscriber's only peer has remote-id 1, the publisher's datasrc-id, at the publisher's
	 * address and port; the callers pass id 2 or 3, the ids the publisher's acceptedPeer entries
	 * name.
	 */
	private static String subscriberConfig(String name, int id, int port) {
		return "datasrc-name " + name + "\ndatasrc-id " + id + "\nevent-log /dev/null\ndatasrc-pkt-log /dev/null\n"
				+ "add-peer\nremote-id 1\naddr 127.0.0.1\nport " + port + "\nend-peer\n";
	}

	/**
	 * Builds a fresh list on each call, with the publisher first; start and close both walk it in
	 * that order.
	 */
	private List<DataSource> all() {
		List<DataSource> all = new ArrayList<>(List.of(publisher, subscriber));
		if (second != null) {
			all.add(second);
		}
		return all;
	}

	/**
	 * Starts every DataSource and waits until each sees all its peers up.
	 */
	void start() throws Exception {
		all().forEach(DataSource::start);
		// waitUntil is given allUp as the condition and the message to fail with if the peers
		// never come up.
		LegacyPair.waitUntil("peers not up", this::allUp);
	}

	private boolean allUp() {
		// Flattens every peer of every DataSource into one stream; allMatch on an empty stream is
		// true, so a DataSource with no peers does not hold start up.
		return all().stream().flatMap(dataSource -> dataSource.getPeers().stream())
				.allMatch(peer -> peer.getPeerStatus() == PeerStatus.UP);
	}

	/**
	 * The publisher's peer for the given subscriber.
	 */
	Peer peerOf(DataSource dataSource) {
		// Relies on getPeersInOrder listing peers in configuration order, where acceptedPeer(2)
		// comes before acceptedPeer(3). Any argument other than subscriber maps to index 1, which
		// exists only when second was created.
		return publisher.getPeersInOrder().get(dataSource == subscriber ? 0 : 1);
	}

	@Override
	public void close() {
		all().forEach(DataSource::stop);
	}

	/**
	 * A listener callback and what it was given.
	 */
	record Call(String method, Object value) {
	}

	/**
	 * Records every callback a subscription receives, in arrival order.
	 */
	static final class Received implements SubscriptionListener {
		/**
		 * A thread-safe queue, so the callbacks and the polling test thread can share it.
		 */
		private final BlockingQueue<Call> calls = new LinkedBlockingQueue<>();

		private void add(String method, Object value) {
			calls.add(new Call(method, value));
		}

		@Override
		public void recordUpdated(Subscription subscription, Peer peer, RecordMessage message) {
			add("recordUpdated", message);
		}

		@Override
		public void recordType2Updated(Subscription subscription, Peer peer, RecordType2Message message) {
			add("recordType2Updated", message);
		}

		@Override
		public void recordType3Updated(Subscription subscription, Peer peer, RecordType3Message message) {
			add("recordType3Updated", message);
		}

		@Override
		public void genericMessageUpdated(Subscription subscription, Peer peer, GenericMessage message) {
			add("genericMessageUpdated", message);
		}

		@Override
		public void permissionUpdated(Subscription subscription, Peer peer, PermissionMessage message) {
			add("permissionUpdated", message);
		}

		@Override
		public void newsUpdated(Subscription subscription, Peer peer, NewsMessage message) {
			add("newsUpdated", message);
		}

		@Override
		public void storyUpdated(Subscription subscription, Peer peer, StoryMessage message) {
			add("storyUpdated", message);
		}

		@Override
		public void containerUpdated(Subscription subscription, Peer peer, ContainerMessage message) {
			add("containerUpdated", message);
		}

		@Override
		public void pageUpdated(Subscription subscription, Peer peer, PageMessage message) {
			add("pageUpdated", message);
		}

		@Override
		public void subjectErrorReceived(Subscription subscription, Peer peer, SubjectErrorEvent event) {
			add("subjectErrorReceived", event);
		}

		@Override
		public void subjectStatusReceived(Subscription subscription, Peer peer, SubjectStatusEvent event) {
			add("subjectStatusReceived", event);
		}

		private Call poll() throws InterruptedException {
			// Waits up to ten seconds; a null result means nothing arrived and fails the test.
			Call call = calls.poll(10, TimeUnit.SECONDS);
			assertNotNull(call, "nothing received");
			return call;
		}

		@SuppressWarnings("unchecked")
		<T> T next() throws InterruptedException {
			// Takes the next value whatever callback brought it; the unchecked cast fails with a
			// ClassCastException at the caller if T is wrong.
			return (T) poll().value();
		}

		/**
		 * The next thing received, which must have come through the named callback.
		 */
		@SuppressWarnings("unchecked")
		<T> T next(String method) throws InterruptedException {
			Call call = poll();
			// The failure message is built only on a mismatch and shows what arrived instead.
			assertEquals(method, call.method(), () -> "received " + call.value());
			return (T) call.value();
		}
	}
}
