/*
 * Builds the concrete objects behind the datasrc interfaces. Each method calls one constructor,
 * passes its arguments straight through, and returns the new object with no checks or caching.
 * Most objects take the LegacyDataSource and a subject, while DSField takes a FieldManager
 * instead. The createGlobalDSPermission overloads differ from the plain permission ones only in
 * forcing the 0x100 bit into the flags. The class has no fields, so calls share no state.
 */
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
 * The {@link DSFactoryProvider factory} for creating all objects which implement an interface in the {@code com.nornemex.datasrc.interfaces} package.
 *
 * @see com.nornemex.datasrc.interfaces
 */
@Deprecated
public class StandardDSFactoryProvider implements DSFactoryProvider {
    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSData createDSData(final LegacyDataSource dataSource, final String subject) {
        // Subject-only overload: no type or flags are passed, so whatever the two-argument
        // DSDataImpl constructor sets applies.
        return new DSDataImpl(dataSource, subject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSData createDSData(final LegacyDataSource dataSource, final String subject, final int type) {
        return new DSDataImpl(dataSource, subject, type);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSData createDSData(final LegacyDataSource dataSource, final String subject, final int type, final int flags) {
        // Widest DSData overload; type and flags are forwarded unchanged with no validation here.
        return new DSDataImpl(dataSource, subject, type, flags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSPage createDSPage(final LegacyDataSource dataSource, final int rows, final int cols, final String rowHeaderSubject, final String colHeaderSubject,
                               final int defaultPageType) {
        // Arguments keep their order (rows, cols, row header subject, column header subject,
        // defaultPageType), and rows and cols are not range-checked here.
        return new DSPageImpl(dataSource, rows, cols, rowHeaderSubject, colHeaderSubject, defaultPageType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSRecord createDSRecord(final LegacyDataSource dataSource, final String subject) {
        return new DSRecordImpl(dataSource, subject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSRecord createDSRecord(final LegacyDataSource dataSource, final String subject, final int flags) {
        // flags pass through unchanged; the one-argument overload leaves them to DSRecordImpl.
        return new DSRecordImpl(dataSource, subject, flags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSNews createDSNews(final LegacyDataSource dataSource, final String subject, final int newsEntity) {
        // newsEntity is forwarded as given.
        return new DSNewsImpl(dataSource, subject, newsEntity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSStory createDSStory(final LegacyDataSource dataSource, final String subject, final int numAddedEntities) {
        // numAddedEntities is forwarded as given, including zero or negative values.
        return new DSStoryImpl(dataSource, subject, numAddedEntities);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSContainer createDSContainer(final LegacyDataSource dataSource, final String subject) {
        return new DSContainerImpl(dataSource, subject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSContainer createDSContainer(final LegacyDataSource dataSource, final String subject, final int containerFlags) {
        // containerFlags is forwarded unchanged; the two-argument overload passes none.
        return new DSContainerImpl(dataSource, subject, containerFlags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSNoData createDSNoData(final LegacyDataSource dataSource, final String subject, final int dsFlags) {
        return new DSNoDataImpl(dataSource, subject, dsFlags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSStatus createDSStatus(final LegacyDataSource dataSource, final String subject, final int dsFlags, final int statusCode, final String statusText) {
        // statusCode and statusText reach DSStatusImpl exactly as given, next to dsFlags.
        return new DSStatusImpl(dataSource, subject, dsFlags, statusCode, statusText);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSField createDSField(final FieldManager fieldManager, final int fieldType, final String contents) {
        // Only factory method not tied to a data source: the field comes from the FieldManager, a
        // field type and its text contents.
        return new DSFieldImpl(fieldManager, fieldType, contents);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSPermission createDSPermission(final LegacyDataSource dataSource, final String subject, final String permissionString) {
        // No 0x100 bit is added here, unlike the createGlobalDSPermission overloads.
        return new DSPermissionImpl(dataSource, subject, permissionString);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSPermission createDSPermission(final LegacyDataSource dataSource, final String subject, final String permissionString, final int dsFlags) {
        return new DSPermissionImpl(dataSource, subject, permissionString, dsFlags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSPermission createDSPermission(final LegacyDataSource dataSource, final String subject) {
        // Neither a permission string nor flags are passed, so the two-argument DSPermissionImpl
        // constructor decides both.
        return new DSPermissionImpl(dataSource, subject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSPermission createDSPermission(final LegacyDataSource dataSource, final String subject, final int dsFlags) {
        return new DSPermissionImpl(dataSource, subject, dsFlags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSPermission createGlobalDSPermission(final LegacyDataSource dataSource, final String subject) {
        // 304 is 0x130, which has the 0x100 bit set plus 0x20 and 0x10, so this overload passes
        // more than that bit alone.
        return new DSPermissionImpl(dataSource, subject, 304);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSPermission createGlobalDSPermission(final LegacyDataSource dataSource, final String subject, final int dsFlags) {
        // OR keeps the caller's bits and adds 0x100: dsFlags 0x4 gives 0x104, and 0x104 stays
        // 0x104. dsFlags 0 gives 0x100, not the 304 used by the two-argument overload.
        return new DSPermissionImpl(dataSource, subject, 0x100 | dsFlags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSPermission createGlobalDSPermission(final LegacyDataSource dataSource, final String subject, final String permissionString) {
        // 256 is 0x100, the same bit the flag-taking overloads OR in, with no other bits set.
        return new DSPermissionImpl(dataSource, subject, permissionString, 256);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public DSPermission createGlobalDSPermission(final LegacyDataSource dataSource, final String subject, final String permissionString, final int dsFlags) {
        // Same OR as the flag-only global overload, with the permission string passed as well.
        return new DSPermissionImpl(dataSource, subject, permissionString, 0x100 | dsFlags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DSMap createDSMap(final LegacyDataSource dataSource, final String subject, final String defaultValue) {
        // Builds DSMap directly rather than an Impl class, and is the only method here not marked
        // deprecated.
        return new DSMap(dataSource, subject, defaultValue);
    }
}
