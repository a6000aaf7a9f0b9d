package com.nornemex.datasrc.interfaces;

/**
 * A {@link DSData} of the story data type.
 */
public interface DSStory extends DSData {
}
