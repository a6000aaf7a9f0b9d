/*
 * Runs a publisher and a subscriber in one process and coordinates them with two latches. The
 * provider learns which subjects are wanted from its request and discard callbacks and keeps them
 * in a concurrent set, which publishUpdates walks later. The listener counts down one latch for
 * each image and another for each update. Main waits on the image latch before asking the provider
 * to publish updates, then waits on the update latch before stopping both sources. The provider's
 * publisher must be assigned before the sources start, because onRequest uses it to build and send
 * each image.
 */
package com.nornemex.example;

import com.nornemex.datasource.DataSource;
import com.nornemex.datasource.DataSourceFactory;
import com.nornemex.datasource.Peer;
import com.nornemex.datasource.namespace.RegexNamespace;
import com.nornemex.datasource.publisher.ActivePublisher;
import com.nornemex.datasource.publisher.DataProvider;
import com.nornemex.datasource.publisher.DiscardEvent;
import com.nornemex.datasource.publisher.RequestEvent;
import com.nornemex.datasource.messaging.Field;
import com.nornemex.datasource.messaging.record.RecordMessage;
import com.nornemex.datasource.messaging.record.RecordType1Message;
import com.nornemex.datasource.subscription.BaseSubscriptionListener;
import com.nornemex.datasource.subscription.Subscription;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts two DataSources on 127.0.0.1 from the config files in the given directory (default
 * "examples"). The first publishes /EXAMPLE/... records with an ActivePublisher, the second
 * subscribes to two of them and prints each record it receives: an image, then an update.
 */
public class ActivePublisherExample
{
	/**
	 * Each subject is subscribed once, so this length also sets how many images and updates the
	 * latches wait for. Both subjects match the /EXAMPLE/.* namespace the publisher is created
	 * for.
	 */
	private static final String[] SUBJECTS = { "/EXAMPLE/EURUSD", "/EXAMPLE/GBPUSD" };

	public static void main(String[] args) throws InterruptedException
	{
		// The directory must hold publisher.conf, subscriber.conf and fields.conf, and both
		// sources read the same fields file.
		String dir = args.length > 0 ? args[0] : "examples";
		DataSource publishingSource = DataSourceFactory.createDataSource(
				new String[] { "-f", dir + "/publisher.conf", "-e", dir + "/fields.conf", "-n", "publisher" });
		DataSource subscribingSource = DataSourceFactory.createDataSource(
				new String[] { "-f", dir + "/subscriber.conf", "-e", dir + "/fields.conf", "-n", "subscriber" });

		PriceProvider provider = new PriceProvider();
		// The field is set after creation because createActivePublisher takes the provider itself
		// as an argument. It is set before start, so onRequest never finds it null.
		provider.publisher = publishingSource.createActivePublisher(new RegexNamespace("/EXAMPLE/.*"), provider);

		// With two subjects both counts are 2: both images must arrive before updates are sent,
		// and both updates before the sources stop.
		CountDownLatch images = new CountDownLatch(SUBJECTS.length);
		CountDownLatch updates = new CountDownLatch(SUBJECTS.length);
		PrintingListener listener = new PrintingListener(subscribingSource, images, updates);
		for (String subject : SUBJECTS)
		{
			subscribingSource.createActiveSubscription(subject, listener);
		}
		publishingSource.start();
		subscribingSource.start();

		// If both images do not arrive within ten seconds, no updates are sent and the sources are
		// simply stopped. The result of the second await is ignored, so a timeout there also just
		// leads to stopping.
		if (images.await(10, TimeUnit.SECONDS))
		{
			provider.publishUpdates();
			updates.await(10, TimeUnit.SECONDS);
		}
		subscribingSource.stop();
		publishingSource.stop();
	}

	/**
	 * Answers each request with an image of the subject and remembers it for later updates.
	 */
	private static class PriceProvider implements DataProvider
	{
		/**
		 * A concurrent set is used because requests and discards come in through library callbacks
		 * while main may be iterating in publishUpdates.
		 */
		private final Set<String> subjects = ConcurrentHashMap.newKeySet();
		private ActivePublisher publisher;

		@Override
		public void onRequest(RequestEvent event)
		{
			// The subject is recorded before its image is sent, so every subject that has been
			// answered is also covered by later updates.
			subjects.add(event.getSubject());
			RecordType1Message message = publisher.getMessageFactory().createRecordType1Message(event.getSubject());
			message.setField("BID", "1.0850");
			message.setField("ASK", "1.0852");
			publisher.publishInitialMessage(message);
		}

		@Override
		public void onDiscard(DiscardEvent event)
		{
			subjects.remove(event.getSubject());
		}

		void publishUpdates()
		{
			for (String subject : subjects)
			{
				RecordType1Message message = publisher.getMessageFactory().createRecordType1Message(subject);
				message.setField("LAST", "1.0851");
				// The update carries only LAST. A subject that was discarded has already left the
				// set, so it gets no update.
				publisher.publishToSubscribedPeers(message);
			}
		}
	}

	/**
	 * Prints each record with its fields and counts images and updates.
	 */
	private static class PrintingListener extends BaseSubscriptionListener
	{
		private final CountDownLatch images;
		private final CountDownLatch updates;

		PrintingListener(DataSource dataSource, CountDownLatch images, CountDownLatch updates)
		{
			super(dataSource.getLogger());
			this.images = images;
			this.updates = updates;
		}

		@Override
		public void recordUpdated(Subscription subscription, Peer peer, RecordMessage message)
		{
			StringBuilder text = new StringBuilder(message.getSubject())
					.append(message.isImage() ? " image:" : " update:");
			for (Field field : message.getFields())
			{
				text.append(' ').append(field.getName()).append('=').append(field.getValue());
			}
			// Each message counts down exactly one latch, chosen by its image flag. With two
			// subjects, two images release main's first wait and two updates release its second.
			System.out.println(text);
			(message.isImage() ? images : updates).countDown();
		}
	}
}
