package com.nornemex.datasource.messaging;

import com.nornemex.datasource.SubjectError;
import com.nornemex.datasource.SubjectErrorEvent;
import com.nornemex.datasource.SubjectStatus;
import com.nornemex.datasource.SubjectStatusEvent;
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

/**
 * API message factory interface. The message factory creates different
 * types of <code>Message</code> objects depending on the method called. 
 * A typical way to create a <code>Message</code> would be:
 * <pre>{@code
 * Message message = messageFactory.createRecordType1Message("/EXAMPLE/SUBJECT");
 * }</pre>
 * To add a field, this would be continued by:
 * <pre>{@code
 * ((RecordType1Message)message).addField("KEY", 1);
 * ((RecordType1Message)message).addField("FIELD2", "abc");
 * }</pre>
 * All of the required information for each message will need to be added in the message factory method.
 * A user may not change the type of message they are sending once they have created it.
 * The <code>AddField</code> methods will only work if a user has created the correct message type.
 * i.e. the message to which the user is adding the field is a <code>RecordType1Message</code>.
 * <p>
 * Methods are available in order to create all currently supported message types:
 * <ul>
 * <li>{@link Message}
 * <li>{@link RecordType1Message}
 * <li>{@link RecordType2Message}
 * <li>{@link RecordType3Message}
 * <li>{@link GenericMessage}</li>
 * <li>{@link ContainerMessage}</li>
 * <li>{@link MappingMessage}</li>
 * <li>{@link NewsMessage}</li>
 * <li>{@link PageMessage}</li>
 * <li>{@link PermissionMessage}</li>
 * <li>{@link StoryMessage}</li>
 * <li>{@link WrapperMessage}</li>
 * <li>{@link SubjectErrorEvent}</li>
 * <li>{@link SubjectStatusEvent}</li>
 * </ul> 
 * Once the data has been put into the appropriate fields, the user will then need to send their {@link Message}
 * using a <code>sendMessage</code> method on their peer.
 *
 */
public interface MessageFactory {

    /**
     * Creates a record type 1 message with the given subject.
     *
     * @param subject the message subject
     * @return a <code>RecordType1Message</code>
     * @see RecordType1Message
     */
    public RecordType1Message createRecordType1Message(String subject);
    
    /**
     * Creates a record type 2 message with the given subject.
     *
     * @param subject the message subject
     * @param type2IndexField the name of the index field of this record type 2 message
     * @param type2IndexValue the value of the index field of this record type 2 message
     * @return a <code>RecordType2Message</code>
     * @see RecordType2Message
     */
    public RecordType2Message createRecordType2Message(String subject, String type2IndexField, String type2IndexValue);

    /**
     * Creates a record type 3 message with the given subject.
     *
     * @param subject the message subject
     * @return a <code>RecordType3Message</code>
     * @see RecordType3Message
     */
    public RecordType3Message createRecordType3Message(String subject);

    /**
     * Creates a generic message with the given subject.
     *
     * @param subject the message subject
     * @return a <code>GenericMessage</code>
     * @see GenericMessage
     */
    public GenericMessage createGenericMessage(String subject);

    /**
     * Creates a mapping message with the given subject.
     *
     * @param subject the message subject
     * @param mappedSubject the mapped subject
     * @return a <code>MappingMessage</code>
     * @see MappingMessage
     */
    public MappingMessage createMappingMessage(String subject, String mappedSubject);

    /**
     * Create a container message with the given subject.
     *
     * @param subject the message subject
     * @return a <code>ContainerMessage</code>
     * @see ContainerMessage
     */
    public ContainerMessage createContainerMessage(String subject);

    /**
     * Creates a news message with the given subject.
     *
     * @param subject the message subject
     * @return a <code>NewsMessage</code>
     * @see NewsMessage
     */
    public NewsMessage createNewsMessage(String subject, String headline, String storyReference, String newsDateTime);

    /**
     * Creates a page message with the given subject.
     *
     * @param subject the message subject
     * @return a <code>PageMessage</code>
     * @see PageMessage
     */
    public PageMessage createPageMessage(String subject, int maxColumns, int maxRows);

    /**
     * Create a permission message with the given subject.
     *
     * @param subject the message subject
     * @return a <code>PermissionMessage</code>
     * @see PermissionMessage
     */
    public PermissionMessage createPermissionMessage(String subject, String key);

    /**
     * Creates a story message with the given subject.
     *
     * @param subject the message subject
     * @return a <code>StoryMessage</code>
     * @see StoryMessage
     */
    public StoryMessage createStoryMessage(String subject, String text);

    /**
     * Creates a wrapper message with the given subject.
     *
     * @param subject the message subject
     * @return a <code>WrapperMessage</code>
     * @see WrapperMessage
     */
    public WrapperMessage createWrapperMessage(String subject);

    /**
     * Creates a subject error event with the given subject and {@link SubjectError}.
     * See {@link SubjectError} for list of potential errors.
     * 
     * @param subject the message subject
     * @param subjectError the error associated with the subject
     * @return a <code>SubjectErrorEvent</code>
     * @see SubjectError
     * @see SubjectErrorEvent
     */
    public SubjectErrorEvent createSubjectErrorEvent(String subject, SubjectError subjectError);

    /**
     * Creates a subject error event with the given subject and {@link SubjectError} and error flag(s).
     * See {@link SubjectError} for list of potential errors and {@link SubjectError.Flags} for list of error flag(s).
     * 
     * @param subject the message subject
     * @param subjectError the error associated with the subject
     * @param flags the error flag(s) associated with the subject
     * @return a <code>SubjectErrorEvent</code>
     * @see SubjectError
     * @see SubjectError.Flags
     * @see SubjectErrorEvent
     */
    public SubjectErrorEvent createSubjectErrorEvent(String subject, SubjectError subjectError, SubjectError.Flags...flags);

    /**
     * Creates a subject status event with the given subject, {@link SubjectStatus} and reason.
     * See {@link SubjectStatus} for list of potential statuses.
     * 
     * @param subject the message subject
     * @param subjectStatus the status associated with the subject
     * @param reason a reason for the status (can be null)
     * @return a <code>SubjectStatusEvent</code>
     * @see SubjectStatus
     * @see SubjectStatusEvent
     */    
    public SubjectStatusEvent createSubjectStatusEvent(String subject, SubjectStatus subjectStatus, String reason);
}
