/*
 * Sorts an outgoing packet into a named category by the big-endian two-byte message type at its
 * start, and reports it through two abstract callbacks that a subclass supplies. When the first
 * two bytes are both zero, the type is read from offset 2 instead. Nodata packets are split
 * further by the two-byte value at offset 8. A buffer too short to read, or holding a type or
 * nodata value not listed, goes to categorisationFailed with the whole buffer.
 */
package com.nornemex.legacydatasrc;

@Deprecated
public abstract class SentPacketCategoriser
{
    @Deprecated
    public void categorise(byte[] leftToParse)
    {
        int typeIndex = 0;
        // A leading pair of zero bytes moves the type read two bytes along.
        if(leftToParse.length >= 2 && leftToParse[0] == 0 && leftToParse[1] == 0)
        {
            typeIndex = 2;
        }

        // The type needs two bytes from typeIndex; example: a 3-byte buffer starting 0, 0 gives
        // typeIndex 2, which needs 4 bytes, so it fails.
        if(leftToParse.length >= 2 && leftToParse.length >= typeIndex + 2)
        {
            switch(getShortFromBytes(leftToParse, typeIndex))
            {
                case MessageType.DS_SUBJREQ:
                    categorisedAs("requests");
                    break;
                case MessageType.DS_SUBJDSC:
                    categorisedAs("discards");
                    break;
                case MessageType.DS_PEERINFO:
                    categorisedAs("info");
                    break;
                case MessageType.DS_DATAUPDATE:
                    categorisedAs("updates");
                    break;
                case MessageType.DS_NODATA:
                    // Ten bytes are needed so that offsets 8 and 9 are both inside the buffer.
                    if(leftToParse.length >= 10)
                    {
                        // The nodata reason follows at offset 8
                        switch (getShortFromBytes(leftToParse, 8))
                        {
                            case 1:
                                categorisedAs("notfound");
                                break;
                            case 2:
                                categorisedAs("readdeny");
                                break;
                            case 3:
                                categorisedAs("writedeny");
                                break;
                            case 4:
                                categorisedAs("deleteobject");
                                break;
                            case 5:
                                categorisedAs("unavailable");
                                break;
                            default:
                                categorisationFailed(leftToParse);
                                break;
                        }
                    }
                    else
                    {
                        categorisationFailed(leftToParse);
                    }
                    break;
                case MessageType.DS_STATUS:
                    categorisedAs("status");
                    break;
                case MessageType.DS_HEARTBEAT:
                    categorisedAs("heartbeats");
                    break;
                // Both update message types share the updates category.
                case MessageType.DS_DATAUPDATE2:
                    categorisedAs("updates");
                    break;
                case MessageType.DS_MAP:
                    categorisedAs("mapping");
                    break;
                default:
                    categorisationFailed(leftToParse);
            }
        }
        else
        {
            categorisationFailed(leftToParse);
        }
    }

    /**
     * There is no bounds check, so offset + 1 must lie inside data; categorise checks the length
     * before each call.
     */
    @Deprecated
    public static int getShortFromBytes(final byte[] data, final int offset) {
		// The byte at offset goes into the high eight bits and the next byte is ORed into the low
		// bits, so bytes 0, 3 give 3. Both are read unsigned, so bytes 0, 0x80 give 0x80.
		int type = data[offset] & 0xFF;
		type <<= 8;
		type |= data[offset + 1] & 0xFF;
		return type;
	} 

    /**
     * Receives one of the fixed category names used above, such as "requests" or "notfound".
     */
    @Deprecated
    public abstract void categorisedAs(String category);
    @Deprecated
    public abstract void categorisationFailed(byte[] leftToParse);
}
