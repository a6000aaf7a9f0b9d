package com.nornemex.datasource.publisher;

/**
 * A Publisher whose DataProvider is told of every request and every discard from every peer,
 * not only of the first request and the last discard of a subject.
 */
public interface CompatibilityPublisher extends Publisher {

}
