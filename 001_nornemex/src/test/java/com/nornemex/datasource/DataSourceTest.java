package com.nornemex.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornemex.datasource.DataSourcePair.Received;
import com.nornemex.datasource.messaging.record.RecordMessage;
import com.nornemex.datasource.messaging.record.RecordType1Message;
import com.nornemex.datasource.namespace.RegexNamespace;
import com.nornemex.datasource.publisher.ActivePublisher;
import com.nornemex.datasource.publisher.DataProvider;
import com.nornemex.datasource.publisher.DiscardEvent;
import com.nornemex.datasource.publisher.RequestEvent;
import com.nornemex.datasource.subscription.ActiveSubscription;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DataSourceTest {

	/**
	 * Answers each request with an image holding the subject's last letter as BID.
	 */
	static final class Provider implements DataProvider {
		final BlockingQueue<String> discards = new LinkedBlockingQueue<>();
		ActivePublisher publisher;

		@Override
		public void onRequest(RequestEvent event) {
			RecordType1Message image = publisher.getMessageFactory().createRecordType1Message(event.getSubject());
			image.setField("BID", event.getSubject().substring(3));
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
			pair.subscriber.createActiveSubscription("/U/X", unclaimed);
			pair.start();

			for (Received received : new Received[] { a, b }) {
				RecordMessage image = received.next();
				assertTrue(image.isImage());
				assertEquals(image.getSubject().substring(3), image.getField("BID"));

				RecordType1Message update = provider.publisher.getMessageFactory().createRecordType1Message(image.getSubject());
				update.setField("LAST", "1.5");
				provider.publisher.publishToSubscribedPeers(update);
				RecordMessage updated = received.next();
				assertFalse(updated.isImage());
				assertEquals("1.5", updated.getField("LAST"));
			}
			assertEquals(SubjectError.NotFound, unclaimed.<SubjectErrorEvent>next().getError());

			subscriptionA.unsubscribe();
			assertEquals("/T/A", provider.discards.poll(10, TimeUnit.SECONDS));
		}
	}

	@Test
	void connectionListenerSeesThePeerComeUpAndGoDown() throws Exception {
		try (DataSourcePair pair = new DataSourcePair()) {
			BlockingQueue<PeerStatusEvent> events = new LinkedBlockingQueue<>();
			pair.subscriber.addConnectionListener(events::add);
			pair.subscriber.start();
			pair.publisher.start();

			PeerStatusEvent up = events.poll(10, TimeUnit.SECONDS);
			assertEquals(PeerStatus.UP, up.getPeerStatus());
			assertEquals(PeerStatus.UP, up.getPeer().getPeerStatus());
			assertEquals(Set.of(up.getPeer()), pair.subscriber.getPeers());

			pair.publisher.stop();
			assertEquals(PeerStatus.DOWN, events.poll(10, TimeUnit.SECONDS).getPeerStatus());
		}
	}
}
