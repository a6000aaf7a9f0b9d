/*
 * Before each test the text source is built, the two XML files are written, the XML source is
 * built from them and both are started; setup then waits until each side has reported two type-256
 * messages, one per peer. The tests check the Fields.xml table, updates in both directions, the
 * heartbeat period the text side takes up, the XML side's event log and the delay channel. After
 * each test both sources are stopped, each only if it was built.
 */
package com.nornemex.legacydatasrc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornemex.legacydatasrc.LegacyPair.Recorder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A data source configured from DataSource.xml and Fields.xml (id 1) and one configured from text
 * (id 2) on 127.0.0.1. The XML one connects out to the text one (its peer 0, with a heartbeat) and
 * the text one connects to the XML one's listening port (its peer 1, announcing id 3). The XML one
 * holds back the updates it sends on subjects starting with SLOW for a second.
 */
class XMLDataSourceConfigTest
{
    @TempDir
    Path dir;
    private final Recorder xmlEvents = new Recorder();
    private final Recorder textEvents = new Recorder();
    private LegacyDataSource xml;
    private LegacyDataSource text;

    @BeforeEach
    void start() throws Exception
    {
        int xmlPort = LegacyPair.freePort();
        int textPort = LegacyPair.freePort();
        // Peer 0 names only remote id 1 and waits for the XML side to dial in; peer 1 announces
        // local id 3 and dials the XML side's port.
        text = LegacyPair.listen(new LegacyDataSource("datasrc-name text\ndatasrc-id 2\ndatasrc-interface 127.0.0.1\n"
                + "datasrc-port " + textPort + "\nevent-log /dev/null\ndatasrc-pkt-log /dev/null\n"
                + "add-peer\nremote-id 1\nend-peer\nadd-peer\nlocal-id 3\naddr 127.0.0.1\nport " + xmlPort + "\nend-peer\n",
                dir.toString()), textEvents);
        // The first peer dials the text side with a one-second heartbeat; the second, for remote
        // id 3, has no destination and waits for the text side's second connection.
        Path config = Files.writeString(dir.resolve("DataSource.xml"), "<?xml version=\"1.0\"?>\n"
                + "<dataSource appName=\"xml\" address=\"127.0.0.1\" port=\"" + xmlPort + "\">\n"
                + "  <eventLog fileName=\"" + dir.resolve("xml.log") + "\"/>\n"
                + "  <peer>\n    <local id=\"1\" name=\"xml\"/>\n    <remote id=\"2\"/>\n"
                + "    <destination address=\"127.0.0.1\" port=\"" + textPort + "\"/>\n    <heartbeat time=\"1\"/>\n  </peer>\n"
                + "  <peer>\n    <local id=\"1\" name=\"xml\"/>\n    <remote id=\"3\"/>\n  </peer>\n"
                + "  <delayManager>\n    <delayChannel prefix=\"SLOW\" delayTime=\"1000\"/>\n  </delayManager>\n"
                + "</dataSource>\n");
        Path fields = Files.writeString(dir.resolve("Fields.xml"),
                "<fields>\n  <field name=\"BID\" number=\"22\"/>\n</fields>\n");
        // The cast lets the null select the constructor overload with a Map parameter.
        xml = LegacyPair.listen(new LegacyDataSource(config.toString(), fields.toString(), (Map<String, Object>) null), xmlEvents);
        // The text side starts first, so its port is listening when the XML side dials it.
        text.start();
        xml.start();
        // Each message reads peer index, type 256, remote id and remote name: the XML side sees id
        // 2 on peer 0 and id 3 on peer 1, because the text side announces 3 there. Sets are
        // compared since the two links may report in either order.
        assertEquals(Set.of("message 0 256 2 text", "message 1 256 3 text"),
                Set.of(xmlEvents.await("message"), xmlEvents.await("message")));
        assertEquals(Set.of("message 0 256 1 xml", "message 1 256 1 xml"),
                Set.of(textEvents.await("message"), textEvents.await("message")));
    }

    @AfterEach
    void stop()
    {
        for (LegacyDataSource dataSource : new LegacyDataSource[] { xml, text })
        {
            if (dataSource != null)
            {
                dataSource.stop();
            }
        }
    }

    @Test
    void anXmlConfiguredInstanceListensConnectsOutWithAHeartbeatLogsAndExchangesUpdates() throws Exception
    {
        assertEquals(22, xml.getFieldManager().getFieldByName("BID").getNumber());
        DSDataImpl update = new DSDataImpl(text, "T");
        update.addData(22, "1.5");
        // The text side has two links to the XML side, so this one send arrives there twice, once
        // per peer index.
        update.send();
        assertEquals(Set.of("update 0 T 22=1.5", "update 1 T 22=1.5"),
                Set.of(xmlEvents.await("update"), xmlEvents.await("update")));
        DSDataImpl reply = new DSDataImpl(xml, "X");
        reply.addData(22, "2.5");
        reply.send();
        assertEquals("update 0 X 22=2.5", textEvents.await("update 0"));
        // The text side has no heartbeat of its own and took up the period the XML side sent first.
        assertEquals(1000, text.getPeers().get(0).getHeartbeat().getHeartbeatTime());

        String log = Files.readString(dir.resolve("xml.log"));
        // The event log goes to the file named in eventLog and records the link to id 3.
        assertTrue(log.contains("INFO: Connected to peer 3 "), log);
    }

    @Test
    void theDelayChannelHoldsBackUpdatesWithItsPrefixAndLetsOthersThrough() throws Exception
    {
        // The clock is read before either send, so both timing checks measure from the same start.
        long sent = System.currentTimeMillis();
        for (String subject : new String[] { "SLOW.A", "FAST.B" })
        {
            DSDataImpl update = new DSDataImpl(xml, subject);
            update.addData(22, "1");
            update.send();
        }
        assertEquals("update 0 FAST.B 22=1", textEvents.await("update 0"));
        // FAST.B, sent second, overtakes SLOW.A, which the delay channel holds back.
        assertTrue(System.currentTimeMillis() - sent < 1000);
        textEvents.await("update 0 SLOW.A");
        // SLOW.A arrives no sooner than the channel's delayTime of 1000 ms after the sends.
        assertTrue(System.currentTimeMillis() - sent >= 1000);
    }
}
