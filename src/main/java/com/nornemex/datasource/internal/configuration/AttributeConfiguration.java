/*
 * Reads a tree of configuration attributes and applies it to a ConfigurableDatasource: logging,
 * peers with their SSL and heartbeat settings, field and pattern maps, JMX monitoring, the
 * listening sockets, a UDP signal and a latency chain. configure runs these steps in a fixed
 * order, because peers use the packet log and logger that the logging step installs, and JMX needs
 * the monitorables gathered from the peers. Nearly every lookup goes through the attr helpers,
 * which mark children as used and expand % placeholders through percentReplaces, using the app
 * name, working dir and host name held by the instance. The inner DataSourceConfigurationImpl
 * exposes the same root tree through typed getters, and JMXConfigurer turns the monitoring users
 * and role lists into a JMXManager.
 */
package com.nornemex.datasource.internal.configuration;

import com.nornemex.datasource.DataSource;
import com.nornemex.datasource.DataSourceConfiguration;
import com.nornemex.datasource.internal.parser.Attribute;
import com.nornemex.datasource.internal.parser.NullAttribute;
import com.nornemex.datasrc.fields.FieldManager;
import com.nornemex.legacydatasrc.ConfigurableDatasource;
import com.nornemex.legacydatasrc.Heartbeat;
import com.nornemex.legacydatasrc.HeartbeatImpl;
import com.nornemex.legacydatasrc.Peer;
import com.nornemex.legacydatasrc.PeerInfo;
import com.nornemex.legacydatasrc.fields.FieldManagerImpl;
import com.nornemex.legacydatasrc.latencychain.LatencyChainManager;
import com.nornemex.legacydatasrc.logging.application.EventLogCreator;
import com.nornemex.legacydatasrc.logging.packet.PacketLog;
import com.nornemex.legacydatasrc.logging.packet.PacketLogCreator;
import com.nornemex.legacydatasrc.mapping.object.Pattern;
import com.nornemex.legacydatasrc.mapping.object.PatternManager;
import com.nornemex.legacydatasrc.monitoring.Credential;
import com.nornemex.legacydatasrc.monitoring.HTPasswdUser;
import com.nornemex.legacydatasrc.monitoring.Monitorable;
import com.nornemex.legacydatasrc.monitoring.User;
import com.nornemex.legacydatasrc.monitoring.Users;
import com.nornemex.legacydatasrc.monitoring.jmx.JMXManager;
import com.nornemex.legacydatasrc.monitoring.jmx.RoleMapping;
import com.nornemex.legacydatasrc.ssl.KeyStoreLoader;
import com.nornemex.legacydatasrc.ssl.SSLSocketFactoryGenerator;
import com.nornemex.legacydatasrc.udp.UDPSignal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AttributeConfiguration {

    /**
     * Child names read inside each role definition and each user entry of the monitoring lists;
     * SECURE_PASS takes priority over PASS when a user has both.
     */
    public static final String BEAN_NAME = "beanname";
    public static final String ROLES = "roles";
    public static final String USER = "user";
    public static final String PASS = "pass";

    /**
     * Keys for monitoring role defaults and per-member role lists, used by JMXConfigurer.
     * DATASRC_ID, when set, becomes the data source id and also the default local peer id.
     * SERVER_TYPE falls back to javadatasrc.
     */
    public static final String MON_OPERATION_DEFAULT = "mon-operation-default";
    public static final String MON_ATTRIBUTE_DEFAULT = "mon-attribute-default";
    public static final String OPERATION_DEFAULT = "operation-default";
    public static final String ATTRIBUTE_DEFAULT = "attribute-default";
    public static final String OPERATION = "operation";
    public static final String ATTRIBUTE = "attribute";
    public static final String SECURE_PASS = "secure-pass";
    public static final String DATASRC_ID = "datasrc-id";
    public static final String SERVER_TYPE = "server-type";

    /**
     * Root children whose own children describe logs, peers, fields and patterns. Each is
     * optional: a missing log list means the global defaults apply, and a missing peer, field or
     * pattern list yields no peers or an empty manager.
     */
    public static final String LOG_LIST = "logList";
    public static final String PEER_LIST = "peerList";
    public static final String FIELD_LIST = "fieldList";
    public static final String PATTERN_LIST = "patternList";

    /**
     * Nothing is built unless LATENCY_CHAIN_ENABLE parses as true. An empty field-name key leaves
     * the manager's own field name in place, and the chain name only appears in a log message.
     */
    public static final String LATENCY_CHAIN_ENABLE = "latency-chain-enable";
    public static final String LATENCY_CHAIN_INIT_TS_FIELD = "latency-chain-init-ts-field";
    public static final String LATENCY_CHAIN_LIST_TS_FIELD = "latency-chain-list-ts-field";
    public static final String LATENCY_CHAIN_LIST_EVENT_FIELD = "latency-chain-list-event-field";
    public static final String LATENCY_CHAIN_NAME = "latency-chain-name";

    /**
     * A UDP signal is created only when UDP_PORT is present; UDP_INTERFACE then gives the address,
     * or an empty string when absent.
     */
    public static final String UDP_PORT = "udp-port";
    public static final String UDP_INTERFACE = "udp-interface";

    public static final String DATASRC_INTERFACE = "datasrc-interface";
    public static final String DATASRC_PORT = "datasrc-port";

    /**
     * EVENT_LOG_ATTR and PACKET_LOG_ATTR are matched against the name child of each logList entry.
     * The short keys below are read inside such an entry, while the log- prefixed keys are global
     * defaults read from the root.
     */
    public static final String EVENT_LOG = "event-log";
    public static final String EVENT_LOG_ATTR = "event_log";
    public static final String PACKET_LOG_ATTR = "packet_log";
    public static final String NAME = "name";
    public static final String LOG_LEVEL = "log-level";
    public static final String LOG_MAXSIZE = "log-maxsize";
    public static final String LOG_CYCLE_TIME = "log-cycle-time";
    public static final String LOG_CYCLE_PERIOD = "log-cycle-period";
    public static final String LOG_USE_PARENT_HANDLERS = "log-use-parent-handlers";
    public static final String LOG_CYCLE_SUFFIX = "log-cycle-suffix";
    public static final String LOG_CYCLE_OFFSET = "log-cycle-offset";
    public static final String LOG_DIR = "log-dir";

    public static final String DATASRC_PKT_LOG_DEFAULT = "datasrc-pkt-log";
    public static final String PACKET_A_LOG_DEFAULT = "packet-%a.log";
    public static final String DATASOURCE_LOG_DEFAULT = "datasource.log";
    public static final String LEVEL = "level";
    public static final String MAXSIZE = "maxsize";
    public static final String TIME = "time";
    public static final String PERIOD = "period";
    public static final String SUFFIX = "suffix";
    public static final String OFFSET = "offset";
    public static final String USE_PARENT_HANDLERS = "use-parent-handlers";
    /**
     * Log names that isDevNull compares case-insensitively; a match turns off the file for that
     * log instead of placing it under the log dir.
     */
    public static final String DEV_NULL = "/dev/null";
    public static final String NUL = "nul";
    public static final String NUL_COLON = "nul:";

    /**
     * JMX is enabled only when both RMI ports are present and neither parses to -1.
     */
    public static final String RMI_CLIENT_PORT = "rmi-client-port";
    public static final String RMI_REGISTRY_PORT = "rmi-registry-port";

    /**
     * Peer keys. The local- and remote- prefixed ones are read per peer entry, while DATASRC_NAME
     * and DATASRC_LOCAL_LABEL supply local-side defaults. The two datasrc- flags act on presence:
     * any non-empty value counts as set.
     */
    public static final String DATASRC_NAME = "datasrc-name";
    public static final String DATASRC_LOCAL_LABEL = "datasrc-local-label";
    public static final String LOCAL_FLAGS = "local-flags";
    public static final String LOCAL_ID = "local-id";
    public static final String LOCAL_NAME = "local-name";
    public static final String LOCAL_LABEL = "local-label";
    public static final String LOCAL_TYPE = "local-type";
    public static final String LOCAL_HANDSHAKE_DATA = "local-handshake-data";
    public static final String REMOTE_FLAGS = "remote-flags";
    public static final String REMOTE_ID = "remote-id";
    public static final String REMOTE_NAME = "remote-name";
    public static final String REMOTE_LABEL = "remote-label";
    public static final String REMOTE_TYPE = "remote-type";
    public static final String DATASRC_TCP_NODELAY_OFF = "datasrc-tcp-nodelay-off";
    public static final String DATASRC_REJECT_NEW_PEERS = "datasrc-reject-new-peers";
    public static final String QUEUE_SIZE = "queue-size";
    public static final String ADDR = "addr";
    public static final String PORT = "port";
    public static final String HEARTBEAT_TIME = "heartbeat-time";
    public static final String HEARTBEAT_SLACK_TIME = "heartbeat-slack-time";

    /**
     * SSL keys. The datasrc- prefixed ones are global and shared by the server socket and every
     * SSL peer, which load both key store and trust store from the same keystore file. The ssl-
     * prefixed ones are per peer. DEFAULT_SSL_ALGORITHM applies when no ssl options are given.
     */
    public static final String DATASRC_SSL_ENABLE = "datasrc-ssl-enable";
    public static final String DATASRC_SSL_PORT = "datasrc-ssl-port";
    public static final String DATASRC_SSL_CERTIFICATE = "datasrc-ssl-certificate";
    public static final String DATASRC_SSL_KEYSTORE = "datasrc-ssl-keystore";
    public static final String DATASRC_SSL_PASSWORDFILE = "datasrc-ssl-passwordfile";
    public static final String DATASRC_SSL_SSLOPTIONS = "datasrc-ssl-ssloptions";
    public static final String DATASRC_SSL_CIPHERLIST = "datasrc-ssl-cipherlist";
    public static final String PEER_SSL = "ssl";
    public static final String PEER_SSL_ACCEPT_CERTIFICATE = "ssl-accept-certificate";
    public static final String PEER_SSL_PRESENT_CERTIFICATE = "ssl-present-certificate";
    public static final String PEER_SSL_CIPHERLIST = "ssl-cipherlist";
    public static final String DEFAULT_SSL_ALGORITHM = "TLS";

    /**
     * Root children that hold the monitoring role definitions and the monitoring users, plus the
     * separator used to split every role list.
     */
    private static final String MON_ROLES_LIST = "mon-rolesList";
    private static final String MONUSER = "monuserList";
    private static final String ROLE_SEPARATOR = ",";

    /**
     * Root of the tree that all global lookups read; JMXConfigurer reaches it through the outer
     * instance.
     */
    private final Attribute parentAttribute;

    /**
     * Values that percentReplaces substitutes for %r, %a and %n, and %h.
     */
    private final String appName;
    private final String workingDir;
    private final String hostName;
    private final DataSourceConfiguration dataSourceConfiguration;

    public AttributeConfiguration(final Attribute rootAttribute, final String appName, final String workingDir,
            final String hostName) {
        this.parentAttribute = rootAttribute;
        this.appName = appName;
        this.workingDir = workingDir;
        this.hostName = hostName;
        // Built over the same root, so typed reads through it and the reads made by configure come
        // from one tree.
        dataSourceConfiguration = new DataSourceConfigurationImpl(rootAttribute);
    }

    /**
     * Applies the whole tree to dataSource. The app name and id are set first. Logging must run
     * before peers, because each peer is given dataSource.getPacketLog() and logs through
     * dataSource.getLogger(). JMX follows the peers since it publishes the monitorables they
     * return. A checked exception from a missing log directory, a keystore or an incomplete SSL
     * setup ends configuration part way, leaving earlier steps applied.
     */
    public void configure(final ConfigurableDatasource dataSource)
            throws FileNotFoundException, CertificateException, NoSuchAlgorithmException, KeyStoreException,
            IOException, AttributeConfigurationException {
        dataSource.setAppName(appName);

        // An absent datasrc-id leaves the source's id untouched; a non-numeric one makes parseInt
        // throw NumberFormatException.
        final String id = attr(DATASRC_ID);
        if (!id.isEmpty()) {
            dataSource.setId(Integer.parseInt(id));
        }

        // This name, not appName, is what the event and packet log creators receive as the
        // application name.
        final String applicationName = dataSource.getName();

        final Attribute logList = parentAttribute.getChildByName(LOG_LIST);
        configureLog(dataSource, logList, applicationName);

        final Attribute peerList = parentAttribute.getChildByName(PEER_LIST);
        final Set<Monitorable> monitorables = configurePeers(dataSource, peerList);
        final Attribute fieldsList = parentAttribute.getChildByName(FIELD_LIST);
        configureFields(dataSource, fieldsList);
        final Attribute patternList = parentAttribute.getChildByName(PATTERN_LIST);
        configurePatterns(dataSource, patternList);

        configureJmx(dataSource, monitorables);

        configureListeningSocket(dataSource);

        configureUDPSignal(dataSource);

        configureLatencyChain(dataSource);

        configureSSLServer(dataSource);
    }

    /**
     * Sets up the server-side SSL socket factory only when datasrc-ssl-enable parses as true; any
     * other value, including an absent key, leaves it off. The generator gets null as its accept
     * alias, unlike the per-peer generators, which pass ssl-accept-certificate.
     */
    private void configureSSLServer(final ConfigurableDatasource dataSource)
            throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        final Boolean useSsl = Boolean.parseBoolean(attr(DATASRC_SSL_ENABLE, "false"));
        dataSource.getLogger().log(Level.FINE, "SSLServerSocket usage is set to: " + useSsl);

        if (useSsl) {
            final String globalKeyStorePath = attr(DATASRC_SSL_KEYSTORE);
            final String presentAlias = attr(DATASRC_SSL_CERTIFICATE);
            final String passwordFilePath = attr(DATASRC_SSL_PASSWORDFILE);
            final String sslOptions = attr(DATASRC_SSL_SSLOPTIONS, DEFAULT_SSL_ALGORITHM);

            // All three global values are required together; a missing one fails before any file
            // is read.
            if (globalKeyStorePath.isEmpty() || passwordFilePath.isEmpty() || presentAlias.isEmpty()) {
                throw new AttributeConfigurationException(
                        "Must specify the 'datasrc-ssl-keystore' and " +
                                "'datasrc-ssl-passwordfile' and 'datasrc-ssl-certificate' on the global when ssl " +
                                "is enabled on the global.");
            }

            final KeyStoreLoader keyStoreLoader = new KeyStoreLoader(dataSource.getLogger());
            final String keyStorePassword = keyStoreLoader.loadPasswordFromFile(passwordFilePath);
            final KeyStore keyStore = keyStoreLoader.loadKeyStore(globalKeyStorePath, keyStorePassword);
            final KeyStore trustStore = keyStoreLoader.loadTrustStore(globalKeyStorePath, keyStorePassword);

            final SSLSocketFactoryGenerator generator = new SSLSocketFactoryGenerator(presentAlias, null,
                    keyStore, trustStore, keyStorePassword, sslOptions, dataSource.getLogger());
            dataSource.setSSLSocketFactoryGenerator(generator);

            // An absent cipher list passes null rather than an empty array.
            final String[] cipherSuites = getCipherSuites(attr(DATASRC_SSL_CIPHERLIST, null));
            dataSource.setCipherSuites(cipherSuites);
        }
    }

    /**
     * Splits on commas without trimming, so "A, B" yields "A" and " B"; null stays null.
     */
    private String[] getCipherSuites(final String cipherSuiteList) {
        if (cipherSuiteList != null) {
            return cipherSuiteList.split(",");
        } else {
            return null;
        }
    }

    /**
     * returns a copy of in with the % values mapped to the appropriate system properties.
     * e.g
     * %r is mapped to the working dir
     * %h is mapped to the host name
     * %u is mapped to the user.home directory
     * %t is mapped to the java.io.tmpdir directory
     * %a is mapped to the application name
     * %n is mapped to the application name
     */
    public String percentReplaces(final String in) {
        // The replacements run in sequence, so text inserted by one, such as a working dir that
        // contains %h, is expanded again by a later one. String.replace throws on a null input or
        // a null replacement, for example a null hostName, and the catch turns that into a null
        // result. Example: "%r/logs/%a.log" with workingDir /srv and appName feed gives
        // /srv/logs/feed.log.
        try {
            return in
                    .replace("%r", workingDir)
                    .replace("%a", appName)
                    .replace("%n", appName)
                    .replace("%u", System.getProperty("user.home"))
                    .replace("%t", System.getProperty("java.io.tmpdir"))
                    .replace("%h", hostName);
        } catch (final Exception ignored) {
            return null;
        }
    }

    /**
     * Returns null when the attribute has no first value, otherwise that value expanded; both
     * calls mark the attribute used.
     */
    public String getAttributeValue(final Attribute attr) {
        if (attr.getValueAndMarkUsed() == null) {
            return null;
        }
        return percentReplaces(attr.getValueAndMarkUsed());
    }

    /**
     * Null when the first value is null; otherwise every value expanded in order, collected in a
     * new list of the same size.
     */
    private List<String> getAttributeValues(final Attribute attr) {
        if (attr.getValueAndMarkUsed() == null) {
            return null;
        }
        final List<String> attributeValues = attr.getValuesAndMarkUsed();
        final List<String> attributeValuesReplaced = new ArrayList<String>(attributeValues.size());
        for(final String str : attributeValues) {
            attributeValuesReplaced.add(percentReplaces(str));
        }
        return attributeValuesReplaced;
    }

    /**
     * An enabled chain is always switched to simple mode and installed, even when all three field
     * names are empty, in which case the manager keeps its own field names.
     */
    private void configureLatencyChain(final ConfigurableDatasource dataSource) {
        final Boolean useLatencyChain = Boolean.parseBoolean(attr(LATENCY_CHAIN_ENABLE, "false"));
        if (!useLatencyChain) {
            return;
        }
        final LatencyChainManager lchainManager = new LatencyChainManager();

        final String initTs = attr(LATENCY_CHAIN_INIT_TS_FIELD);
        final String listTs = attr(LATENCY_CHAIN_LIST_TS_FIELD);
        final String listEvent = attr(LATENCY_CHAIN_LIST_EVENT_FIELD);

        if (!initTs.equals("")) {
            lchainManager.setLatencyInitTimeStampFieldName(initTs);
        }

        if (!listEvent.equals("")) {
            lchainManager.setLatencyListEventFieldName(listEvent);
        }

        if (!listTs.equals("")) {
            lchainManager.setLatencyListTimeStampFieldName(listTs);
        }

        lchainManager.useSimpleLatencyChain();

        dataSource.setLatencyChainManager(lchainManager);
        dataSource.getLogger().fine("configured latency-chain " + attr(LATENCY_CHAIN_NAME) + " " +
                lchainManager.toString());
    }

    /**
     * A missing udp-port returns at once, and -1 given explicitly has the same effect.
     */
    private void configureUDPSignal(final ConfigurableDatasource dataSource) {

        final int port = attrInt(UDP_PORT, -1);
        if (port == -1) {
            return;
        }
        final String address = attr(UDP_INTERFACE);

        // A failure to create the signal is logged as a warning, and configuration continues
        // without a UDP signal.
        try {
            final UDPSignal udpSignal = new UDPSignal(address, port, dataSource.getLogger());
            dataSource.setUDPSignal(udpSignal);
        } catch (final Exception e) {
            dataSource.getLogger().log(Level.WARNING, "Failed to create UDPSignal address={0} " +
                    "port={1} \n          : {2}", new Object[]{address, port, e});
        }


    }

    /**
     * Plain and SSL sockets both take their address from datasrc-interface, defaulting to
     * localhost, and each gets port 0 when its port key is absent.
     */
    private void configureListeningSocket(final ConfigurableDatasource dataSource) {
        dataSource.setAddress(attr(DATASRC_INTERFACE, "localhost"));
        dataSource.setPort(attrInt(DATASRC_PORT, 0));
        dataSource.setSSLPort(attrInt(DATASRC_SSL_PORT, 0));
        dataSource.setSSLAddress(attr(DATASRC_INTERFACE, "localhost"));
    }

    /**
     * Each child of fieldList holds a name and a number as its first two values; for example
     * values Bid and 22 register field Bid as number 22. Values are read raw, with no % expansion,
     * and a non-numeric number throws NumberFormatException. A missing list still installs an
     * empty FieldManager.
     */
    private void configureFields(final ConfigurableDatasource dataSource, final Attribute fieldList) {
        final FieldManager fm = new FieldManagerImpl();
        if(fieldList != null) {
            for (final Attribute field : fieldList.getChildren()) {
                final String fieldName = field.getValueAndMarkUsed(0);
                final int fieldNumber = Integer.parseInt(field.getValueAndMarkUsed(1));
                fm.addField(fieldName, fieldNumber);
            }
        }

        dataSource.setFieldManager(fm);
    }

    /**
     * Each child pairs an internal name with an external name, read raw in that order; a missing
     * list still installs an empty PatternManager.
     */
    private void configurePatterns(final ConfigurableDatasource dataSource, final Attribute patternList) {
        final PatternManager pm = new PatternManager();
        if(patternList != null) {
            for(final Attribute pattern : patternList.getChildren()) {
                final String internalName = pattern.getValueAndMarkUsed(0);
                final String externalName = pattern.getValueAndMarkUsed(1);
                pm.addPattern(new Pattern(internalName, externalName));
            }
        }

        dataSource.setPatternManager(pm);
    }

    /**
     * Finds the event_log and packet_log entries through their name child; if two entries share a
     * name, the later one wins. Directory checks run before any log is created, so a missing
     * directory ends configuration with FileNotFoundException. With a custom logger the event log
     * is neither checked nor created, but the packet log still is, and it reports through that
     * custom logger.
     */
    private void configureLog(final ConfigurableDatasource dataSource, final Attribute logList,
            final String applicationName) throws FileNotFoundException {
        Attribute eventLogAttr = null;
        Attribute packetLogAttr = null;

        if(logList != null) {
            for (final Attribute addLog : logList.getChildren()) {
                final String logName = addLog.getChildByName(NAME).getValueAndMarkUsed();
                if(EVENT_LOG_ATTR.equals(logName)) {
                    eventLogAttr = addLog;
                }
                else if(PACKET_LOG_ATTR.equals(logName)) {
                    packetLogAttr = addLog;
                }
            }
        }

        final LogAttributesBag defaultLogValues = createDefaultLogAttributesBag();
        final LogAttributesBag eventLogValues = createLoggerAttributesFromFileOrReturnDefaults(eventLogAttr, defaultLogValues);


        // When these keys are absent, the defaults are used exactly as written, since attr expands
        // only values found in the tree.
        final String logDir = attr(LOG_DIR, "%r/var");
        final String eventLog = attr(EVENT_LOG, DATASOURCE_LOG_DEFAULT);
        if(!dataSource.isCustomLogger()){
            // A name with a slash carries its own directory, e.g. logs/ds.log checks logs;
            // otherwise the file goes under logDir, which must then exist.
            if(eventLog.contains("/")) {
                 checkIfDirectoryExists(eventLog.substring(0,eventLog.lastIndexOf("/")));
            } else {
                checkIfDirectoryExists(logDir);
            }
        }

        final Logger logger = createEventLoggerOrReturnTheExistingLogger(dataSource, applicationName, eventLogValues, logDir, eventLog);
        if(!dataSource.isCustomLogger()) {
            logger.log(Level.FINE, "Configuring event log " + eventLog + " in dir " + logDir);
        }

        final LogAttributesBag packetLogValues = createLoggerAttributesFromFileOrReturnDefaults(packetLogAttr, defaultLogValues);
        // An explicit name is expanded by attr, e.g. packet-%a.log for app feed becomes
        // packet-feed.log; the default is returned unexpanded.
        String packetLogName = attr(DATASRC_PKT_LOG_DEFAULT, PACKET_A_LOG_DEFAULT);

        // Only a bare name is placed under logDir. A name with a slash is used as given, and a
        // /dev/null style name turns the packet log off without any directory check.
        if(!packetLogName.contains("/")) {
            if(!isDevNull(packetLogName)) {
                checkIfDirectoryExists(logDir);
                packetLogName = logDir + "/" + packetLogName;
            }
        }

        logger.log(Level.FINE,"Configuring packetLogName " + packetLogName);

        // isDevNull is checked on the final name; a bare nul or /dev/null was left without the
        // logDir prefix, so it still matches here.
        dataSource.setPacketLog(createPacketLog(packetLogValues, applicationName, packetLogName, isDevNull(packetLogName), logger));
    }

    /**
     * Fails when the path does not exist or names something other than a directory.
     */
    private void checkIfDirectoryExists(final String dir)
            throws FileNotFoundException {
        final File file = new File(dir);
        if(!file.exists() || !file.isDirectory()){
            throw new FileNotFoundException("The directory " + dir +
                    " does not exist in the file system");
        }
    }

    /**
     * With a custom logger, the existing one is returned and left in place. Otherwise a new event
     * logger is built and set on the data source, and the previous logger is only used to report
     * that setup.
     */
    private Logger createEventLoggerOrReturnTheExistingLogger(final ConfigurableDatasource dataSource,
            final String applicationName, final LogAttributesBag eventLogValues, final String logDir, final String eventLog) {
        Logger logger = null;
        if(dataSource.isCustomLogger()) {
            logger = dataSource.getLogger();
        }
        else {
            logger = createEventLog(dataSource.getLogger(), eventLogValues, applicationName, logDir, eventLog);
            dataSource.setLogger(logger);
        }
        return logger;
    }

    /**
     * Global log settings read from the root, applied to both logs unless a log entry overrides
     * them. Rotate on startup is always false. The cycle suffix uses simpleAttr, so its %
     * sequences reach the log creator unexpanded; percentReplaces would otherwise replace %u with
     * user.home.
     */
    private LogAttributesBag createDefaultLogAttributesBag() {
        final LogAttributesBag logDefaultValues = new LogAttributesBag();
        logDefaultValues.setLevel(attr(LOG_LEVEL, "INFO"));
        logDefaultValues.setMaxSize(attr(LOG_MAXSIZE, "0"));
        logDefaultValues.setCycleTime(attr(LOG_CYCLE_TIME, "240"));
        logDefaultValues.setCyclePeriod(attr(LOG_CYCLE_PERIOD, "1440"));
        logDefaultValues.setRotateLogOnStartup("false");
        logDefaultValues.setUseParentHandlers(attr(LOG_USE_PARENT_HANDLERS, "false"));
        logDefaultValues.setCycleSuffix(simpleAttr(LOG_CYCLE_SUFFIX, ".\\%u"));
        logDefaultValues.setCycleOffset(attr(LOG_CYCLE_OFFSET, "-1"));
        return logDefaultValues;
    }

    /**
     * The packet log always uses text patterns and a count of 10, and noPacketLog is passed as a
     * string.
     */
    private PacketLog createPacketLog(final LogAttributesBag values, final String applicationName, final String packetLogName,
            final boolean noPacketLog, final Logger logger) {
        final String patternType = "text";
        final String defaultCount = "10";
        final String noPacketLogStr = Boolean.toString(noPacketLog);

        final PacketLogCreator packetLogCreator = new PacketLogCreator(logger, applicationName,
                values.getMaxSize(), values.getCyclePeriod(), values.getCycleTime(), defaultCount,
                noPacketLogStr, values.getRotateLogOnStartup(), patternType, packetLogName,
                values.getCycleSuffix(), values.getCycleOffset());
        logger.log(Level.FINE,"Configuring packetLog " + packetLogCreator.getAllConfig());
        return packetLogCreator.newPacketLog();
    }

    /**
     * Starts from a bag constructed from the defaults. When an entry exists, every setting is
     * overwritten with the entry's own value, which is an empty string for a key the entry lacks,
     * not the global default. Without an entry the defaults stand as they are.
     */
    private LogAttributesBag createLoggerAttributesFromFileOrReturnDefaults(final Attribute attribute, final LogAttributesBag defaultValues) {


        final LogAttributesBag values = new LogAttributesBag(defaultValues);

        if (attribute != null) {
            values.setLevel(attr(attribute,LEVEL));
            values.setMaxSize(attr(attribute, MAXSIZE));
            values.setCycleTime(attr(attribute,TIME));
            values.setCyclePeriod(attr(attribute, PERIOD));
            values.setCycleOffset(attr(attribute,OFFSET));
            values.setCycleSuffix(simpleAttr(attribute, SUFFIX, ""));
            values.setRotateLogOnStartup("false");
            values.setUseParentHandlers(attr(attribute,USE_PARENT_HANDLERS));
        }

        return values;
    }

    /**
     * Always returns the logger named after DataSource, and java.util.logging hands back the same
     * instance for a given name, so repeated calls work on one shared logger. For a /dev/null
     * style name no log creator runs and the logger is returned as it is.
     */
    private Logger createEventLog(final Logger oldLogger, final LogAttributesBag values,  final String applicationName,
            final String logDir, final String eventLog) {
        // A name with a slash is used as given, as configureLog checked its own directory.
        final String eventLogName = eventLog.contains("/") ? eventLog : logDir + "/" + eventLog;
        final String count = "10";
        final String patternType = "text";
        final String defaultHandler = "true";
        final Logger newLogger = Logger.getLogger(DataSource.class.getName());

        if(!isDevNull(eventLog)) {
            final EventLogCreator creator = new EventLogCreator(newLogger, applicationName, values.getMaxSize(),
                    values.getCyclePeriod(), values.getCycleTime(), count, values.getRotateLogOnStartup(),
                    values.getLevel(), defaultHandler,
                    values.getUseParentHandlers(), patternType, eventLogName,
                    values.getCycleSuffix(), values.getCycleOffset());
            oldLogger.fine("Create event log" + creator.getErrorAllConfig());
            creator.createEventLog();
        }
        else {
            oldLogger.info("No event log: log name = " + eventLog);
        }
        return newLogger;
    }

    /**
     * Matches "/dev/null", "nul" or "nul:" in any letter case; a path such as /tmp/nul does not
     * match.
     */
    private boolean isDevNull(final String logName) {
        return DEV_NULL.equalsIgnoreCase(logName)
                || NUL.equalsIgnoreCase(logName)
                || NUL_COLON.equalsIgnoreCase(logName);
    }

    /**
     * The configurer is built with the data source's current logger, which by this point is the
     * one configureLog installed.
     */
    private void configureJmx(final ConfigurableDatasource dataSource, final Set<Monitorable> monitorables) {
        final JMXConfigurer jmxConfigurer = new JMXConfigurer(dataSource);
        jmxConfigurer.configureJmx(monitorables);
    }

    /**
     * The lookup behind most settings: a missing child gives defaultValue exactly as passed, with
     * no % expansion, while a present child gives its first value expanded and marked used.
     */
    private String attr(Attribute attribute, String name, final String defaultValue) {
        final Attribute child = attribute.getChildByName(name);
        if (child == null) {
            return defaultValue;
        }
        return getAttributeValue(child);
    }

    /**
     * Like attr but returns the raw first value, so % sequences survive.
     */
    private String simpleAttr(Attribute attribute, String name, final String defaultValue){
        final Attribute child = attribute.getChildByName(name);
        if (child == null) {
            return defaultValue;
        }
        return child.getValueAndMarkUsed();
    }

    private String simpleAttr(final String name, final String defaultValue) {
        return simpleAttr(parentAttribute, name, defaultValue);
    }

    private String attr(Attribute attribute, String name) {
        return attr(attribute, name, "");
    }

    /**
     * A missing child yields a new empty list; a present one yields all its values expanded.
     */
    private List<String> attrs(Attribute attribute, final String name) {
        final Attribute child = attribute.getChildByName(name);
        if (child == null) {
            return new ArrayList<>();
        }
        return getAttributeValues(child);
    }

    /**
     * An absent or empty value gives defaultValue; any other value must parse as an int, or
     * NumberFormatException propagates. E.g. queue-size absent gives 50, while "200" gives 200.
     */
    private int attrInt(Attribute attribute, final String name, final int defaultValue) {
        final String val = attr(attribute, name, "");
        if (val.isEmpty()) {
            return defaultValue;
        }
        return Integer.parseInt(val);
    }

    private int attrInt(final String name, final int defaultValue) {
        return attrInt(parentAttribute, name, defaultValue);
    }

    private String attr(final String name) {
        return attr(parentAttribute, name, "");
    }

    private String attr(final String name, final String defaultValue) {
        return attr(parentAttribute, name, defaultValue);
    }

    /**
     * Builds one peer per child of peerList, numbered from 0 in list order, and returns the
     * monitorables of all of them for JMX. Without a peer list it returns an immutable empty set.
     * A peer is added to the data source only after all its settings succeed, so an SSL error
     * thrown midway leaves earlier peers added and none after it.
     */
    private Set<Monitorable> configurePeers(final ConfigurableDatasource dataSource, final Attribute peerList)
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, AttributeConfigurationException {
        if (peerList == null) {
            return Collections.emptySet();
        }
        final Set<Monitorable> monitorables = new HashSet<Monitorable>();
        int peerIndex = 0;

        // Global fallbacks for the local side: id -1 when datasrc-id is absent, and name %a-%h,
        // which percentReplaces below expands; e.g. app feed on host h1 gives feed-h1.
        final int defaultLocalId = attrInt(DATASRC_ID, -1);
        final String defaultLocalName = attr(DATASRC_NAME, "%a-%h");
        final String defaultLocalLabel = attr(DATASRC_LOCAL_LABEL);

        for (final Attribute attribute : peerList.getChildren()) {
            final Peer peer = dataSource.createPeer(peerIndex);
            // Monitorables are collected right after the peer is created, before any of its
            // settings are applied.
            monitorables.addAll(peer.getMonitorables());

            final String name = attribute.getName();

            peer.addPacketLog(dataSource.getPacketLog());

            final PeerInfo localInfo = new PeerInfo(name);
            localInfo.setFlags(attr(attribute, LOCAL_FLAGS));
            localInfo.setId(attrInt(attribute, LOCAL_ID, defaultLocalId));
            localInfo.setName(percentReplaces(attr(attribute, LOCAL_NAME, defaultLocalName)));
            localInfo.setLabel(attr(attribute, LOCAL_LABEL, defaultLocalLabel));
            // Types are written with | separators and stored upper-case with spaces, e.g.
            // broadcast|names becomes BROADCAST NAMES.
            final String typeConfig = attr(attribute, LOCAL_TYPE).replaceAll("\\|", " ");
            localInfo.setType(typeConfig.toUpperCase());
            localInfo.setExtraVals(attrs(attribute, LOCAL_HANDSHAKE_DATA));
            peer.setLocal(localInfo);

            final PeerInfo remoteInfo = new PeerInfo(name);
            remoteInfo.setFlags(attr(attribute, REMOTE_FLAGS));
            // The remote side has no global fallbacks: an absent key gives id -1, an empty name
            // and a null label.
            remoteInfo.setId(attrInt(attribute, REMOTE_ID, -1));
            remoteInfo.setName(percentReplaces(attr(attribute, REMOTE_NAME)));
            remoteInfo.setLabel(attr(attribute, REMOTE_LABEL, null));
            final String remoteTypeConfig = attr(attribute, REMOTE_TYPE).replaceAll("\\|", " ");
            remoteInfo.setType(remoteTypeConfig.toUpperCase());
            peer.setRemote(remoteInfo);

            // Both global flags act on presence: any non-empty datasrc-tcp-nodelay-off turns TCP
            // no-delay off for every peer, and any non-empty datasrc-reject-new-peers passes false
            // to setEjectExistingConnection.
            peer.setEnableTCPNoDelay(attr(DATASRC_TCP_NODELAY_OFF).isEmpty());
            peer.setEjectExistingConnection(attr(DATASRC_REJECT_NEW_PEERS).isEmpty());
            peer.setMsgQueueSize(attrInt(attribute, QUEUE_SIZE, 50));

            // With global SSL on, every peer needs an accept alias, even when its own ssl flag is
            // off.
            final Boolean useSsl = Boolean.parseBoolean(attr(DATASRC_SSL_ENABLE, "false"));
            final String acceptAlias = attr(attribute, PEER_SSL_ACCEPT_CERTIFICATE);
            if (useSsl && acceptAlias.equals("")) {
                throw new AttributeConfigurationException(
                        "Must specify a 'ssl-accept-certificate' for peer when SSL is enabled.");
            }

            peer.setAcceptCertificate(acceptAlias);

            // attr returns an empty string for an absent key, which parseBoolean reads as false,
            // so only an explicit true turns on SSL for this peer.
            final String peerSsl = attr(attribute, PEER_SSL);
            if ((null != peerSsl) && Boolean.parseBoolean(peerSsl)) {
                peer.setSsl(true);

                final String presentAlias = attr(attribute, PEER_SSL_PRESENT_CERTIFICATE);
                final String globalKeyStorePath = attr(DATASRC_SSL_KEYSTORE);
                final String passwordFilePath = attr(DATASRC_SSL_PASSWORDFILE);
                final String sslOptions = attr(DATASRC_SSL_SSLOPTIONS, DEFAULT_SSL_ALGORITHM);

                if (presentAlias.isEmpty()) {
                    throw new AttributeConfigurationException(
                            "Must specify the 'ssl-present-certificate' when ssl is enabled for peer: " +
                                    attribute.getName());
                }

                if (globalKeyStorePath.isEmpty() || passwordFilePath.isEmpty()) {
                    throw new AttributeConfigurationException(
                            "Must specify the 'datasrc-ssl-keystore' and 'datasrc-ssl-passwordfile' " +
                                    "on the global when ssl is enabled for peer: " + attribute.getName());
                }

                // The keystore is loaded again for each SSL peer, and the generator pairs this
                // peer's present alias with its accept alias.
                final KeyStoreLoader keyStoreLoader = new KeyStoreLoader(dataSource.getLogger());
                final String keyStorePassword = keyStoreLoader.loadPasswordFromFile(passwordFilePath);
                final KeyStore keyStore = keyStoreLoader.loadKeyStore(globalKeyStorePath, keyStorePassword);
                final KeyStore trustStore = keyStoreLoader.loadTrustStore(globalKeyStorePath, keyStorePassword);

                final SSLSocketFactoryGenerator generator = new SSLSocketFactoryGenerator(presentAlias,
                        acceptAlias, keyStore, trustStore, keyStorePassword, sslOptions, dataSource.getLogger());
                peer.setSSLSocketFactoryGenerator(generator);

                final String[] cipherSuites = getCipherSuites(attr(attribute, PEER_SSL_CIPHERLIST, null));
                peer.setCipherSuites(cipherSuites);
            } else {
                peer.setSsl(false);
            }

            final String host = attr(attribute, ADDR);
            final int port = attrInt(attribute, PORT, 0);

            // A destination is added only when there is both a host and a non-zero port; otherwise
            // the peer gets no address from here.
            if (!host.isEmpty() && port != 0) {
                final InetSocketAddress pair = new InetSocketAddress(host, port);
                peer.addDestination(pair);
            }

            // Heartbeat seconds become milliseconds: 10 gives 10000, and the default slack of 5
            // gives 5000. An absent or non-positive time adds no heartbeat.
            final int time = secondsToMillis(attrInt(attribute, HEARTBEAT_TIME, -1));
            if (time > 0) {
                final int slackTime = secondsToMillis(attrInt(attribute, HEARTBEAT_SLACK_TIME, 5));

                dataSource.getLogger().fine("Peer " + peer.getPeerNumber() + " heartbeat time:" + time
                        + " slacktime:" + slackTime);

                final Heartbeat heartbeat = new HeartbeatImpl(peer, dataSource.getLogger());
                heartbeat.setHeartbeatTime(time);
                heartbeat.setHeartbeatSlackTime(slackTime);
                peer.addHeartbeat(heartbeat);
            }

            dataSource.addPeer(peer);
            peerIndex++;
        }

        return monitorables;
    }

    /**
     * Only positive values are scaled by 1000; zero and negatives, including the -1 marker for an
     * absent key, come back unchanged.
     */
    private int secondsToMillis(final int seconds) {
        if (seconds > 0) {
            return seconds * 1000;
        }
        return seconds;
    }

    /**
     * Typed access to the same root tree, for code outside this class.
     */
    public DataSourceConfiguration getDataSourceConfiguration() {
        return dataSourceConfiguration;
    }

    /**
     * Turns the root's monitoring options into a JMXManager with user credentials, per-bean
     * operation role maps and default roles. It reads through the outer instance's attr helpers
     * and parentAttribute. The second constructor takes a ready-made manager instead of building
     * one from the data source's logger.
     */
    class JMXConfigurer {
        private final JMXManager jmxManager;
        private final ConfigurableDatasource dataSource;

        JMXConfigurer(final ConfigurableDatasource dataSource) {
            this.dataSource = dataSource;
            this.jmxManager = new JMXManager(dataSource.getLogger());
        }

        JMXConfigurer(final ConfigurableDatasource dataSource, final JMXManager jmxManager) {
            this.dataSource = dataSource;
            this.jmxManager = jmxManager;
        }

        /**
         * Set as the instance is built, before either constructor body runs; when mon-rolesList is
         * absent it holds a new NullAttribute, so the field is never null.
         */
        private final Attribute monRolesList = getAttributeOrNullAttribute(MON_ROLES_LIST);

        void configureJmx(final Set<Monitorable> monitorables) {
            // Options are marked used before the enable check, so they count as used even when JMX
            // stays off.
            markAllJmxAttributesAsUsed();
            // Both RMI ports must be present and not -1; a non-numeric port makes attrInt throw
            // NumberFormatException.
            if (isValid(RMI_CLIENT_PORT) && isValid(RMI_REGISTRY_PORT)) {
                jmxManager.setRoot(attr("application-name"));
                jmxManager.setServerType(attr(SERVER_TYPE, "javadatasrc"));
                jmxManager.setRmiClientPort(attrInt(RMI_CLIENT_PORT, -1));
                jmxManager.setRmiRegistryPort(attrInt(RMI_REGISTRY_PORT, -1));
                jmxManager.setEnable(true);
                jmxManager.setMonitorables(monitorables);
                // A null Users is passed when the root has no monuserList.
                jmxManager.setUsers(createJMXUserConfiguration(dataSource));
                setRoleMappings();

                dataSource.setJmxManager(jmxManager);
                // The manager is set on the data source before initialise, and any failure there
                // is rethrown unchecked, which ends configure.
                try {
                    jmxManager.initialise();
                } catch (final Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                dataSource.getLogger().log(Level.WARNING, "JMX not enabled. " +
                        "To enable, specify rmi-client-port and rmi-registry-port");
            }
        }

        private void markAllJmxAttributesAsUsed() {
            for(final String attributeName : possibleJmxOptions) {
                getAttributeOrNullAttribute(attributeName).getValueAndMarkUsed();
            }
        }

        /**
         * The options that markAllJmxAttributesAsUsed marks; MON_ATTRIBUTE_DEFAULT is not among
         * them.
         */
        private final String[] possibleJmxOptions = new String[]
                {RMI_CLIENT_PORT, RMI_REGISTRY_PORT, MON_ROLES_LIST, MONUSER, MON_OPERATION_DEFAULT};

        /**
         * True only when the key holds an int other than -1.
         */
        private boolean isValid(final String attributeName) {
            return attrInt(attributeName, -1) != -1;
        }

        /**
         * Returns the real child when present, otherwise a new NullAttribute, so the result is
         * never null.
         */
        Attribute getAttributeOrNullAttribute(final String attributeName) {
            if (attributeExists(attributeName)) {
                return parentAttribute.getChildByName(attributeName);
            } else {
                return new NullAttribute();
            }
        }

        private boolean attributeExists(final String attributeName) {
            return parentAttribute.getChildByName(attributeName) != null;
        }

        /**
         * Operation access combines the per-bean member maps, the global default roles and the
         * per-bean default roles; attribute access is built only from RoleMapping's allow-all
         * constants.
         */
        void setRoleMappings() {
            final RoleMapping operationRoleMapping =
                    new RoleMapping(getAllOperationRoleMapping(), getGlobalDefaultOperationRoles(),
                    getObjectDefaultOperationRoles());

            final RoleMapping attributeRoleMapping =
                    new RoleMapping(RoleMapping.ALLOW_ALL_METHODS,
                            RoleMapping.GLOBAL_ALLOW_ALL_METHODS, RoleMapping.ALLOW_ALL_METHODS);
            jmxManager.setRoleMappings(operationRoleMapping, attributeRoleMapping);
        }

        String[] getGlobalDefaultOperationRoles() {
            return getBeanRoles(attr(MON_OPERATION_DEFAULT));
        }

        String[] getGlobalDefaultAttributeRoles() {
            return getBeanRoles(attr(MON_ATTRIBUTE_DEFAULT));
        }

        /**
         * Only beans whose operation-default names at least one role get an entry, so a default of
         * * or an empty one leaves the bean out. A repeated bean name keeps its last entry.
         */
        Map<String, String[]> getObjectDefaultOperationRoles() {
            final Map<String, String[]> mBeanOperationRoleMapping = new HashMap<String, String[]>();
            for (final Attribute monRole : monRolesList.getChildren()) {
                final String name = attr(monRole, BEAN_NAME);
                final String[] beanRoles = getBeanRoles(attr(monRole, OPERATION_DEFAULT));
                if(anyRolesSpecified(beanRoles)) {
                    mBeanOperationRoleMapping.put(name, beanRoles);
                }
            }
            return mBeanOperationRoleMapping;
        }

        Map<String, String[]> getObjectDefaultAttributeRoles() {
            final Map<String, String[]> mBeanAttributeRoleMapping = new HashMap<String, String[]>();
            for (final Attribute monRole : monRolesList.getChildren()) {
                final String name = attr(monRole, BEAN_NAME);
                final String[] beanRoles = getBeanRoles(attr(monRole, ATTRIBUTE_DEFAULT));
                if(anyRolesSpecified(beanRoles)) {
                    mBeanAttributeRoleMapping.put(name, beanRoles);
                }
            }
            return mBeanAttributeRoleMapping;
        }

        private boolean anyRolesSpecified(final String[] beanRoles) {
            return beanRoles.length != 0;
        }

        /**
         * Every role definition gets an entry keyed by its bean name; one without an operation
         * child maps to RoleMapping.ALLOW_ALL_METHODS.
         */
        Map<String, Map<String, String[]>> getAllOperationRoleMapping() {
            final Map<String, Map<String, String[]>> mBeanOperationRoleMapping = new HashMap<String, Map<String, String[]>>();
            for (final Attribute monRole : monRolesList.getChildren()) {
               final String name = attr(monRole, BEAN_NAME);
                mBeanOperationRoleMapping.put(name, getOperationRoleMappingFromMonRole(monRole));
            }
            return mBeanOperationRoleMapping;
        }

        Map<String, Map<String, String[]>> getAllAttributeRoleMapping() {
            final Map<String, Map<String, String[]>> mBeanAttributeRoleMapping = new HashMap<String, Map<String, String[]>>();
            for (final Attribute monRole : monRolesList.getChildren()) {
                final String name = attr(monRole, BEAN_NAME);
                mBeanAttributeRoleMapping.put(name, getAttributeRoleMappingFromMonRole(monRole));
            }
            return mBeanAttributeRoleMapping;
        }

        private Map<String, String[]> getOperationRoleMappingFromMonRole(final Attribute monRole) {
            final Attribute operationRolePairsAttr = monRole.getChildByName(OPERATION);
            return getIndividualMemberRoleMapping(operationRolePairsAttr);
        }

        private Map<String, String[]> getAttributeRoleMappingFromMonRole(final Attribute monRole) {
            final Attribute attributeRolePairsAttr = monRole.getChildByName(ATTRIBUTE);
            return getIndividualMemberRoleMapping(attributeRolePairsAttr);
        }

        /**
         * A missing member child gives ALLOW_ALL_METHODS; a present one is parsed as member and
         * role-list pairs.
         */
        private Map<String, String[]> getIndividualMemberRoleMapping(final Attribute singleMemberTypeRoleAttribute) {
            if(singleMemberTypeRoleAttribute != null) {
                final List<String> operationRolePairs = singleMemberTypeRoleAttribute.getValuesAndMarkUsed();
                return getOperationRoleMappingFromPairs(operationRolePairs);
            }
            return RoleMapping.ALLOW_ALL_METHODS;
        }

        /**
         * Values alternate member name and role list. Java evaluates the two get(i++) calls left
         * to right, so the first is the key and the second its roles: [start, admin, stop,
         * "admin,ops"] gives start to [admin] and stop to [admin, ops]. An odd count throws
         * IllegalStateException before any entry is added, and a null list gives an empty map.
         */
        Map<String, String[]> getOperationRoleMappingFromPairs(final List<String> operations) {
            final Map<String, String[]> roleMappings = new HashMap<String, String[]>();
            if (operations == null) {
                return roleMappings;
            }
            if (operations.size() % 2 != 0) {
                throw new IllegalStateException("Expexted all operations to be in pairs");
            }
            int i = 0;
            while (i < operations.size()) {
                roleMappings.put(operations.get(i++), getBeanRoles(operations.get(i++)));
            }
            return roleMappings;

        }

        /**
         * Splits on commas and trims each role, dropping empty ones and *: " admin, *, ops " gives
         * [admin, ops], and "*" alone gives an empty array, which callers read as no roles
         * specified.
         */
        String[] getBeanRoles(final String rolesString) {
            if (rolesString == null) {
                return new String[0];
            }
            final List<String> tokens = new ArrayList<String>();
            for (String token : rolesString.trim().split(ROLE_SEPARATOR)) {
                token = token.trim();
                if ("".equals(token) || "*".equals(token)) {
                    continue;
                }
                tokens.add(token);
            }
            if (tokens.size() == 0) {
                return new String[0];
            }
            return tokens.toArray(new String[0]);
        }

        /**
         * Maps each bean name to its operation pairs, read from the given attribute's
         * mon-rolesList. It reads the beanname and operation children directly, not through the
         * attr helpers, so no % expansion applies.
         */
        public Map<String, Map<String, String[]>> getMonitoringRoles(final Attribute attribute) {
            final Map<String, Map<String, String[]>> monitoringRoles = new HashMap<String, Map<String, String[]>>();
            final Attribute monRoleDefinitions = attribute.getChildByName(MON_ROLES_LIST);
            for (final Attribute monRoleDefinition : monRoleDefinitions.getChildren()) {
                monitoringRoles.put(monRoleDefinition.getChildByName(BEAN_NAME).getValueAndMarkUsed(),
                        getOperationRoleMappingFromPairs(
                                monRoleDefinition.getChildByName(OPERATION).getValuesAndMarkUsed()));
            }

            return monitoringRoles;
        }

        /**
         * Returns null when there is no monuserList; otherwise one credential per entry, keyed by
         * user name.
         */
        Users createJMXUserConfiguration(final ConfigurableDatasource dataSource) {

            final Attribute userList = parentAttribute.getChildByName(MONUSER);
            if (userList == null) {
                return null;
            }

            final Users users = new Users();
            for (final Attribute individualUser : userList.getChildren()) {

                final String username = attr(individualUser, USER);
                final String[] roles = getUserRoles(attr(individualUser, ROLES, ""));
                Credential credential = null;

                // A hashed secure-pass takes priority over pass. Its value is passed raw, while a
                // plain pass goes through attr and is % expanded.
                final Attribute child = individualUser.getChildByName(SECURE_PASS);
                if (child == null) {
                    // No hash so use the plain password
                    credential = new User(username, attr(individualUser, PASS), roles);
                } else {
                    if (individualUser.getChildByName(PASS) != null) {
                        // Mark the ignored plain password as used
                        individualUser.getChildByName(PASS).getValueAndMarkUsed();
                        dataSource.getLogger().warning(
                                "User: " + username + " has both a " +  PASS + " and " +
                                        SECURE_PASS + " specified, defaulting to " + SECURE_PASS);
                    }
                    credential = new HTPasswdUser(username, child.getValueAndMarkUsed(), roles);
                }

                users.addUser(username, credential);
            }

            return users;
        }

        /**
         * Unlike getBeanRoles, a * anywhere grants every role: "admin,*" gives [*], and an empty
         * or null list also gives [*]. Otherwise it returns the trimmed, non-empty roles in order,
         * e.g. "ops, admin" gives [ops, admin].
         */
        String[] getUserRoles(final String rolesString) {
            if (rolesString == null) {
                return new String[]{"*"};
            }
            final List<String> tokens = new ArrayList<String>();
            for (String token : rolesString.trim().split(ROLE_SEPARATOR)) {
                token = token.trim();
                if ("".equals(token)) {
                    continue;
                }
                if ("*".equals(token)) {
                    return new String[]{"*"};
                }
                tokens.add(token);
            }
            if (tokens.size() == 0) {
                return new String[]{"*"};
            }
            return tokens.toArray(new String[0]);
        }
    }

    /**
     * Exposes the root tree through typed getters. Values are never % expanded except by the
     * Expanded variants, and scalar getters fall back to their default on absent or unparsable
     * values.
     */
    private class DataSourceConfigurationImpl implements DataSourceConfiguration {

        private final Attribute root;

        DataSourceConfigurationImpl(final Attribute root) {
            this.root = root;
        }

        @Override
        public boolean getBooleanValue(final String fieldName) {
            return getBooleanValue(fieldName, false);
        }

        /**
         * Only true or false, in any letter case, is accepted: "yes" or "1" gives defaultValue, as
         * does an absent key.
         */
        @Override
        public boolean getBooleanValue(final String fieldName, final boolean defaultValue) {
            final String attribute = getStringValue(fieldName);
            if (attribute.isEmpty()) {
                return defaultValue;
            }

            if (!attribute.equalsIgnoreCase("true") && !attribute.equalsIgnoreCase("false")) {
                return defaultValue;
            }

            return Boolean.parseBoolean(attribute);
        }

        @Override
        public int getIntValue(final String fieldName) {
            return getIntValue(fieldName, -1);
        }

        /**
         * Absent, empty or non-numeric values give defaultValue: "12a" gives the default, and " 12
         * " gives 12 because getStringValue trims.
         */
        @Override
        public int getIntValue(final String fieldName, final int defaultValue) {
            final String attribute = getStringValue(fieldName);
            if(attribute.isEmpty()) {
                return defaultValue;
            }
            try {
                return Integer.parseInt(attribute);
            } catch (final NumberFormatException e) {
                return defaultValue;
            }
        }

        @Override
        public double getDoubleValue(final String fieldName) {
            return getDoubleValue(fieldName, -1.0);
        }

        @Override
        public double getDoubleValue(final String fieldName, final double defaultValue) {
            final String attribute = getStringValue(fieldName);
            if(attribute.isEmpty()) {
                return defaultValue;
            }
            try {
                return Double.parseDouble(attribute);
            } catch(final NumberFormatException e) {
                return defaultValue;
            }
        }

        @Override
        public String getStringValue(final String fieldName) {
            return getStringValue(fieldName, "");
        }

        /**
         * Reads the raw, unexpanded value and trims it; a default that is used is trimmed too.
         */
        @Override
        public String getStringValue(final String fieldName, final String defaultValue) {
            return simpleAttr(root, fieldName, defaultValue).trim();
        }

        @Override
        public String getStringValueExpanded(final String fieldName) {
            return getStringValueExpanded(fieldName, "");
        }

        /**
         * Expansion runs after the default is chosen, so a default such as %t/cache is expanded as
         * well.
         */
        @Override
        public String getStringValueExpanded(final String fieldName, final String defaultValue) {
            return percentReplaces(getStringValue(fieldName, defaultValue));
        }

        /**
         * A missing key gives a new empty list.
         */
        @Override
        public List<String> getStringArrayValue(final String fieldName) {
            final Attribute child = root.getChildByName(fieldName);
            return child == null ? new ArrayList<String>() : child.getValuesAndMarkUsed();
        }

        @Override
        public List<String> getStringArrayValueExpanded(final String fieldName) {
            final List<String> rawStringArray = getStringArrayValue(fieldName);
            final List<String> expandedStringArray = new ArrayList<>(rawStringArray.size());
            for(final String value : rawStringArray) {
                expandedStringArray.add(percentReplaces(value));
            }
            return expandedStringArray;
        }

        /**
         * Each value goes through Boolean.parseBoolean, so anything other than true, in any letter
         * case, becomes false.
         */
        @Override
        public List<Boolean> getBooleanArrayValue(final String fieldName) {
            final List<String> fieldValuesAsStringArray = getStringArrayValue(fieldName);
            final List<Boolean> fieldValues = new ArrayList<>();
            for(final String value : fieldValuesAsStringArray) {
                fieldValues.add(Boolean.parseBoolean(value));
            }
            return fieldValues;
        }

        /**
         * Unlike getIntValue, a non-numeric element throws NumberFormatException instead of
         * falling back to a default.
         */
        @Override
        public List<Integer> getIntegerArrayValue(final String fieldName) {
            final List<String> fieldValuesAsStringArray = getStringArrayValue(fieldName);
            final List<Integer> fieldValues = new ArrayList<>();
            for(final String value : fieldValuesAsStringArray) {
                fieldValues.add(Integer.parseInt(value));
            }
            return fieldValues;
        }

        /**
         * A value that is not a number throws NumberFormatException, unlike getDoubleValue, which
         * falls back to its default.
         */
        @Override
        public List<Double> getDoubleArrayValue(final String fieldName) {
            final List<String> fieldValuesAsStringArray = getStringArrayValue(fieldName);
            final List<Double> fieldValues = new ArrayList<>();
            for(final String value : fieldValuesAsStringArray) {
                fieldValues.add(Double.parseDouble(value));
            }
            return fieldValues;
        }

        @Override
        public String toPrettyString(final StringBuilder builder, final String indent) {
            return root.toPrettyString(builder, indent);
        }

        /**
         * Returns the appName given to the outer instance, not the data source's name.
         */
        @Override
        public String getAppName() {
            return appName;
        }
    }
}
