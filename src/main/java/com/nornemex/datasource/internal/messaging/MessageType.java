package com.nornemex.datasource.internal.messaging;

/**
 * The data type codes of the messages, carried as the type of a legacy DSData.
 */
public enum MessageType {
    DS_PAGE_TYPE(221),
    DS_RECORD_TYPE(222),
    DS_NEWS_TYPE(223),
    DS_STORY_TYPE(224),
    DS_RECORD_TYPE2(225),
    DS_RECORD_TYPE3(226),
    DS_CONTAINER_TYPE(228),
    DS_PERMISSION_TYPE(230),
    DS_GENERIC_TYPE(231);

    private final int code;

    MessageType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the type with this code, or null for an unknown code
     */
    public static MessageType toMessageType(int code) {
        for (MessageType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
