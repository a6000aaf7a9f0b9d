package com.nornemex.datasource.internal.messaging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The data flags a message carries on the wire. Each flag holds one bit; the flags of a message
 * are ORed together by aggregate and read back by messageFlagsFromCode.
 */
public enum MessageFlag {
    /** The message is a complete image of the subject. */
    F_IMAGE(0x0001),
    /** The message is not to be cached. */
    F_NOCACHE(0x0002),
    /** The container message is not to be authenticated. */
    F_AUTHUPDATE(0x0004),
    /** The message is sent to peers that have not requested its subject (broadcast). */
    F_NONACTIVE(0x2000);

    private final int code;

    MessageFlag(int code) {
        this.code = code;
    }

    /**
     * @return the flags whose bit is set in the code; all other bits are ignored
     */
    public static Collection<MessageFlag> messageFlagsFromCode(int code) {
        List<MessageFlag> flags = new ArrayList<MessageFlag>();
        for (MessageFlag flag : values()) {
            if ((code & flag.code) != 0) {
                flags.add(flag);
            }
        }
        return flags;
    }

    /**
     * @return the bits of all the flags ORed together
     */
    public static int aggregate(Collection<MessageFlag> flags) {
        int code = 0;
        for (MessageFlag flag : flags) {
            code |= flag.code;
        }
        return code;
    }
}
