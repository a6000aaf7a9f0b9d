/*
 * Base of the container add, remove, remove-with-prefix and insert operations; each subclass
 * supplies the field number. toInternalField builds a new field on every call, so a subclass can
 * set flags on its copy without affecting later calls.
 */
package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.fields.FieldImpl;
import com.nornemex.datasource.internal.fields.InternalField;

/**
 * A container operation sent as one field: the operation's field number holding the element.
 */
abstract class ContainerElementOperation implements InternalContainerOperation {
    private final int fieldNumber;
    private final String element;
    private final String description;

    ContainerElementOperation(int fieldNumber, String element, String description) {
        this.fieldNumber = fieldNumber;
        this.element = element;
        this.description = description;
    }

    @Override
    public InternalField toInternalField() {
        return new FieldImpl(fieldNumber, element);
    }

    @Override
    public String toString() {
        // Gives text such as "Insert at 3 <X>" or "Remove <X>".
        return description + " <" + element + ">";
    }
}
