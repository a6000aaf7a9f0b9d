/*
 * Callbacks a subscription receives, one per kind of DataSource message or event. Each gets the
 * subscription it belongs to, the peer it came from and the typed payload.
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

public interface SubscriptionListener {
    /**
     * Implementations must supply all eleven methods; BaseSubscriptionListener gives defaults that
     * log a warning, so a subclass can override only the ones it needs.
     */
    void recordUpdated(Subscription subscription, Peer peer, RecordMessage recordMessage);

    void recordType2Updated(Subscription subscription, Peer peer, RecordType2Message recordType2Message);

    void recordType3Updated(Subscription subscription, Peer peer, RecordType3Message recordType3Message);

    /**
     * GenericMessage extends RecordMessage, yet generic messages have their own callback separate
     * from recordUpdated.
     */
    void genericMessageUpdated(Subscription subscription, Peer peer, GenericMessage message);

    void permissionUpdated(Subscription subscription, Peer peer, PermissionMessage permissionMessage);

    void newsUpdated(Subscription subscription, Peer peer, NewsMessage newsMessage);

    void storyUpdated(Subscription subscription, Peer peer, StoryMessage storyMessage);

    void containerUpdated(Subscription subscription, Peer peer, ContainerMessage containerMessage);

    void pageUpdated(Subscription subscription, Peer peer, PageMessage pageMessage);

    /**
     * Subject errors and status changes arrive as events rather than messages, through these last
     * two callbacks.
     */
    void subjectErrorReceived(Subscription subscription, Peer peer, SubjectErrorEvent subjectErrorEvent);

    void subjectStatusReceived(Subscription subscription, Peer peer, SubjectStatusEvent subjectStatusEvent);
}
