/*
 * Holds one subject's status event, with the subject, status and message fixed at construction. It
 * converts between SubjectStatus values and integer DSStatus flags: fromSerialForm reads a flag
 * and getSerialForm writes one.
 */
package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.SubjectStatus;
import com.nornemex.datasource.internal.InternalSubjectStatusEvent;
import com.nornemex.datasrc.interfaces.DSStatus;

/**
 * A status event for one subject. Its serial form is the legacy status flag of the status.
 */
public class SubjectStatusEventImpl implements InternalSubjectStatusEvent {

  private final String subject;
  private final SubjectStatus status;
  private final String message;

  public SubjectStatusEventImpl(String subject, SubjectStatus status, String message) {
    this.subject = subject;
    this.status = status;
    this.message = message;
  }

  /**
   * @return the status for a serial form, or null for any other value
   */
  public static SubjectStatus fromSerialForm(int serialForm) {
    // Ok is carried as S_NOTSTALE. Any flag not listed gives null, so callers must check the
    // result before using it.
    switch (serialForm) {
    case DSStatus.S_INFO:
      return SubjectStatus.Info;
    case DSStatus.S_STALE:
      return SubjectStatus.Stale;
    case DSStatus.S_NOTSTALE:
      return SubjectStatus.Ok;
    case DSStatus.S_NOTMAPPED:
      return SubjectStatus.NotMapped;
    default:
      return null;
    }
  }

  public int getSerialForm() {
    // A null status throws NullPointerException here. Info, and any status without its own case,
    // becomes S_INFO, so passing the result to fromSerialForm gives back Info.
    switch (this.status) {
    case Stale:
      return DSStatus.S_STALE;
    case Ok:
      return DSStatus.S_NOTSTALE;
    case NotMapped:
      return DSStatus.S_NOTMAPPED;
    default:
      return DSStatus.S_INFO;
    }
  }

  public String getSubject() {
    return this.subject;
  }

  public SubjectStatus getStatus() {
    return this.status;
  }

  public String getMessage() {
    return this.message;
  }

  /**
   * A null subject or message prints as null inside the angle brackets.
   */
  public String toString() {
    return "SubjectStatus, Subject: <" + this.subject + "> Status: " + this.status + " Message: <" + this.message + ">";
  }
}
