package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.fields.InternalField;

/**
 * Inserts an element at a position of the container: a field numbered with the position, holding
 * the element, with the insert-at field flag.
 */
class ContainerInsertElementOperationImpl extends ContainerElementOperation {
    ContainerInsertElementOperationImpl(String element, int position) {
        super(position, element, "Insert at " + position);
    }

    @Override
    public InternalField toInternalField() {
        InternalField field = super.toInternalField();
        field.setFlags(ContainerMessageImpl.F_CONTAINER_INSERT_AT);
        return field;
    }
}
