package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.fields.FieldImpl;
import com.nornemex.datasource.internal.fields.InternalField;

/**
 * Inserts an element at a position of the container: a field numbered with the position, holding
 * the element, with the insert-at field flag.
 */
class ContainerInsertElementOperationImpl implements InternalContainerOperation {
    private final String element;
    private final int position;

    ContainerInsertElementOperationImpl(String element, int position) {
        this.element = element;
        this.position = position;
    }

    @Override
    public InternalField toInternalField() {
        // The position goes as the field number, marked by the insert-at field flag.
        FieldImpl field = new FieldImpl(position, element);
        field.setFlags(ContainerMessageImpl.F_CONTAINER_INSERT_AT);
        return field;
    }

    @Override
    public String toString() {
        return "Insert <" + element + "> at " + position;
    }
}
