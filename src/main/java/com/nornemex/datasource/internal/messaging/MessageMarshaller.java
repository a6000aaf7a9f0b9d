/*
 * Converts outgoing messages and events into the legacy DS objects, each created through DSFactory
 * for the one LegacyDataSource given at construction. Data messages become a DSData carrying the
 * message type code, flags and fields. Mapping messages become a DSMap, status events a DSStatus,
 * and error events a DSNoData.
 */
package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.InternalSubjectErrorEvent;
import com.nornemex.datasource.internal.InternalSubjectStatusEvent;
import com.nornemex.datasource.internal.fields.Field44Impl;
import com.nornemex.datasource.internal.fields.InternalField;
import com.nornemex.datasource.messaging.Message;
import com.nornemex.datasource.messaging.mapping.MappingMessage;
import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSNoData;
import com.nornemex.datasrc.interfaces.DSStatus;
import com.nornemex.legacydatasrc.DSFactory;
import com.nornemex.legacydatasrc.DSMap;
import com.nornemex.legacydatasrc.LegacyDataSource;

import java.util.Iterator;
import java.util.List;

public class MessageMarshaller {
    private final LegacyDataSource dataSource44;

    public MessageMarshaller(LegacyDataSource dataSource44) {
        this.dataSource44 = dataSource44;
    }

    public DSData marshall(InternalMessage internalMessage) {
        DSData marshalled = DSFactory.createDSData(dataSource44, internalMessage.getSubject());
        marshalled.setType(internalMessage.getMessageType().getCode());
        // the message's own flags plus the fixed flags 0x10 and 0x20
        marshalled.setFlags(MessageFlag.aggregate(internalMessage.getFlags()) | 0x10 | 0x20);

        // A wrapper's own getMessageFields is not used; the fields of each wrapped message are
        // copied in order instead.
        if (internalMessage instanceof WrapperMessageImpl) {
            WrapperMessageImpl wrapperMessage = (WrapperMessageImpl) internalMessage;

            for (Iterator<Message> iterator = wrapperMessage.getMessages().iterator(); iterator.hasNext();) {
                // Every wrapped message must be an InternalMessage, or the cast throws
                // ClassCastException.
                InternalMessage message = (InternalMessage) iterator.next();
                List<InternalField> messageFields = message.getMessageFields();
                for (InternalField field : messageFields) {
                    marshalled.addData(new Field44Impl(field));
                }

                // separator between consecutive wrapped messages
                if (iterator.hasNext()) {
                    // Three wrapped messages give fields A, separator, fields B, separator, fields
                    // C, with nothing after the last.
                    marshalled.addData(NewsMessageImpl.DS_FIELDS_SEPARATOR, "");
                }
            }
        } else {
            for (InternalField field : internalMessage.getMessageFields()) {
                // Each field is wrapped in a Field44Impl, keeping the order given by
                // getMessageFields.
                marshalled.addData(new Field44Impl(field));
            }
        }

        return marshalled;
    }

    public DSMap marshall(MappingMessage mappingMessage) {
        return DSFactory.createDSMap(dataSource44, mappingMessage.getSubject(), mappingMessage.getMapping());
    }

    public DSStatus marshall(InternalSubjectStatusEvent statusEvent) {
        // Sends the status in serial form, with a fixed 0 as the fourth argument.
        return DSFactory.createDSStatus(dataSource44, statusEvent.getSubject(), statusEvent.getSerialForm(), 0, statusEvent.getMessage());
    }

    public DSNoData marshall(InternalSubjectErrorEvent errorEvent) {
        // Only the subject and error code are passed on.
        return DSFactory.createDSNoData(dataSource44, errorEvent.getSubject(), errorEvent.getCode());
    }
}
