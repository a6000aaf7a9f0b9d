/*
 * Describes an error for one subject and converts between SubjectError values and integer codes,
 * where the code carries the error number with any flag bits ORed on top. Two static maps hold the
 * mapping, one in each direction.
 */
package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.SubjectError;
import com.nornemex.datasource.internal.InternalSubjectErrorEvent;

import java.util.HashMap;
import java.util.Map;

public class SubjectErrorEventImpl implements InternalSubjectErrorEvent {

  private static final int NOTFOUND = 1;
  private static final int READDENY = 2;
  private static final int WRITEDENY = 3;
  private static final int DELETEOBJECT = 4;
  private static final int UNAVAILABLE = 5;

  /**
   * The two maps mirror each other, so an error added to one has to be added to the other for
   * codes to convert both ways.
   */
  private static final Map<SubjectError, Integer> SUBJECTERRORTOCODEMAP =
      new HashMap<SubjectError, Integer>() {

        {
          put(SubjectError.NotFound, NOTFOUND);
          put(SubjectError.ReadDeny, READDENY);
          put(SubjectError.WriteDeny, WRITEDENY);
          put(SubjectError.DeleteObject, DELETEOBJECT);
          put(SubjectError.Unavailable, UNAVAILABLE);
        }
      };

  private static final Map<Integer, SubjectError> CODETOSUBJECTERRORMAP =
      new HashMap<Integer, SubjectError>() {

        {
          put(NOTFOUND, SubjectError.NotFound);
          put(READDENY, SubjectError.ReadDeny);
          put(WRITEDENY, SubjectError.WriteDeny);
          put(DELETEOBJECT, SubjectError.DeleteObject);
          put(UNAVAILABLE, SubjectError.Unavailable);
        }
      };

  private final String subject;
  private final SubjectError error;
  private final SubjectError.Flags[] flags;

  /**
   * With no flags given, the array is empty and getCode adds no bits.
   */
  public SubjectErrorEventImpl(String subject, SubjectError error, SubjectError.Flags... flags) {
    this.subject = subject;
    this.error = error;
    this.flags = flags;
  }

  public static SubjectError toSubjectError(int code) {
    // The bits of any flags are cleared first; an unknown error number returns null.
    for (SubjectError.Flags flag : SubjectError.Flags.values()) {
      code &= ~flag.getBitFlag();
    }
    // Bits that are not flag bits remain, so such a code finds no entry and yields null.
    return CODETOSUBJECTERRORMAP.get(code);
  }

  public SubjectError getError() {
    return this.error;
  }

  public String getSubject() {
    return this.subject;
  }

  public int getCode() {
    int additionalFlags = 0;
    for (SubjectError.Flags flag : this.flags) {
      additionalFlags |= flag.getBitFlag();
    }
    // For example, NotFound with no flags gives 1; a null or unmapped error makes the lookup null
    // and unboxing throws NullPointerException.
    return SUBJECTERRORTOCODEMAP.get(this.error) | additionalFlags;
  }

  public String toString() {
    return "SubjectError, Subject: <" + this.subject + "> Error: " + this.error;
  }
}
