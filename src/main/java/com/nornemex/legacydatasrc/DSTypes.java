package com.nornemex.legacydatasrc;

/**
 * The codes of the legacy protocol: the packet types of {@link MessageType} and the data types that
 * the legacy update classes carry.
 */
@Deprecated
public interface DSTypes extends MessageType {

    public final static int DS_PAGE_TYPE = 221;
    public final static int DS_RECORD_TYPE = 222;
    public final static int DS_NEWS_TYPE = 223;
    public final static int DS_STORY_TYPE = 224;
    public final static int DS_CONTAINER_TYPE = 228;
    public final static int DS_PERMISSION_TYPE = 230;
}
