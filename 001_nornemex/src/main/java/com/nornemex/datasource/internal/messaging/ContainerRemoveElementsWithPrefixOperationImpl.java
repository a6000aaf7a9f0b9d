package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.fields.FieldImpl;
import com.nornemex.datasource.internal.fields.InternalField;

/**
 * Removes every element that starts with a prefix: a field numbered 4 holding the prefix.
 */
class ContainerRemoveElementsWithPrefixOperationImpl implements InternalContainerOperation {
    private final String element;

    ContainerRemoveElementsWithPrefixOperationImpl(String element) {
        this.element = element;
    }

    @Override
    public InternalField toInternalField() {
        return new FieldImpl(ContainerMessageImpl.CLEARDOWN_WITH_PREFIX_FIELDNUM, element);
    }

    @Override
    public String toString() {
        return "RemoveWithPrefix <" + element + ">";
    }
}
