/*
 * Gives every SubscriptionListener callback a default body that only logs a warning naming the
 * peer, the subscription and the callback, and ignores the message or event passed in. Subclasses
 * can override the callbacks they handle and keep the warning for the rest. The logger is fixed at
 * construction and is shared by all callbacks through one private helper.
 */
package com.nornemex.datasource.subscription;

import com.nornemex.datasource.Peer;
import com.nornemex.datasource.SubjectErrorEvent;
import com.nornemex.datasource.SubjectStatusEvent;
import com.nornemex.datasource.messaging.container.ContainerMessage;
import com.nornemex.datasource.messaging.news.NewsMessage;
import com.nornemex.datasource.messaging.page.PageMessage;
import com.nornemex.datasource.messaging.permission.PermissionMessage;
import com.nornemex.datasource.messaging.record.GenericMessage;
import com.nornemex.datasource.messaging.record.RecordMessage;
import com.nornemex.datasource.messaging.record.RecordType2Message;
import com.nornemex.datasource.messaging.record.RecordType3Message;
import com.nornemex.datasource.messaging.story.StoryMessage;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BaseSubscriptionListener implements SubscriptionListener {
    /**
     * Set once in the constructor and never null; protected so subclasses can log through the same
     * logger.
     */
    protected final Logger logger;

    /**
     * Rejects a null logger at once with IllegalArgumentException, so the helper never has to
     * check it later when a callback fires.
     */
    public BaseSubscriptionListener(Logger logger) {
        if (logger == null) {
            throw new IllegalArgumentException(BaseSubscriptionListener.class.getSimpleName()
                    + " must have a logger set in order to warn of unhandled callbacks");
        }
        this.logger = logger;
    }

    /**
     * Like every other callback here, the payload argument is unused; only the callback's name
     * reaches the log.
     */
    @Override
    public void containerUpdated(Subscription subscription, Peer peer, ContainerMessage containerMessage) {
        unhandledMessage(subscription, peer, "containerUpdated");
    }

    @Override
    public void newsUpdated(Subscription subscription, Peer peer, NewsMessage newsMessage) {
        unhandledMessage(subscription, peer, "newsUpdated");
    }

    @Override
    public void pageUpdated(Subscription subscription, Peer peer, PageMessage pageMessage) {
        unhandledMessage(subscription, peer, "pageUpdated");
    }

    @Override
    public void permissionUpdated(Subscription subscription, Peer peer, PermissionMessage permissionMessage) {
        unhandledMessage(subscription, peer, "permissionUpdated");
    }

    @Override
    public void recordType2Updated(Subscription subscription, Peer peer, RecordType2Message recordType2Message) {
        unhandledMessage(subscription, peer, "recordType2Updated");
    }

    @Override
    public void recordType3Updated(Subscription subscription, Peer peer, RecordType3Message recordType3Message) {
        unhandledMessage(subscription, peer, "recordType3Updated");
    }

    @Override
    public void recordUpdated(Subscription subscription, Peer peer, RecordMessage recordMessage) {
        unhandledMessage(subscription, peer, "recordUpdated");
    }

    @Override
    public void storyUpdated(Subscription subscription, Peer peer, StoryMessage storyMessage) {
        unhandledMessage(subscription, peer, "storyUpdated");
    }

    @Override
    public void subjectErrorReceived(Subscription subscription, Peer peer, SubjectErrorEvent subjectErrorEvent) {
        unhandledMessage(subscription, peer, "subjectErrorReceived");
    }

    @Override
    public void subjectStatusReceived(Subscription subscription, Peer peer, SubjectStatusEvent subjectStatusEvent) {
        unhandledMessage(subscription, peer, "subjectStatusReceived");
    }

    @Override
    public void genericMessageUpdated(Subscription subscription, Peer peer, GenericMessage message) {
        unhandledMessage(subscription, peer, "genericMessageUpdated");
    }

    /**
     * Logs at WARNING with peer, subscription and callback name as parameters {0}, {1} and {2},
     * passed as an array. Filling them into the text is left to the java.util.logging formatter of
     * whatever handler publishes the record.
     */
    private void unhandledMessage(Subscription subscription, Peer peer, String methodName) {
        logger.log(Level.WARNING, "Unhandled DataSource message from {0} for {1} in {2}", new Object[] { peer, subscription, methodName });
    }
}
