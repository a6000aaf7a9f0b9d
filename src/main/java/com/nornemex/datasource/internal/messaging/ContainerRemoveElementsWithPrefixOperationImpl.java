package com.nornemex.datasource.internal.messaging;

/**
 * Removes every element that starts with a prefix: a field numbered 4 holding the prefix.
 */
class ContainerRemoveElementsWithPrefixOperationImpl extends ContainerElementOperation {
    ContainerRemoveElementsWithPrefixOperationImpl(String prefix) {
        super(ContainerMessageImpl.CLEARDOWN_WITH_PREFIX_FIELDNUM, prefix, "RemoveWithPrefix");
    }
}
