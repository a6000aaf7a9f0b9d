package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.fields.FieldManager;
import com.nornemex.datasrc.interfaces.DSContainer;
import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSField;
import com.nornemex.datasrc.interfaces.DSNews;
import com.nornemex.datasrc.interfaces.DSNoData;
import com.nornemex.datasrc.interfaces.DSPage;
import com.nornemex.datasrc.interfaces.DSPermission;
import com.nornemex.datasrc.interfaces.DSRecord;
import com.nornemex.datasrc.interfaces.DSStatus;
import com.nornemex.datasrc.interfaces.DSStory;

/**
 * Interface intended for supporting legacy code.
 */
@Deprecated
public interface DSFactoryProvider {

    /**
     * Factory kept for legacy callers. Every method except createDSField takes a LegacyDataSource
     * and a subject, and the overloads of one kind differ only in the extra type, user or flag
     * arguments.
     */
    @Deprecated
    DSData createDSData(LegacyDataSource dataSource, String subject);

    @Deprecated
    DSData createDSData(LegacyDataSource dataSource, String subject,
                        int type);

    @Deprecated
    DSData createDSData(LegacyDataSource dataSource, String subject,
                        int type, int flags);

    @Deprecated
    DSPage createDSPage(LegacyDataSource dataSource, int rows, int cols, String rowHeaderSubject, String colHeaderSubject, int defaultPageType);

    @Deprecated
    DSRecord createDSRecord(LegacyDataSource dataSource, String subject);

    @Deprecated
    DSRecord createDSRecord(LegacyDataSource dataSource, String subject, int flags);

    @Deprecated
    DSNews createDSNews(LegacyDataSource dataSource, String subject, int flags);

    @Deprecated
    DSStory createDSStory(LegacyDataSource dataSource, String subject, int numAddedEntities);

    @Deprecated
    DSContainer createDSContainer(LegacyDataSource dataSource, String subject);

    @Deprecated
    DSContainer createDSContainer(LegacyDataSource dataSource, String subject, int flags);

    @Deprecated
    DSNoData createDSNoData(LegacyDataSource dataSource, String subject, int flags);

    @Deprecated
    DSStatus createDSStatus(LegacyDataSource dataSource, String subject, int flags, int statusCode, String statusText);

    /**
     * The only method keyed by a FieldManager and a numeric field id rather than by a data source
     * and subject.
     */
    @Deprecated
    DSField createDSField(FieldManager fieldManager, int id, String value);

    /**
     * Plain and global permissions share four argument shapes: subject alone, with flags, with a
     * user, or with both user and flags.
     */
    @Deprecated
    DSPermission createDSPermission(LegacyDataSource dataSource, String subject,
                                    String user);

    @Deprecated
    DSPermission createDSPermission(LegacyDataSource dataSource, String subject,
                                    String user, int flags);

    @Deprecated
    DSPermission createDSPermission(LegacyDataSource dataSource, String subject);

    @Deprecated
    DSPermission createDSPermission(LegacyDataSource dataSource, String subject,
                                    int flags);

    @Deprecated
    DSPermission createGlobalDSPermission(LegacyDataSource dataSource, String subject);

    @Deprecated
    DSPermission createGlobalDSPermission(LegacyDataSource dataSource, String subject,
                                          int flags);

    @Deprecated
    DSPermission createGlobalDSPermission(LegacyDataSource dataSource, String subject,
                                          String user);

    @Deprecated
    DSPermission createGlobalDSPermission(LegacyDataSource dataSource, String subject,
                                          String user, int flags);

    /**
     * Creates an DSMap object, which will be send to the legacy adapter when send() is called
     *
     * @return An instance of DSMap
     */
    DSMap createDSMap(LegacyDataSource dataSource, String subject, String mapping);

}
