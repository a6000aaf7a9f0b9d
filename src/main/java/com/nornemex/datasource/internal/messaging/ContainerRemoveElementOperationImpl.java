package com.nornemex.datasource.internal.messaging;

/**
 * Removes an element from the container: a field numbered 2 holding the element.
 */
class ContainerRemoveElementOperationImpl extends ContainerElementOperation {
    ContainerRemoveElementOperationImpl(String element) {
        super(ContainerMessageImpl.REMOVE_CONSTITUENT_FIELDNUM, element, "Remove");
    }
}
