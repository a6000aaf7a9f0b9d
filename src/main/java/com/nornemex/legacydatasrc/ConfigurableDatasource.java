package com.nornemex.legacydatasrc;

import com.nornemex.datasource.DataSourceConfiguration;
import com.nornemex.datasrc.fields.FieldManager;
import com.nornemex.legacydatasrc.delay.DelayManager;
import com.nornemex.legacydatasrc.latencychain.LatencyChainManager;
import com.nornemex.legacydatasrc.logging.packet.PacketLog;
import com.nornemex.legacydatasrc.mapping.object.PatternManager;
import com.nornemex.legacydatasrc.monitoring.jmx.JMXManager;
import com.nornemex.legacydatasrc.replay.ReplayManager;
import com.nornemex.legacydatasrc.ssl.SSLSocketFactoryGenerator;
import com.nornemex.legacydatasrc.udp.UDPSignal;

import java.util.logging.Logger;

/**
 * <br>
 * When any of the getXXX() methods return null, the value should be set by
 * setting the XXX system property and setXXX() methods should throw
 * IllegalStateExceptions after configure() has been called on the Datasource.
 * <br>
 * Setter methods do not replace any data currently set for that property i.e.
 * new values are added to those already set.
 */
public interface ConfigurableDatasource {

    /**
     * Per the rule above, a null result means the value is to be taken from the matching system
     * property.
     */
    public Logger getLogger();

    public PacketLog getPacketLog();

    public String getName();

    /**
     * Setters add to what is already set and throw IllegalStateException once configure() has been
     * called, so all setup must come before that call.
     */
    public void setPeerUp(int peerUp);

    public void setSendToDisconnectedPeers(boolean sendToDisconnectedPeers);

    public void setLogger(Logger logger);

    public boolean isCustomLogger();

    public void setUDPSignal(UDPSignal udpSignal);

    public void setPatternManager(PatternManager patternManager);

    public void setFieldManager(FieldManager fieldManager);

    public void setReplayManager(ReplayManager replayManager);

    public void setLatencyChainManager(LatencyChainManager latencyChainManager);

    public void setJmxManager(JMXManager jmxManager);

    public void setSSLSocketFactoryGenerator(
            SSLSocketFactoryGenerator generator);

    /**
     * Because setters add rather than replace, suites given in two calls are both kept.
     */
    public void setCipherSuites(String[] cipherSuites);

    /**
     * Only creates the peer; addPeer is the separate step that hands it to this datasource.
     */
    public Peer createPeer(int peerIndex);

    public void addPeer(Peer peer);

    public DelayManager createDelayManager();
    
    public void setAppName(String appName);

 	public void setPacketLog(PacketLog packetLog);

    public DataSourceConfiguration getConfiguration();

    /**
     * The deprecated setters below are bound by the same rules: values add up, and the setters
     * throw after configure().
     */
    @Deprecated
    public void setId(int id);

    @Deprecated
    public void setPort(int port);

    @Deprecated
    public void setSSLPort(int sslPort);

    @Deprecated
    public void setSSLAddress(String sslAddress);

    @Deprecated
    public void setAddress(String address);
}
