package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.fields.FieldImpl;
import com.nornemex.datasource.internal.fields.InternalField;

/**
 * Adds an element to the container: a field numbered 1 holding the element.
 */
class ContainerAddElementOperationImpl implements InternalContainerOperation {
    private final String element;

    ContainerAddElementOperationImpl(String element) {
        this.element = element;
    }

    @Override
    public InternalField toInternalField() {
        return new FieldImpl(ContainerMessageImpl.ADD_CONSTITUENT_FIELDNUM, element);
    }

    @Override
    public String toString() {
        return "Add <" + element + ">";
    }
}
