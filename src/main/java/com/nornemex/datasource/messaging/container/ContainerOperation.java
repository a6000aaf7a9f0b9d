package com.nornemex.datasource.messaging.container;

/**
 * One operation of a ContainerMessage: an element added, inserted or removed, or the elements
 * with a prefix removed.
 */
public interface ContainerOperation {

}
