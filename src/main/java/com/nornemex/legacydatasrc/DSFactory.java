/*
 * Static entry points that pass each call to one shared StandardDSFactoryProvider, so callers get
 * legacy packets without naming a provider class.
 */
package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSNoData;
import com.nornemex.datasrc.interfaces.DSStatus;

/**
 * Creates legacy packets through the standard {@link DSFactoryProvider}.
 */
public final class DSFactory {
    /**
     * Created once when the class loads and shared by all callers; the class holds no other state.
     */
    private static final DSFactoryProvider provider = new StandardDSFactoryProvider();

    /**
     * Private, so the class is used only through its static methods.
     */
    private DSFactory() {
    }

    public static DSData createDSData(LegacyDataSource dataSource, String subject) {
        return provider.createDSData(dataSource, subject);
    }

    public static DSMap createDSMap(LegacyDataSource dataSource, String subject, String mapping) {
        return provider.createDSMap(dataSource, subject, mapping);
    }

    public static DSStatus createDSStatus(LegacyDataSource dataSource, String subject, int flags, int code, String text) {
        return provider.createDSStatus(dataSource, subject, flags, code, text);
    }

    public static DSNoData createDSNoData(LegacyDataSource dataSource, String subject, int code) {
        return provider.createDSNoData(dataSource, subject, code);
    }
}
