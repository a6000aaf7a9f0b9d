/*
 * Exercises a DataSource end to end through DataSourcePair. An active publisher answers requests
 * with images and updates and learns of discards. Connection listeners see peer status change as
 * either side starts, stops or sets its status. The last test checks the values, fields, options,
 * JMX bean and latency chain fields that a DataSource reads from its configuration string.
 */
package com.nornemex.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornemex.datasource.DataSourcePair.Received;
import com.nornemex.datasource.messaging.MessageFactory;
import com.nornemex.datasource.messaging.record.RecordMessage;
import com.nornemex.datasource.messaging.record.RecordType1Message;
import com.nornemex.datasource.namespace.RegexNamespace;
import com.nornemex.datasource.publisher.ActivePublisher;
import com.nornemex.datasource.publisher.DataProvider;
import com.nornemex.datasource.publisher.DiscardEvent;
import com.nornemex.datasource.publisher.RequestEvent;
import com.nornemex.datasource.subscription.ActiveSubscription;
import com.nornemex.legacydatasrc.LegacyPair;

import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class DataSourceTest {

	/**
	 * Answers each request with an image holding the subject's last letter as BID.
	 */
	static final class Provider implements DataProvider {
		/**
		 * Holds the subjects of discards, in order, for the test thread to poll.
		 */
		final BlockingQueue<String> discards = new LinkedBlockingQueue<>();
		/**
		 * Set from the result of createActivePublisher before start, so it is in place when
		 * onRequest needs it.
		 */
		ActivePublisher publisher;

		@Override
		public void onRequest(RequestEvent event) {
			RecordType1Message image = publisher.getMessageFactory().createRecordType1Message(event.getSubject());
			// substring(3) drops the two-level prefix: /T/A gives A, and /M/C gives C.
			image.setField("BID", event.getSubject().substring(3));
			// The image answers the request, and the subscriber receives it with isImage true.
			publisher.publishInitialMessage(image);
		}

		@Override
		public void onDiscard(DiscardEvent event) {
			discards.add(event.getSubject());
		}
	}

	@Test
	void activePublisherServesSubscriptionsUntilTheLastUnsubscribe() throws Exception {
		try (DataSourcePair pair = new DataSourcePair()) {
			Provider provider = new Provider();
			provider.publisher = pair.publisher.createActivePublisher(new RegexNamespace("/T/.*"), provider);
			Received a = new Received();
			Received b = new Received();
			Received unclaimed = new Received();
			ActiveSubscription subscriptionA = pair.subscriber.createActiveSubscription("/T/A", a);
			pair.subscriber.createActiveSubscription("/T/B", b);
			// /U/X is outside the publisher's /T/.* namespace, so nothing claims it.
			pair.subscriber.createActiveSubscription("/U/X", unclaimed);
			pair.start();

			// Each subscription first gets its image, then the update published after that image.
			for (Received received : new Received[] { a, b }) {
				RecordMessage image = received.next();
				assertTrue(image.isImage());
				assertEquals(image.getSubject().substring(3), image.getField("BID"));

				RecordType1Message update = provider.publisher.getMessageFactory().createRecordType1Message(image.getSubject());
				update.setField("LAST", "1.5");
				// Sent to the subscribed peers, it arrives as a non-image update carrying LAST.
				provider.publisher.publishToSubscribedPeers(update);
				RecordMessage updated = received.next();
				assertFalse(updated.isImage());
				assertEquals("1.5", updated.getField("LAST"));
			}
			// The unclaimed subject gets a NotFound subject error.
			assertEquals(SubjectError.NotFound, unclaimed.<SubjectErrorEvent>next().getError());

			subscriptionA.unsubscribe();
			// Only subscription A is dropped, so only /T/A is discarded while B stays served.
			assertEquals("/T/A", provider.discards.poll(10, TimeUnit.SECONDS));
		}
	}

	@Test
	void connectionListenerSeesThePeerComeUpAndGoDown() throws Exception {
		try (DataSourcePair pair = new DataSourcePair()) {
			BlockingQueue<PeerStatusEvent> events = new LinkedBlockingQueue<>();
			// Added before either side starts, so the first event is the peer coming UP.
			pair.subscriber.addConnectionListener(events::add);
			pair.subscriber.start();
			pair.publisher.start();

			PeerStatusEvent up = events.poll(10, TimeUnit.SECONDS);
			assertEquals(PeerStatus.UP, up.getPeerStatus());
			assertEquals(PeerStatus.UP, up.getPeer().getPeerStatus());
			// The subscriber's single peer is the same object the event carries.
			assertEquals(Set.of(up.getPeer()), pair.subscriber.getPeers());

			pair.publisher.stop();
			// Stopping the publisher shows on the subscriber's side as its peer going DOWN.
			assertEquals(PeerStatus.DOWN, events.poll(10, TimeUnit.SECONDS).getPeerStatus());
		}
	}

	@Test
	void statusDownAndUpOfTheDataSourceOrOfOnePeerChangeThePeerStatusOnTheOtherSide() throws Exception {
		try (DataSourcePair pair = new DataSourcePair()) {
			pair.start();
			BlockingQueue<PeerStatus> events = new LinkedBlockingQueue<>();
			// Added after start, so the queue sees only the four changes below, each recorded as
			// the peer's status at the time the event fires.
			pair.subscriber.addConnectionListener(event -> events.add(event.getPeer().getPeerStatus()));
			Peer peer = pair.peerOf(pair.subscriber);
			// First the publisher as a whole, then only its peer for the subscriber, each set down
			// and then up.
			Runnable[] changes = { pair.publisher::setStatusDown, pair.publisher::setStatusUp, peer::setStatusDown, peer::setStatusUp };
			for (int i = 0; i < changes.length; i++) {
				changes[i].run();
				// Even steps set down and odd steps set up: i of 0 and 2 expect DOWN, and i of 1
				// and 3 expect UP.
				assertEquals(i % 2 == 0 ? PeerStatus.DOWN : PeerStatus.UP, events.poll(10, TimeUnit.SECONDS));
			}
		}
	}

	@Test
	void configurationFieldsCommandOptionsJmxAndLatencyFieldsAreReadFromTheConfiguration() throws Exception {
		// No peers are configured; the rmi registry and client ports are taken free, and the LTY
		// fields give the latency chain its field numbers.
		DataSource dataSource = DataSourceFactory.createDataSource("event-log /dev/null\ndatasrc-pkt-log /dev/null\n"
				+ "application-name conf\nrmi-registry-port " + LegacyPair.freePort() + "\nrmi-client-port "
				+ LegacyPair.freePort() + "\nmy-int 42\nmy-double 1.5\nmy-flag true\nmy-text hello\n" + DataSourcePair.FIELDS
				+ "add-field LTY_INIT_TS 1001\nadd-field LTY_LIST_TS 1002\nadd-field LTY_LIST_EVENT 1003\n");
		try {
			DataSourceConfiguration configuration = dataSource.getConfiguration();
			// Each pair is a present key with a dummy default, then the absent key none, whose
			// default comes back.
			assertEquals(List.of(42, 7), List.of(configuration.getIntValue("my-int", 0), configuration.getIntValue("none", 7)));
			assertEquals(List.of(1.5, 2.5), List.of(configuration.getDoubleValue("my-double", 0), configuration.getDoubleValue("none", 2.5)));
			assertEquals(List.of(true, true), List.of(configuration.getBooleanValue("my-flag", false), configuration.getBooleanValue("none", true)));
			assertEquals(List.of("hello", "dflt"), List.of(configuration.getStringValue("my-text", ""), configuration.getStringValue("none", "dflt")));
			assertEquals("BID", dataSource.getFieldManager().getFieldByNumber(22).getName());
			assertNull(dataSource.getFieldManager().getFieldByName("NONE"));
			// No command line was given, so the default comes back.
			assertEquals("dflt", dataSource.getCommandOption("dflt", "n"));
			// The bean name starts with the application-name conf.
			assertTrue(dataSource.getMBeanServer().isRegistered(new ObjectName("conf.server.peerstats:identifier=global")));

			MessageFactory factory = dataSource.createBroadcastPublisher(new RegexNamespace(".*")).getMessageFactory();
			for (RecordMessage message : List.of(factory.createRecordType1Message("/L"), factory.createGenericMessage("/L"))) {
				// Worked example: a start of 1000 with points at 1250 and 1300 gives LTY_LIST_TS
				// 250,300, the offsets from the start. LTY_LIST_EVENT becomes conf_in,conf_out,
				// each point name prefixed with the app name and an underscore.
				message.setInitialLatencyChainTime(1000);
				message.addLatencyChainPoint("in", 1250);
				message.addLatencyChainPoint("out", 1300);
				String chain = configuration.getAppName();
				assertEquals(List.of("1000", "250,300", chain + "_in," + chain + "_out"), List.of(message.getField("LTY_INIT_TS"),
						message.getField("LTY_LIST_TS"), message.getField("LTY_LIST_EVENT")));
			}
		} finally {
			// stop runs even when an assertion fails.
			dataSource.stop();
		}
	}
}
