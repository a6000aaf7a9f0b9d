package com.nornemex.legacydatasrc;

import com.nornemex.datasource.DataSource;
import com.nornemex.legacydatasrc.delay.XMLDelayManagerConfig;
import com.nornemex.legacydatasrc.latencychain.LatencyChainManager;
import com.nornemex.legacydatasrc.latencychain.XMLLatencyChainManagerConfig;
import com.nornemex.legacydatasrc.logging.application.EventLogCreator;
import com.nornemex.legacydatasrc.logging.packet.NullPacketLogImpl;
import com.nornemex.legacydatasrc.logging.packet.PacketLog;
import com.nornemex.legacydatasrc.logging.packet.PacketLogCreator;

import java.net.InetSocketAddress;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Configures a {@link LegacyDataSource} from a DataSource.xml document, the way
 * AttributeConfiguration does from a text configuration. The document is validated against
 * DataSource.xsd, taken from the directory in the system property
 * {@link Configurables#XML_SCHEMAS_DIR_PROPERTY} when it is set, else from the classpath resource
 * /xml_schemas/DataSource.xsd.
 *
 * @deprecated this is legacy code.
 */
@Deprecated
public class XMLDataSourceConfig extends XMLConfigurationContext {

  private static final String SCHEMA_FILE = "DataSource.xsd";

  private final LegacyDataSource dataSource;
  private PacketLog packetLog = new NullPacketLogImpl();
  private String eventLogFileName;
  private Peer peer;
  /** The context that parses the delayManager or latencyChainManager element being read. */
  private XMLConfigurationContext subContext;

  /**
   * Creates a parser that configures the given datasource.
   *
   * @param dataSource the datasource to configure
   * @deprecated this is legacy code.
   */
  @Deprecated
  public XMLDataSourceConfig(LegacyDataSource dataSource) {
    super(schemaSource());
    this.dataSource = dataSource;
  }

  private static String schemaSource() {
    String schemaDir = System.getProperty(Configurables.XML_SCHEMAS_DIR_PROPERTY);
    if (schemaDir != null) {
      return schemaDir + SCHEMA_FILE;
    }
    return XMLDataSourceConfig.class.getResource("/xml_schemas/" + SCHEMA_FILE).toExternalForm();
  }

  /**
   * @return the packet log of the packetLog element, or a null packet log if there is none.
   * @deprecated this is legacy code.
   */
  @Deprecated
  public PacketLog getPacketLog() {
    return packetLog;
  }

  /**
   * {@inheritDoc}
   *
   * @deprecated this is legacy code.
   */
  @Deprecated
  @Override
  public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException {
    if (qName.equals("delayManager") || qName.equals("latencyChainManager")) {
      // The element is read by its own context, which hands control back at its end.
      subContext = qName.equals("delayManager") ? new XMLDelayManagerConfig(dataSource, this)
          : new XMLLatencyChainManagerConfig(eventLogFileName, this);
      getXMLReader().setContentHandler(subContext);
      subContext.startElement(namespaceURI, sName, qName, attrs);
      return;
    }
    startElementLogger(namespaceURI, sName, qName, attrs);
    if (qName.equals("dataSource")) {
      setAttributes(dataSource, attrs);
    } else if (qName.equals("eventLog")) {
      createEventLog(attrs);
    } else if (qName.equals("packetLog")) {
      packetLog = new PacketLogCreator(dataSource.getLogger(), dataSource.getName(), value(attrs, "maxSize", "0"),
          value(attrs, "cyclePeriod", "1440"), value(attrs, "cycleTime", "240"), value(attrs, "count", "10"),
          value(attrs, "noPacketLog", "false"), value(attrs, "rotateLogOnStartup", "false"), "text",
          attrs.getValue("fileName"), "", "").newPacketLog();
    } else if (qName.equals("peer")) {
      peer = dataSource.createPeer(dataSource.numberOfPeers());
      peer.addPacketLog(packetLog);
      setAttributes(peer, attrs);
    } else if (qName.equals("local") || qName.equals("remote")) {
      boolean local = qName.equals("local");
      PeerInfo info = local ? peer.getLocal() : peer.getRemote();
      // As in the text configuration, an id that is not given is -1, which matches no peer.
      info.setId(-1);
      setAttributes(info, attrs);
      if (local) {
        peer.setLocal(info);
      } else {
        peer.setRemote(info);
      }
    } else if (qName.equals("destination")) {
      peer.addDestination(new InetSocketAddress(attrs.getValue("address"), Integer.parseInt(attrs.getValue("port").trim())));
    } else if (qName.equals("heartbeat")) {
      // Times are given in seconds; a time of 0 or less adds no heartbeat.
      long time = 1000L * Integer.parseInt(attrs.getValue("time").trim());
      if (time > 0) {
        Heartbeat heartbeat = new HeartbeatImpl(peer, dataSource.getLogger());
        heartbeat.setHeartbeatTime(time);
        heartbeat.setHeartbeatSlackTime(1000L * Integer.parseInt(value(attrs, "slackTime", "5").trim()));
        peer.addHeartbeat(heartbeat);
      }
    }
  }

  /**
   * {@inheritDoc}
   *
   * @deprecated this is legacy code.
   */
  @Deprecated
  @Override
  public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
    if (qName.equals("delayManager")) {
      dataSource.setDSSendManager((DSSendManager) subContext.getConfiguredObject());
    } else if (qName.equals("latencyChainManager")) {
      dataSource.setLatencyChainManager((LatencyChainManager) subContext.getConfiguredObject());
    } else {
      endElementLogger(namespaceURI, sName, qName);
      if (qName.equals("peer")) {
        dataSource.addPeer(peer);
      }
    }
  }

  private void setAttributes(Object o, Attributes attrs) throws SAXException {
    for (int attributeIndex = 0; attributeIndex < attrs.getLength(); attributeIndex++) {
      setAttribute(o, attrs, attributeIndex);
    }
  }

  private static String value(Attributes attrs, String name, String defaultValue) {
    String value = attrs.getValue(name);
    return value == null ? defaultValue : value;
  }

  /**
   * Creates the event log with the defaults of the text configuration, and makes its logger the
   * datasource's logger.
   */
  private void createEventLog(Attributes attrs) {
    eventLogFileName = attrs.getValue("fileName");
    Logger eventLogger = Logger.getLogger(DataSource.class.getName());
    new EventLogCreator(eventLogger, dataSource.getName(), value(attrs, "maxSize", "0"), value(attrs, "cyclePeriod", "1440"),
        value(attrs, "cycleTime", "240"), value(attrs, "count", "10"), value(attrs, "rotateLogOnStartup", "false"),
        value(attrs, "level", "INFO"), "true", value(attrs, "useParentHandlers", "false"), "text", eventLogFileName, "", "")
        .createEventLog();
    dataSource.setLogger(eventLogger);
  }
}
