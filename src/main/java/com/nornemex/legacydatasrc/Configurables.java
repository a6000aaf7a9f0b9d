package com.nornemex.legacydatasrc;

import com.nornemex.server.logging.QueueHandler;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This singleton object, accessible via <code>getInstance()</code>, holds the
 * logger used by the datasource.<br>
 * <br>
 * Until a logger is provided with the setLogger() method, log records are
 * queued; they are then passed on to the provided logger.
 */
@Deprecated
public class Configurables {

    public static final String XML_SCHEMAS_DIR_PROPERTY = "com.nornemex.legacydatasrc.DataSource.xmlSchemaDir";
    /**
     * Values: Contains the directory in which xml schemas describing the files
     * used by the DataSource are to be located.<br>
     * Default: file:./xml_schemas/
     */
    public static final String DEFAULT_XML_SCHEMAS_DIR = "file:./xml_schemas/";

    public static final String XML_DATASOURCE_CONFIG_FILE_PROPERTY = "com.nornemex.legacydatasrc.DataSource.xmlFile";
    /**
     * Values: Specifies the name of the XML file used by the Configurables for
     * the creation of DataSource componentry <br>
     * Default: ./conf/DataSource.xml
     */
    public static final String DEFAULT_XML_DATASOURCE_CONFIG_FILE = "./conf/DataSource.xml";

    public static final String XML_FIELDS_CONFIG_FILE_PROPERTY = "com.nornemex.legacydatasrc.fields.FieldManager.xmlFile";
    /**
     * Values: Specifies the name of the XML file used by the Configurables for
     * the configuration of FieldManager filtering <br>
     * Default: ./conf/Fields.xml
     */
    public static final String DEFAULT_XML_FIELDS_CONFIG_FILE = "./conf/Fields.xml";

    /**
     * Created eagerly when the class loads, so records are queued from the first use of getLogger.
     */
    public static final Configurables INSTANCE = new Configurables();
    private Logger logger;
    private QueueHandler queueHandler = new QueueHandler();

    @Deprecated
    private Configurables() {
        logger = Logger.getAnonymousLogger();
        // Level ALL with no parent handlers means every record goes into the queue and none
        // reaches the root handlers before the real logger is set.
        logger.setLevel(Level.ALL);
        logger.setUseParentHandlers(false);
        queueHandler = new QueueHandler();
        logger.addHandler(queueHandler);
    }

    /**
     * Returns the singleton instance of this class
     *
     * @return the singleton instance of this class
     */
    @Deprecated
    public static Configurables getInstance() {
        return INSTANCE;
    }

    /**
     * @return Returns the logger.
     */
    @Deprecated
    public Logger getLogger() {
        return logger;
    }

    /**
     * @param newLogger
     *            The logger to set.
     *
     * If the current logger is the temporary anonymous one, its queued log
     * records are passed on to the new logger.
     */
    @Deprecated
    void setLogger(Logger newLogger) {
        // Logger.getAnonymousLogger() has a null name, so a null name marks the temporary logger.
        // Once a named logger is in place, later calls do not replay the queue again.
        boolean isTemporaryLogger = logger.getName() == null;
        // Must be assigned before the replay, because sendAllLogRecords writes to the logger
        // field.
        logger = newLogger;
        if (isTemporaryLogger) {
            queueHandler.close();
            sendAllLogRecords();
        }
    }

    private void sendAllLogRecords() {
        Object[] records = queueHandler.getLogRecords();
        for (int i = 0; i < records.length; i++) {
            // Records are replayed in the order they were queued, keeping their original level and
            // timestamp.
            logger.log((LogRecord) records[i]);
        }
        queueHandler.flush();
    }
}
