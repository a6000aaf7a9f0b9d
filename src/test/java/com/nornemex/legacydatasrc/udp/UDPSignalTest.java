/*
 * Starts a LegacyDataSource that listens for UDP on a loopback port, sends it one datagram and
 * checks that the event log records it at FINE with the sender address and text. Binding the same
 * port again after stop shows that the data source released it.
 */
package com.nornemex.legacydatasrc.udp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornemex.legacydatasrc.LegacyDataSource;
import com.nornemex.legacydatasrc.LegacyPair;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UDPSignalTest
{
    @Test
    void aDatagramToTheConfiguredPortIsLoggedAndStoppingFreesThePort(@TempDir Path dir) throws Exception
    {
        InetSocketAddress address;
        // A socket bound to port 0 gets a free port from the system, and closing it leaves that
        // port for the data source.
        try (DatagramSocket free = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0)))
        {
            address = (InetSocketAddress) free.getLocalSocketAddress();
        }
        Path log = dir.resolve("udp.log");
        // DEBUG lets the FINE line through, and the packet log goes to /dev/null so it needs no
        // file.
        LegacyDataSource dataSource = new LegacyDataSource("event-log " + log + "\nlog-level DEBUG\n"
                + "datasrc-pkt-log /dev/null\nudp-interface 127.0.0.1\nudp-port " + address.getPort() + "\n", dir.toString());
        dataSource.start();
        try (DatagramSocket sender = new DatagramSocket())
        {
            byte[] signal = "wake up".getBytes(StandardCharsets.UTF_8);
            sender.send(new DatagramPacket(signal, signal.length, address));
            LegacyPair.waitUntil("no UDP signal logged", () -> Files.readString(log).contains("UDP signal from"));
            String text = Files.readString(log);
            assertTrue(text.matches("(?s).*FINE: UDP signal from /127\\.0\\.0\\.1:\\d+: wake up\n.*"), text);
        }
        finally
        {
            dataSource.stop();
        }
        // Binding throws if stop left the data source's socket open.
        new DatagramSocket(address).close();
    }
}
