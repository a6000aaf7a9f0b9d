package com.nornemex.datasource.internal.messaging;

/**
 * Adds an element to the container: a field numbered 1 holding the element.
 */
class ContainerAddElementOperationImpl extends ContainerElementOperation {
    ContainerAddElementOperationImpl(String element) {
        super(ContainerMessageImpl.ADD_CONSTITUENT_FIELDNUM, element, "Add");
    }
}
