package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.fields.FieldImpl;
import com.nornemex.datasource.internal.fields.InternalField;

/**
 * Removes an element from the container: a field numbered 2 holding the element.
 */
class ContainerRemoveElementOperationImpl implements InternalContainerOperation {
    private final String element;

    ContainerRemoveElementOperationImpl(String element) {
        this.element = element;
    }

    @Override
    public InternalField toInternalField() {
        return new FieldImpl(ContainerMessageImpl.REMOVE_CONSTITUENT_FIELDNUM, element);
    }

    @Override
    public String toString() {
        return "Remove <" + element + ">";
    }
}
