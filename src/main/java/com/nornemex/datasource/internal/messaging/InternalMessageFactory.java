/*
 * Extends the public message factory with creators that build each message kind from a received
 * DSData instead of from a subject and content. Incoming data can then be turned into the same
 * message types that callers create for sending.
 */
package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.messaging.MessageFactory;
import com.nornemex.datasource.messaging.container.ContainerMessage;
import com.nornemex.datasource.messaging.news.NewsMessage;
import com.nornemex.datasource.messaging.page.PageMessage;
import com.nornemex.datasource.messaging.permission.PermissionMessage;
import com.nornemex.datasource.messaging.record.GenericMessage;
import com.nornemex.datasource.messaging.record.RecordType1Message;
import com.nornemex.datasource.messaging.record.RecordType2Message;
import com.nornemex.datasource.messaging.record.RecordType3Message;
import com.nornemex.datasource.messaging.story.StoryMessage;
import com.nornemex.datasrc.interfaces.DSData;

public interface InternalMessageFactory extends MessageFactory {

    /**
     * The three record creators take only the DSData, unlike the subject-based type-2 creator,
     * which also takes an index field name and value.
     */
    RecordType1Message createRecordType1Message(DSData message);

    RecordType2Message createRecordType2Message(DSData message);

    RecordType3Message createRecordType3Message(DSData message);

    /**
     * @see MessageFactory#createGenericMessage(String)
     */
    GenericMessage createGenericMessage(DSData message);

    /**
     * @see MessageFactory#createNewsMessage(String, String, String, String)
     */
    NewsMessage createNewsMessage(DSData message);

    /**
     * @see MessageFactory#createContainerMessage(String)
     */
    ContainerMessage createContainerMessage(DSData message);

    /**
     * @see MessageFactory#createStoryMessage(String, String)
     */
    StoryMessage createStoryMessage(DSData message);

    /**
     * @see MessageFactory#createPageMessage(String, int, int)
     */
    PageMessage createPageMessage(DSData message);

    /**
     * @see MessageFactory#createPermissionMessage(String, String)
     */
    PermissionMessage createPermissionMessage(DSData message);
}
