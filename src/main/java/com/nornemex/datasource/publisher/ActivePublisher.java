package com.nornemex.datasource.publisher;

/**
 * An ActivePublisher is responsible for publishing messages based on input from the DataProvider.
 * 
 */

public interface ActivePublisher extends Publisher {

}
