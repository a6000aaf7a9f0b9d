/*
 * Drives channels between a DataSourcePair's publisher and its subscribers. A subscription on a
 * subject in a listener's namespace opens a channel, which is reported to Listener. The channel
 * then carries replies from the publisher to that one peer, and messages from the subscriber back
 * to the listener, until unsubscribing closes it. Listener queues every callback, so each test
 * takes events in order with a ten second wait per event.
 */
package com.nornemex.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornemex.datasource.DataSourcePair.Received;
import com.nornemex.datasource.channel.Channel;
import com.nornemex.datasource.channel.ChannelListener;
import com.nornemex.datasource.messaging.MessageFactory;
import com.nornemex.datasource.messaging.record.GenericMessage;
import com.nornemex.datasource.messaging.record.RecordMessage;
import com.nornemex.datasource.messaging.record.RecordType1Message;
import com.nornemex.datasource.namespace.RegexNamespace;
import com.nornemex.datasource.publisher.BroadcastPublisher;
import com.nornemex.datasource.subscription.ActiveSubscription;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ChannelTest {

	/**
	 * Opens every channel except those on subjects ending "refused", and records what happens.
	 */
	static final class Listener implements ChannelListener {
		/**
		 * Each entry is an array whose first element names the callback and whose later elements
		 * are its arguments, so next can check the name and tests can index the rest.
		 */
		final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

		@Override
		public boolean onChannelOpen(Channel channel) {
			events.add(new Object[] { "open", channel });
			// Returning false refuses the channel; the test expects the refused subscription to
			// receive SubjectError.NotFound.
			return !channel.getSubject().endsWith("refused");
		}

		@Override
		public void onMessageReceived(Channel channel, RecordMessage message) {
			events.add(new Object[] { "message", channel, message });
		}

		@Override
		public void onChannelClose(Channel channel) {
			events.add(new Object[] { "close", channel });
		}

		Object[] next(String event) throws InterruptedException {
			// poll returns null after ten seconds without an event, and the assertion then fails
			// by comparing the expected name with null rather than throwing a NullPointerException
			// on next[0].
			Object[] next = events.poll(10, TimeUnit.SECONDS);
			assertEquals(event, next == null ? null : next[0]);
			return next;
		}
	}

	@Test
	void aRequestOpensAChannelThatCarriesMessagesBothWaysUntilTheDiscardClosesIt() throws Exception {
		try (DataSourcePair pair = new DataSourcePair(true)) {
			Listener listener = new Listener();
			// The listener and the subscription are both set up before start, the order
			// DataSourcePair asks for.
			pair.publisher.addChannelListener(new RegexNamespace("/CH/.*"), listener);
			Received received = new Received();
			Received secondReceived = new Received();
			Received refused = new Received();
			ActiveSubscription subscription = pair.subscriber.createActiveSubscription("/CH/A", received);
			pair.start();

			Channel channel = (Channel) listener.next("open")[1];
			assertEquals("/CH/A", channel.getSubject());
			// peerOf maps the subscriber to the publisher's first peer, so the channel belongs to
			// the peer that asked.
			assertSame(pair.peerOf(pair.subscriber), channel.getPeer());
			// The first thing the subscriber receives on the channel is an image.
			assertTrue(received.<RecordType1Message>next("recordUpdated").isImage());
			// Subscribing from the second peer after start opens a separate channel on the same
			// subject.
			pair.second.createActiveSubscription("/CH/A", secondReceived);
			Channel secondChannel = (Channel) listener.next("open")[1];
			assertSame(pair.peerOf(pair.second), secondChannel.getPeer());
			secondReceived.next("recordUpdated");

			assertSentBack(pair.subscriber, listener, channel, false);

			// Each channel sends a different ASK value; the two assertions below show that each
			// reply reaches only the subscriber whose peer owns that channel.
			for (Channel each : new Channel[] { channel, secondChannel }) {
				RecordType1Message reply = each.createRecordMessage("/CH/A");
				reply.setField("ASK", each == channel ? "first" : "second");
				each.sendRecordMessage(reply);
			}
			assertEquals("first", received.<RecordMessage>next("recordUpdated").getField("ASK"));
			assertEquals("second", secondReceived.<RecordMessage>next("recordUpdated").getField("ASK"));

			pair.subscriber.createActiveSubscription("/CH/refused", refused);
			listener.next("open");
			// The open event still fires for the refused subject, and the refusal reaches the
			// subscriber as NotFound.
			assertEquals(SubjectError.NotFound, refused.<SubjectErrorEvent>next("subjectErrorReceived").getError());

			subscription.unsubscribe();
			// Unsubscribing the first subscription closes its channel, the same instance that was
			// opened above.
			assertSame(channel, listener.next("close")[1]);
		}
	}

	@Test
	void aGenericChannelOpensWithAGenericImageAndTakesGenericMessages() throws Exception {
		try (DataSourcePair pair = new DataSourcePair()) {
			Listener listener = new Listener();
			// A generic listener opens channels whose image arrives through genericMessageUpdated
			// rather than recordUpdated.
			pair.publisher.addGenericChannelListener(new RegexNamespace("/GEN/.*"), listener);
			Received received = new Received();
			pair.subscriber.createActiveSubscription("/GEN/A", received);
			pair.start();

			Channel channel = (Channel) listener.next("open")[1];
			assertTrue(received.<GenericMessage>next("genericMessageUpdated").isImage());
			assertSentBack(pair.subscriber, listener, channel, true);
		}
	}

	/**
	 * The subscriber sends a message on the channel's subject, which must reach the listener.
	 */
	private static void assertSentBack(DataSource subscriber, Listener listener, Channel channel, boolean generic)
			throws InterruptedException {
		// The subscriber publishes on the channel's subject through a broadcast publisher that
		// covers every subject.
		BroadcastPublisher contributor = subscriber.createBroadcastPublisher(new RegexNamespace(".*"));
		MessageFactory factory = contributor.getMessageFactory();
		RecordMessage sent = generic ? factory.createGenericMessage(channel.getSubject())
				: factory.createRecordType1Message(channel.getSubject());
		sent.setField("BID", "7");
		contributor.publishToSubscribedPeers(sent);
		Object[] message = listener.next("message");
		assertSame(channel, message[1]);
		// The two are compared by toString because the listener gets a different instance from the
		// one sent.
		assertEquals(sent.toString(), message[2].toString());
	}
}
