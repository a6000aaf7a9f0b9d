package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.internal.fields.FieldImpl;
import com.nornemex.datasource.messaging.story.StoryMessage;
import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSField;

import java.util.Collection;

/**
 * A story message (DS_STORY_TYPE): the text of a story, sent as field STORY_TEXT_FIELDNUM.
 */
class StoryMessageImpl extends AbstractMessage implements StoryMessage {

  static final int STORY_TEXT_FIELDNUM = 0;
  private final String text;

  StoryMessageImpl(String subject, String text) {
    super(subject, MessageType.DS_STORY_TYPE);
    this.text = text;
    messageFields.add(new FieldImpl(STORY_TEXT_FIELDNUM, text));
  }

  /**
   * The text is read from the story's text field; other fields are ignored. The state is not
   * needed to read a story.
   */
  StoryMessageImpl(DataSourceState state, DSData message) {
    this(message.getSubject(), textOf(message));
    this.isImage = MessageFlag.messageFlagsFromCode(message.getFlags()).contains(MessageFlag.F_IMAGE);
  }

  private static String textOf(DSData message) {
    for (DSField field : message) {
      if (field.getFieldInfo().getNumber() == STORY_TEXT_FIELDNUM) {
        return field.getValue();
      }
    }
    return null;
  }

  @Override
  public Collection<MessageFlag> getFlags() {
    return getImageAndNonActiveFlags();
  }

  @Override
  public String toString() {
    return "Story subject: <" + subject + ">, Image: <" + isImage + ">, Text: <" + text + ">";
  }
}
