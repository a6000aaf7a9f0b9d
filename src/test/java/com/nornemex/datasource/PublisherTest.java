/*
 * Checks two publisher kinds against a DataSourcePair with two subscribers. A compatibility
 * publisher's provider hears each peer's request and discard separately. A broadcast publisher's
 * messages reach the broadcast subscriptions whose namespace matches, either on all subscribed
 * peers or on one chosen peer.
 */
package com.nornemex.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nornemex.datasource.DataSourcePair.Received;
import com.nornemex.datasource.messaging.record.RecordMessage;
import com.nornemex.datasource.messaging.record.RecordType1Message;
import com.nornemex.datasource.namespace.RegexNamespace;
import com.nornemex.datasource.publisher.BroadcastPublisher;
import com.nornemex.datasource.publisher.DataProvider;
import com.nornemex.datasource.publisher.DiscardEvent;
import com.nornemex.datasource.publisher.RequestEvent;
import com.nornemex.datasource.subscription.ActiveSubscription;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class PublisherTest {

	@Test
	void compatibilityPublisherPassesOnEveryRequestAndDiscardOfEveryPeer() throws Exception {
		try (DataSourcePair pair = new DataSourcePair(true)) {
			BlockingQueue<String> events = new LinkedBlockingQueue<>();
			pair.publisher.createCompatibilityPublisher(new RegexNamespace("/T/.*"), new DataProvider() {
				@Override
				public void onRequest(RequestEvent event) {
					// Peer names are the subscribers' datasrc-name values, subscriber and second.
					events.add("request " + event.getSubject() + " " + event.getPeer().getName());
				}

				@Override
				public void onDiscard(DiscardEvent event) {
					events.add("discard " + event.getSubject() + " " + event.getPeer().getName());
				}
			});
			ActiveSubscription first = pair.subscriber.createActiveSubscription("/T/A", new Received());
			ActiveSubscription second = pair.second.createActiveSubscription("/T/A", new Received());
			pair.start();

			// Compared as sets, since the two peers' requests may arrive in either order.
			assertEquals(Set.of("request /T/A subscriber", "request /T/A second"), Set.of(next(events), next(events)));
			first.unsubscribe();
			// The first unsubscribe is passed on even though the second peer still subscribes to
			// /T/A.
			assertEquals("discard /T/A subscriber", next(events));
			second.unsubscribe();
			assertEquals("discard /T/A second", next(events));
		}
	}

	private static String next(BlockingQueue<String> events) throws InterruptedException {
		// Returns null after ten seconds, which then fails the equality check.
		return events.poll(10, TimeUnit.SECONDS);
	}

	@Test
	void broadcastPublisherReachesMatchingBroadcastSubscriptionsOfAllPeersOrOfOne() throws Exception {
		try (DataSourcePair pair = new DataSourcePair(true)) {
			BroadcastPublisher publisher = pair.publisher.createBroadcastPublisher(new RegexNamespace("/.*"));
			Received matching = new Received();
			Received otherNamespace = new Received();
			Received secondMatching = new Received();
			pair.subscriber.createBroadcastSubscription(new RegexNamespace("/B/.*"), matching);
			pair.subscriber.createBroadcastSubscription(new RegexNamespace("/C/.*"), otherNamespace);
			pair.second.createBroadcastSubscription(new RegexNamespace("/B/.*"), secondMatching);
			pair.start();

			publisher.publishToSubscribedPeers(record(publisher, "/B/all"));
			// Sent only to the publisher's peer for second.
			publisher.publishToPeer(pair.peerOf(pair.second), record(publisher, "/B/second"));
			publisher.publishToSubscribedPeers(record(publisher, "/C/all"));

			assertEquals("/B/all", matching.<RecordMessage>next("recordUpdated").getSubject());
			// otherNamespace subscribes to /C/.*, so /C/all is its first message.
			assertEquals("/C/all", otherNamespace.<RecordMessage>next("recordUpdated").getSubject());
			// second gets both the message for all peers and the one sent to it alone, in that
			// order.
			for (String subject : new String[] { "/B/all", "/B/second" }) {
				RecordMessage received = secondMatching.next("recordUpdated");
				assertEquals(subject, received.getSubject());
				assertEquals("1.5", received.getField("BID"));
			}
			publisher.publishToSubscribedPeers(record(publisher, "/B/end"));
			// /B/end arriving as matching's next message shows that /B/second never reached it.
			assertEquals("/B/end", matching.<RecordMessage>next().getSubject());
		}
	}

	/**
	 * Every record carries BID 1.5, which is checked on what second receives.
	 */
	private static RecordType1Message record(BroadcastPublisher publisher, String subject) {
		RecordType1Message message = publisher.getMessageFactory().createRecordType1Message(subject);
		message.setField("BID", "1.5");
		return message;
	}
}
