/*
 * Implements both the public factory and its DSData-based extension by calling the matching
 * message or event constructor for each request. It owns one DataSourceState and passes it to the
 * permission, record and generic message constructors and to the DSData story constructor.
 * Container, news, page, wrapper and mapping messages, the subject-based story message and the
 * events are built without it. The subject-based creators start an outgoing message from caller
 * content, while the DSData creators decode a received one.
 */
package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.SubjectError;
import com.nornemex.datasource.SubjectErrorEvent;
import com.nornemex.datasource.SubjectStatus;
import com.nornemex.datasource.SubjectStatusEvent;
import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.messaging.container.ContainerMessage;
import com.nornemex.datasource.messaging.mapping.MappingMessage;
import com.nornemex.datasource.messaging.news.NewsMessage;
import com.nornemex.datasource.messaging.page.PageMessage;
import com.nornemex.datasource.messaging.permission.PermissionMessage;
import com.nornemex.datasource.messaging.record.GenericMessage;
import com.nornemex.datasource.messaging.record.RecordType1Message;
import com.nornemex.datasource.messaging.record.RecordType2Message;
import com.nornemex.datasource.messaging.record.RecordType3Message;
import com.nornemex.datasource.messaging.record.WrapperMessage;
import com.nornemex.datasource.messaging.story.StoryMessage;
import com.nornemex.datasrc.interfaces.DSData;

public class MessageFactoryImpl implements InternalMessageFactory {

    /**
     * Every message that takes state gets this same instance.
     */
    private final DataSourceState state;

    public MessageFactoryImpl(DataSourceState state) {
        this.state = state;
    }

    /**
     * @see MessageFactory#createContainerMessage(String)
     */
    public ContainerMessage createContainerMessage(String subject) {
        // Starts with an empty operation list.
        return new ContainerMessageImpl(subject);
    }

    /**
     * @see MessageFactory#createNewsMessage(String, String, String, String)
     */
    public NewsMessage createNewsMessage(String subject, String headline, String storyRef, String dateTime) {
        return new NewsMessageImpl(subject, headline, storyRef, dateTime);
    }

    /**
     * @see MessageFactory#createPageMessage(String, int, int)
     */
    public PageMessage createPageMessage(String subject, int maxColumns, int maxRows) {
        return new PageMessageImpl(subject, maxColumns, maxRows);
    }

    /**
     * @see MessageFactory#createPermissionMessage(String, String)
     */
    public PermissionMessage createPermissionMessage(String subject, String key) {
        return new PermissionMessageImpl(state, subject, key);
    }

    /**
     * @see MessageFactory#createRecordType1Message(String)
     */
    public RecordType1Message createRecordType1Message(String subject) {
        return new RecordType1MessageImpl(state, subject);
    }

    /**
     * @see MessageFactory#createRecordType2Message(String, String, String)
     */
    public RecordType2Message createRecordType2Message(String subject, String type2IndexField, String type2IndexValue) {
        return new RecordType2MessageImpl(state, subject, type2IndexField, type2IndexValue);
    }

    /**
     * @see MessageFactory#createRecordType3Message(String)
     */
    public RecordType3Message createRecordType3Message(String subject) {
        return new RecordType3MessageImpl(state, subject);
    }

    /**
     * @see MessageFactory#createGenericMessage(String)
     */
    public GenericMessage createGenericMessage(String subject) {
        // An empty generic message: no fields, and all three flags false.
        return new GenericMessageImpl(state, subject);
    }

    /**
     * @see MessageFactory#createStoryMessage(String, String)
     */
    public StoryMessage createStoryMessage(String subject, String text) {
        // The subject-based story message gets no state, while the DSData story constructor below
        // does.
        return new StoryMessageImpl(subject, text);
    }

    /**
     * @see MessageFactory#createWrapperMessage(String)
     */
    public WrapperMessage createWrapperMessage(String subject) {
        // The wrapper gets no state; MessageMarshaller is what flattens the messages it holds.
        return new WrapperMessageImpl(subject);
    }

    /**
     * @see MessageFactory#createSubjectErrorEvent(String, SubjectError,
     *      SubjectError.Flags[])
     */
    public SubjectErrorEvent createSubjectErrorEvent(String subject, SubjectError error, SubjectError.Flags... flags) {
        // Flags are handed to the event as given.
        return new SubjectErrorEventImpl(subject, error, flags);
    }

    /**
     * @see MessageFactory#createSubjectErrorEvent(String, SubjectError)
     */
    public SubjectErrorEvent createSubjectErrorEvent(String subject, SubjectError error) {
        // Passes an empty flags array, so this is the same as the varargs form called with no
        // flags.
        return createSubjectErrorEvent(subject, error, new SubjectError.Flags[0]);
    }

    /**
     * @see MessageFactory#createSubjectStatusEvent(String, SubjectStatus,
     *      String)
     */
    public SubjectStatusEvent createSubjectStatusEvent(String subject, SubjectStatus status, String message) {
        return new SubjectStatusEventImpl(subject, status, message);
    }

    /**
     * Each creator from here on decodes one received message; which constructor gets the state
     * matches the subject-based creators, except for story.
     */
    public RecordType1Message createRecordType1Message(DSData message) {
        return new RecordType1MessageImpl(state, message);
    }

    public RecordType2Message createRecordType2Message(DSData message) {
        return new RecordType2MessageImpl(state, message);
    }

    public RecordType3Message createRecordType3Message(DSData message) {
        return new RecordType3MessageImpl(state, message);
    }

    public GenericMessage createGenericMessage(DSData message) {
        // Reads flags and alternating name and value strings; malformed data is logged by the
        // message and does not throw here.
        return new GenericMessageImpl(state, message);
    }

    public NewsMessage createNewsMessage(DSData message) {
        return new NewsMessageImpl(message);
    }

    public ContainerMessage createContainerMessage(DSData message) {
        // Decodes insert, add, remove and prefix-removal operations from the data's fields.
        return new ContainerMessageImpl(message);
    }

    public StoryMessage createStoryMessage(DSData message) {
        return new StoryMessageImpl(state, message);
    }

    public PageMessage createPageMessage(DSData message) {
        return new PageMessageImpl(message);
    }

    public PermissionMessage createPermissionMessage(DSData message) {
        return new PermissionMessageImpl(state, message);
    }

    public MappingMessage createMappingMessage(String subject, String mapping) {
        // Mapping messages always carry version 1.
        return new MappingMessageImpl(subject, mapping);
    }
}
