package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSStory;

/**
 * An update of the story data type. The number of added entities has no place in the packet.
 */
@Deprecated
class DSStoryImpl extends DSDataImpl implements DSStory {

    DSStoryImpl(LegacyDataSource dataSource, String subject, int numAddedEntities) {
        super(dataSource, subject, DSTypes.DS_STORY_TYPE);
    }
}
