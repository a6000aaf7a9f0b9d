package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSNews;

/**
 * An update of the news data type; the news entity is carried as the flags.
 */
@Deprecated
class DSNewsImpl extends DSDataImpl implements DSNews {

    DSNewsImpl(LegacyDataSource dataSource, String subject, int newsEntity) {
        super(dataSource, subject, DSTypes.DS_NEWS_TYPE, newsEntity);
    }
}
