package com.nornemex.datasource;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.nornemex.datasource.messaging.record.RecordMessage;
import com.nornemex.datasource.subscription.BaseSubscriptionListener;
import com.nornemex.datasource.subscription.Subscription;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Two DataSources on 127.0.0.1 built from configuration strings: "publisher" listens on a free
 * port and takes requests, "subscriber" connects to it. Set up publishers and subscriptions, then
 * start both; close stops both.
 */
final class DataSourcePair implements AutoCloseable {

	static final String FIELDS = "add-field BID 22\nadd-field ASK 25\nadd-field LAST 6\n";

	final int port = freePort();
	final DataSource publisher = DataSourceFactory.createDataSource(publisherConfig(port) + FIELDS);
	final DataSource subscriber = DataSourceFactory.createDataSource(subscriberConfig(port) + FIELDS);

	static String publisherConfig(int port) {
		return "datasrc-name publisher\ndatasrc-id 1\ndatasrc-interface 127.0.0.1\ndatasrc-port " + port + "\n"
				+ "event-log /dev/null\ndatasrc-pkt-log /dev/null\n"
				+ "add-peer\nremote-id 2\nlocal-type active\nend-peer\n";
	}

	static String subscriberConfig(int port) {
		return "datasrc-name subscriber\ndatasrc-id 2\nevent-log /dev/null\ndatasrc-pkt-log /dev/null\n"
				+ "add-peer\nremote-id 1\nremote-type active\naddr 127.0.0.1\nport " + port + "\nend-peer\n";
	}

	static int freePort() {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	void start() {
		publisher.start();
		subscriber.start();
	}

	@Override
	public void close() {
		subscriber.stop();
		publisher.stop();
	}

	/**
	 * Collects the records and subject errors a subscription receives, in arrival order.
	 */
	static final class Received extends BaseSubscriptionListener {
		private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

		Received(DataSource dataSource) {
			super(dataSource.getLogger());
		}

		@Override
		public void recordUpdated(Subscription subscription, Peer peer, RecordMessage recordMessage) {
			events.add(recordMessage);
		}

		@Override
		public void subjectErrorReceived(Subscription subscription, Peer peer, SubjectErrorEvent event) {
			events.add(event);
		}

		@SuppressWarnings("unchecked")
		<T> T next() throws InterruptedException {
			Object event = events.poll(10, TimeUnit.SECONDS);
			assertNotNull(event, "nothing received");
			return (T) event;
		}
	}
}
