/*
 * Represents a container message as an ordered list of element operations: add, insert at a
 * position, remove, and remove by prefix. The DSData constructor decodes a received message by
 * walking its fields in order and turning each into one of these operations. The subject
 * constructor starts empty, and callers fill it through the public methods. getMessageFields turns
 * the operations back into fields in the same order, and getFlags rebuilds the flag set from the
 * image, non-active and do-not-authenticate state.
 */
package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.fields.InternalField;
import com.nornemex.datasource.messaging.container.ContainerMessage;
import com.nornemex.datasource.messaging.container.ContainerOperation;
import com.nornemex.datasrc.fields.FieldInfo;
import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class ContainerMessageImpl extends AbstractMessage implements ContainerMessage {

    /**
     * Field flag bit marking a field whose number is an insert position rather than an operation
     * code.
     */
    static final int F_CONTAINER_INSERT_AT = 0x0001;
    static final int ADD_CONSTITUENT_FIELDNUM = 1;
    static final int REMOVE_CONSTITUENT_FIELDNUM = 2;
    static final int ADD_CONSTITUENT_WITH_REQUEST_FIELDNUM = 3;
    static final int CLEARDOWN_WITH_PREFIX_FIELDNUM = 4;
    static final int NO_FLAGS = 0x0000;

    private final List<InternalContainerOperation> operations = new ArrayList<InternalContainerOperation>();
    private boolean isDoNotAuthenticate;


    ContainerMessageImpl(DSData dsData) {
        super(dsData.getSubject(), MessageType.DS_CONTAINER_TYPE);
        Collection<MessageFlag> flagsFromMessage = MessageFlag.messageFlagsFromCode(dsData.getFlags());
        isImage = flagsFromMessage.contains(MessageFlag.F_IMAGE);
        // F_AUTHUPDATE in the received flags is kept as the do-not-authenticate setting, while
        // isImage is the inherited state.
        isDoNotAuthenticate = flagsFromMessage.contains(MessageFlag.F_AUTHUPDATE);
        for(DSField field : dsData){
            FieldInfo info = field.getFieldInfo();
            final int fieldNumber = info.getNumber();
            final int flags = field.getFlags();
            String element = field.getValue();
            // With the insert bit set, the field number becomes the position: number 5 with flags
            // 0x0001 and value X gives insertElement(X, 5), and a negative number makes the
            // constructor throw.
            if((flags & F_CONTAINER_INSERT_AT) == F_CONTAINER_INSERT_AT){
                insertElement(element, fieldNumber);
            } else {
                // Otherwise numbers 1 and 3 both add, 2 removes, 4 removes by prefix, and any
                // other number is ignored.
                switch (fieldNumber){
                case ADD_CONSTITUENT_FIELDNUM:
                case ADD_CONSTITUENT_WITH_REQUEST_FIELDNUM:
                    addElement(element);
                    break;
                case REMOVE_CONSTITUENT_FIELDNUM:
                    removeElement(element);
                    break;
                case CLEARDOWN_WITH_PREFIX_FIELDNUM:
                    removeElementsWithPrefix(element);
                    break;
                default:
                    break;
                }
            }
        }
    }

    ContainerMessageImpl(String subject) {
        super(subject, MessageType.DS_CONTAINER_TYPE);
    }

    @Override
    public Collection<MessageFlag> getFlags() {
        List<MessageFlag> flags = new ArrayList<MessageFlag>();
        if (isImage) {
            flags.add(MessageFlag.F_IMAGE);
        }
        if (isNonActive) {
            flags.add(MessageFlag.F_NONACTIVE);
        }

        if (isDoNotAuthenticate) {
            flags.add(MessageFlag.F_AUTHUPDATE);
        }

        return flags;
    }

    @Override
    public final void addElement(String element) {
        this.operations.add(new ContainerAddElementOperationImpl(element));
    }

    @Override
    public List<ContainerOperation> getOperations() {
        // Read-only view over the live list, so operations recorded later show through it.
        return Collections.unmodifiableList(this.operations);
    }

    @Override
    public final void insertElement(String element, int position) {
        // Position 0 is allowed; only negative positions are rejected, and then nothing is
        // recorded.
        if (position >= 0) {
            this.operations.add(new ContainerInsertElementOperationImpl(element, position));
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public final void removeElement(String element) {
        this.operations.add(new ContainerRemoveElementOperationImpl(element));
    }

    @Override
    public final void removeElementsWithPrefix(String prefix) {
        this.operations.add(new ContainerRemoveElementsWithPrefixOperationImpl(prefix));
    }

    @Override
    public List<InternalField> getMessageFields() {
        List<InternalField> internalFields = new ArrayList<InternalField>();

        for (InternalContainerOperation op : this.operations) {
            // Each operation yields exactly one field, in the order the operations were recorded.
            internalFields.add(op.toInternalField());
        }

        return internalFields;
    }

    @Override
    public void setDoNotAuthenticate(boolean isDoNotAuthenticate) {
        this.isDoNotAuthenticate = isDoNotAuthenticate;
    }

    @Override
    public boolean isDoNotAuthenticate() {
        return isDoNotAuthenticate;
    }

}
