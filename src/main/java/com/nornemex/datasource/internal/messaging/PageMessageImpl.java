package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.fields.FieldImpl;
import com.nornemex.datasource.messaging.page.PageMessage;
import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSField;

import java.util.Collection;

/**
 * A page message (DS_PAGE_TYPE) giving the size of a page: its number of columns goes as field
 * PAGE_COLUMNS_FIELDNUM and its number of rows as field PAGE_ROWS_FIELDNUM.
 */
class PageMessageImpl extends AbstractMessage implements PageMessage {

  static final int PAGE_COLUMNS_FIELDNUM = 0;
  static final int PAGE_ROWS_FIELDNUM = 1;
  private int maxColumns;
  private int maxRows;

  PageMessageImpl(String subject, int maxColumns, int maxRows) {
    super(subject, MessageType.DS_PAGE_TYPE);
    setSize(maxColumns, maxRows);
  }

  /**
   * A size field that is not a number throws NumberFormatException; a missing one reads as 0.
   */
  PageMessageImpl(DSData message) {
    super(message.getSubject(), MessageType.DS_PAGE_TYPE);
    this.isImage = MessageFlag.messageFlagsFromCode(message.getFlags()).contains(MessageFlag.F_IMAGE);
    int columns = 0;
    int rows = 0;
    for (DSField field : message) {
      int fieldNumber = field.getFieldInfo().getNumber();
      if (fieldNumber == PAGE_COLUMNS_FIELDNUM) {
        columns = Integer.parseInt(field.getValue());
      } else if (fieldNumber == PAGE_ROWS_FIELDNUM) {
        rows = Integer.parseInt(field.getValue());
      }
    }
    setSize(columns, rows);
  }

  private void setSize(int columns, int rows) {
    this.maxColumns = columns;
    this.maxRows = rows;
    messageFields.add(new FieldImpl(PAGE_COLUMNS_FIELDNUM, String.valueOf(columns)));
    messageFields.add(new FieldImpl(PAGE_ROWS_FIELDNUM, String.valueOf(rows)));
  }

  @Override
  public Collection<MessageFlag> getFlags() {
    return getImageAndNonActiveFlags();
  }

  @Override
  public String toString() {
    return "Page subject: <" + subject + ">, Image: <" + isImage + ">, Columns: " + maxColumns + ", Rows: " + maxRows;
  }
}
