package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSPage;

/**
 * An update of the page data type, under the row header subject. The page geometry, the column
 * header subject and the default page type have no place in the packet.
 */
@Deprecated
class DSPageImpl extends DSDataImpl implements DSPage {

    DSPageImpl(LegacyDataSource dataSource, int rows, int cols, String rowHeaderSubject, String colHeaderSubject, int defaultPageType) {
        super(dataSource, rowHeaderSubject, DSTypes.DS_PAGE_TYPE);
    }
}
