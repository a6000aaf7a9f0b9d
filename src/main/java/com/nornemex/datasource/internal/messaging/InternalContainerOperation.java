package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.internal.fields.InternalField;
import com.nornemex.datasource.messaging.container.ContainerOperation;

/**
 * A container operation that gives the wire field ContainerMessageImpl sends for it.
 */
interface InternalContainerOperation extends ContainerOperation {
    InternalField toInternalField();
}
