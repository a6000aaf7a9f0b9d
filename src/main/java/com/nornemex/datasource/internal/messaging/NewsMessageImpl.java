/*
 * Holds a news message, with its headline, story reference, date-time, permission string, tags and
 * named custom fields, built either from values directly or by reading the numbered fields of a
 * DSData message. The DSData constructor maps field numbers onto these members, and
 * getMessageFields maps them back into numbered InternalField entries. Custom fields travel as a
 * name field followed by a value field, so reading keeps a pending name until its value arrives.
 * Flags come from the inherited image and non-active booleans.
 */
package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.fields.FieldImpl;
import com.nornemex.datasource.internal.fields.InternalField;
import com.nornemex.datasource.messaging.Field;
import com.nornemex.datasource.messaging.news.NewsMessage;
import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsMessageImpl extends AbstractMessage implements NewsMessage {
    static final int NEWS_HEADLINE_FIELDNUM = 0;
    static final int NEWS_STORYREFERENCE_FIELDNUM = 1;
    static final int NEWS_DATETIME_FIELDNUM = 2;
    static final int NEWS_AUTHSTR_FIELDNUM = 5;
    static final int NEWS_TOPIC_CODE_FIELDNUM = 101;
    static final int NEWS_PRODUCT_CODE_FIELDNUM = 100;
    static final int NEWS_COMPANY_CODE_FIELDNUM = 102;
    static final int NEWS_USER_CODE_FIELDNUM = 200;
    /**
     * User codes fill a range starting at NEWS_USER_CODE_FIELDNUM, so with these values field
     * numbers 200 to 209 count as tags and 210 does not.
     */
    static final int NEWS_USER_CODE_MAX = 10;
    static final int NEWS_CUSTOM_FIELD_NAME = 1024;
    static final int NEWS_CUSTOM_FIELD_VALUE = 1025;
    /**
     * As an int this constant is negative, and reading a DSData message stops at a field with this
     * number.
     */
    static final int DS_FIELDS_SEPARATOR = 0xFFFF0000;
    private String headline;
    private String storyReference;
    private String newsDateTime;
    /**
     * A HashMap does not keep insertion order, so custom fields are written and printed in hash
     * order, and putting a name again replaces its earlier value.
     */
    private Map<String, String> customFields = new HashMap<String, String>();
    /**
     * getTags hands out this same list, so callers who change it change the message.
     */
    private final List<String> tags = new ArrayList<String>();
    private String permission = null;

    public NewsMessageImpl(String subject, String headline, String storyReference, String newsDateTime) {
      super(subject, MessageType.DS_NEWS_TYPE);
      this.headline = headline;
      this.storyReference = storyReference;
      this.newsDateTime = newsDateTime;
    }

    /**
     * Members with no matching field in the message stay null, and field numbers not tested here
     * are skipped.
     */
    public NewsMessageImpl(DSData message) {
      super(message.getSubject(), MessageType.DS_NEWS_TYPE);
      Collection<MessageFlag> flagsFromMessage = MessageFlag.messageFlagsFromCode(message.getFlags());
      this.isImage = flagsFromMessage.contains(MessageFlag.F_IMAGE);
      // Holds the custom field name read most recently, until its value field pairs with it.
      Field customField = null;
      for(DSField field : message) {
        int fieldNumber = field.getFieldInfo().getNumber();
        if(fieldNumber == NEWS_HEADLINE_FIELDNUM) {
          this.headline = field.getValue();
        } else if (fieldNumber == NEWS_AUTHSTR_FIELDNUM) {
          this.permission = field.getValue();
        } else if (fieldNumber == NEWS_DATETIME_FIELDNUM) {
          this.newsDateTime = field.getValue();
        } else if (fieldNumber == NEWS_STORYREFERENCE_FIELDNUM) {
          this.storyReference = field.getValue();
        } else if(fieldNumber == NEWS_CUSTOM_FIELD_NAME) {
          // If a second name arrives before any value, it replaces the pending one and the first
          // name is lost.
          customField = new FieldImpl(field.getValue(), null);
        } else if (fieldNumber == NEWS_CUSTOM_FIELD_VALUE && customField != null) {
          customFields.put(customField.getName(), field.getValue());
          customField = null;
        } else if (isNewsCode(fieldNumber)) {
          // For example, the value "AAA BBB" adds the tags "AAA" and "BBB"; a double space would
          // add an empty tag between them.
          String[] tagArray = field.getValue().split(" ");
          this.tags.addAll(Arrays.asList(tagArray));
        } else if (fieldNumber == DS_FIELDS_SEPARATOR) {
          // Fields after the separator are not read into this message.
          break;
        }
      }
    }

    private boolean isNewsCode(int fieldNumber) {
      return fieldNumber == NEWS_PRODUCT_CODE_FIELDNUM ||
              fieldNumber == NEWS_COMPANY_CODE_FIELDNUM ||
              fieldNumber == NEWS_TOPIC_CODE_FIELDNUM ||
              (fieldNumber >= NEWS_USER_CODE_FIELDNUM && fieldNumber < NEWS_USER_CODE_FIELDNUM + NEWS_USER_CODE_MAX);
    }

    public List<String> getTags() {
        return tags;
    }

    public String getHeadline() {
        return headline;
    }

    public String getStoryReference() {
        return storyReference;
    }

    public void setStoryReference(String reference) {
      this.storyReference = reference;
    }

    public String getNewsDateTime() {
      return newsDateTime;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
      this.permission = permission;
    }

    public void setField(String fieldName, String value) {
        customFields.put(fieldName, value);
    }

  @Override
  public Field getField(String fieldName) {
    String value = customFields.get(fieldName);
    if (value == null){
      return null;
    }
    return new FieldImpl(fieldName, value);
  }

    public Collection<MessageFlag> getFlags() {
    List<MessageFlag> flags = new ArrayList<MessageFlag>();
    if(isImage) {
      flags.add(MessageFlag.F_IMAGE);
    }
    if(isNonActive) {
      flags.add(MessageFlag.F_NONACTIVE);
    }
    return flags;
  }

  @Override
  public List<InternalField> getMessageFields(){
    List<InternalField> fields = new ArrayList<InternalField>();
    // Headline and date-time are always written, even when null, while story reference and
    // permission are written only when set.
    fields.add(new FieldImpl(NEWS_HEADLINE_FIELDNUM,this.headline));
    fields.add(new FieldImpl(NEWS_DATETIME_FIELDNUM, newsDateTime));
    if(storyReference != null) {
      fields.add(new FieldImpl(NEWS_STORYREFERENCE_FIELDNUM, storyReference));
    }
    // Every tag is written under the topic code, whatever code it was read from, so product,
    // company and user codes come back as topic codes.
    for (String tag : tags){
      fields.add(new FieldImpl(NEWS_TOPIC_CODE_FIELDNUM, tag));
    }
    if(permission != null) {
      fields.add(new FieldImpl(NEWS_AUTHSTR_FIELDNUM, permission));
    }
    for(Map.Entry<String, String> fieldEntry: customFields.entrySet()) {
      // Name then value, in that order, matching the pairing the DSData constructor expects.
      fields.add(new FieldImpl(NEWS_CUSTOM_FIELD_NAME, fieldEntry.getKey()));
      fields.add(new FieldImpl(NEWS_CUSTOM_FIELD_VALUE, fieldEntry.getValue()));
    }
    return fields;
  }


  @Override
    public String toString() {
        String base = "News subject: <%s>, Image: <%s>, Headline <%s> DateTime: <%s> StoryReference: <%s> Tags: ";
        StringBuilder builder = new StringBuilder(String.format(
        base, this.subject, this.isImage, this.headline, this.newsDateTime, this.storyReference));
        for(String tag :tags){
         builder.append("<").append(tag).append(">");
        }
        builder.append(" custom fields: [");
        // Puts ", " only between entries, so two fields print as "a: 1, b: 2" with no trailing
        // comma.
        boolean prependComma = false;
        for(Map.Entry<String, String> field : customFields.entrySet()) {
          if(prependComma) {
            builder.append(", ");
          }
          builder.append(field.getKey()).append(": ").append(field.getValue());
          prependComma = true;
        }
        builder.append("]");
        return builder.toString();
    }
}
