/*
 * Publishes every message kind from an active publisher to one subscriber on /M/A, and checks that
 * each reaches the callback named for it with the same content. It then covers a wrapper, subject
 * status and error events, and a mapping message. A second subscription on /M/C shows the mapping:
 * after it, /M/C delivers what Provider produces for /M/B.
 */
package com.nornemex.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nornemex.datasource.DataSourcePair.Received;
import com.nornemex.datasource.DataSourceTest.Provider;
import com.nornemex.datasource.messaging.Message;
import com.nornemex.datasource.messaging.MessageFactory;
import com.nornemex.datasource.messaging.container.ContainerMessage;
import com.nornemex.datasource.messaging.news.NewsMessage;
import com.nornemex.datasource.messaging.record.GenericMessage;
import com.nornemex.datasource.messaging.record.RecordMessage;
import com.nornemex.datasource.messaging.record.WrapperMessage;
import com.nornemex.datasource.namespace.RegexNamespace;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MessageDeliveryTest {

	@Test
	void eachMessageKindReachesTheSubscribersCallbackForItWithItsContent() throws Exception {
		try (DataSourcePair pair = new DataSourcePair()) {
			Provider provider = new Provider();
			// Provider answers each request with an image whose BID is the subject's last letter.
			provider.publisher = pair.publisher.createActivePublisher(new RegexNamespace("/M/.*"), provider);
			Received received = new Received();
			Received mapped = new Received();
			pair.subscriber.createActiveSubscription("/M/A", received);
			pair.subscriber.createActiveSubscription("/M/C", mapped);
			pair.start();
			// Drains the /M/A image so the messages below come next in the queue.
			received.next("recordUpdated");
			assertEquals("C", mapped.<RecordMessage>next("recordUpdated").getField("BID"));

			MessageFactory factory = provider.publisher.getMessageFactory();
			// LinkedHashMap keeps insertion order, so the messages are published and checked in
			// the order they were put.
			Map<Message, String> sent = new LinkedHashMap<>();
			sent.put(record(factory.createRecordType1Message("/M/A"), "BID"), "recordUpdated");
			sent.put(record(factory.createRecordType2Message("/M/A", "BID", "2"), "ASK"), "recordType2Updated");
			sent.put(record(factory.createRecordType3Message("/M/A"), "LAST"), "recordType3Updated");
			// A generic message takes a field name that is not in FIELDS.
			sent.put(record(factory.createGenericMessage("/M/A"), "free name"), "genericMessageUpdated");
			sent.put(record(factory.createPermissionMessage("/M/A", "KEY"), "ASK"), "permissionUpdated");
			NewsMessage news = factory.createNewsMessage("/M/A", "headline", "story 1", "20260101 10:00");
			news.setPermission("NEWS");
			news.setField("custom", "x");
			sent.put(news, "newsUpdated");
			sent.put(factory.createPageMessage("/M/A", 80, 25), "pageUpdated");
			sent.put(factory.createStoryMessage("/M/A", "story text"), "storyUpdated");
			ContainerMessage container = factory.createContainerMessage("/M/A");
			container.addElement("/a");
			container.insertElement("/b", 3);
			container.removeElement("/c");
			container.removeElementsWithPrefix("/d");
			sent.put(container, "containerUpdated");
			for (Map.Entry<Message, String> entry : sent.entrySet()) {
				provider.publisher.publishToSubscribedPeers(entry.getKey());
				// next fails if the message arrived through any callback other than the one mapped
				// to it.
				Message got = received.next(entry.getValue());
				assertEquals(content(entry.getKey()), content(got));
			}

			WrapperMessage wrapper = factory.createWrapperMessage("/M/A");
			List<Message> wrapped = List.of(record(factory.createRecordType1Message("/M/A"), "BID"),
					record(factory.createRecordType1Message("/M/A"), "ASK"));
			wrapped.forEach(wrapper::addMessage);
			provider.publisher.publishToSubscribedPeers(wrapper);
			// The wrapper is unpacked on arrival: each inner message comes through recordUpdated
			// on its own, in the order it was added.
			for (Message message : wrapped) {
				assertEquals(message.toString(), received.next("recordUpdated").toString());
			}

			SubjectStatusEvent status = factory.createSubjectStatusEvent("/M/A", SubjectStatus.Stale, "late");
			provider.publisher.publishSubjectStatusEvent(status);
			assertEquals(status.toString(), received.next("subjectStatusReceived").toString());
			SubjectErrorEvent error = factory.createSubjectErrorEvent("/M/A", SubjectError.Unavailable,
					SubjectError.Flags.NodataIgnoreReqTimeout);
			provider.publisher.publishSubjectErrorEvent(error);
			assertEquals(error.toString(), received.next("subjectErrorReceived").toString());

			provider.publisher.publishMappingMessage(factory.createMappingMessage("/M/C", "/M/B"));
			RecordMessage throughMapping = mapped.next("recordUpdated");
			// The subject stays /M/C while BID is B, the value Provider puts in an image of /M/B.
			assertEquals("/M/C B", throughMapping.getSubject() + " " + throughMapping.getField("BID"));
		}
	}

	/**
	 * Sets the field to its own name plus " value", so BID becomes "BID value", and returns the
	 * message for chaining.
	 */
	private static RecordMessage record(RecordMessage message, String field) {
		message.setField(field, field + " value");
		return message;
	}

	private static String content(Message message) {
		if (message instanceof ContainerMessage container) {
			// A container's content is its list of operations.
			return container.getOperations().toString();
		}
		// For news the permission is appended, so it is compared too.
		return message instanceof NewsMessage news ? news + news.getPermission() : message.toString();
	}
}
