package com.nornemex.legacydatasrc;

/**
 * The codes of the legacy protocol: the packet types of {@link MessageType}, the data types that
 * an update carries and the field number that separates the fields of a news update.
 */
@Deprecated
public interface DSTypes extends MessageType {

    public final static int DS_PAGE_TYPE = 221;
    public final static int DS_RECORD_TYPE = 222;
    public final static int DS_NEWS_TYPE = 223;
    public final static int DS_STORY_TYPE = 224;
    public final static int DS_RECORD_TYPE2 = 225;
    public final static int DS_RECORD_TYPE3 = 226;
    public final static int DS_CONTAINER_TYPE = 228;
    public final static int DS_PERMISSION_TYPE = 230;
    public final static int DS_GENERIC_TYPE = 231;

    public final static int DS_FIELDS_SEPARATOR = 0xFFFF0000;
}
