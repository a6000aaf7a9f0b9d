/*
 * Builds a key store holding three EC key pairs with the JDK's keytool, then runs two LegacyPairs
 * against a single SSL port. Only the main pair's provider is ever started; the stranger pair's
 * consumer dials that provider presenting "stranger", and the provider, which accepts only
 * "consumer", must refuse it twice. The main pair's consumer presents "consumer" and comes up.
 * After it stops, the stranger is refused again, so acceptance is checked on each new connection.
 */
package com.nornemex.legacydatasrc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.nornemex.legacydatasrc.monitoring.Monitorable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A provider listening for SSL (datasrc-ssl-*) and consumers connecting with per-peer ssl-*
 * settings, all with one JKS key store that holds the keys "provider", "consumer" and "stranger".
 */
class SslPeerTest
{
    @TempDir
    Path dir;

    private void keytool(String alias) throws Exception
    {
        // Uses the keytool of the running JDK; the store and every key share the password
        // "secret", which the password file repeats.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                "-genkeypair", "-alias", alias, "-dname", "CN=" + alias, "-keyalg", "EC", "-validity", "2", "-storetype", "JKS",
                "-keystore", dir.resolve("keys.jks").toString(), "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).start();
        // Output is drained before waitFor so a full pipe cannot stall keytool, and it becomes the
        // failure message.
        String output = new String(keytool.getInputStream().readAllBytes());
        assertEquals(0, keytool.waitFor(), output);
    }

    /** Waits until the consumer has failed to connect twice, i.e. it was refused on a reconnect too. */
    private static void refusedTwice(LegacyDataSource consumer) throws Exception
    {
        for (Monitorable monitorable : consumer.getPeers().get(0).getMonitorables())
        {
            // Only the monitorable whose name starts with "server.peer:" has its connection count
            // polled.
            if (monitorable.getMonitorableName().startsWith("server.peer:"))
            {
                // A count of 2 means the peer was refused on a retry as well, not only on its
                // first attempt.
                LegacyPair.waitUntil("still not refused twice",
                        () -> (Long) monitorable.getMonitorableAttribute("failed-connection-count").getValue() >= 2);
            }
        }
        assertFalse(consumer.isPeerUp(0));
    }

    @Test
    void peersConnectOverSslAndACertificateThatIsNotAcceptedIsRefused() throws Exception
    {
        for (String alias : new String[] { "provider", "consumer", "stranger" })
        {
            keytool(alias);
        }
        Files.writeString(dir.resolve("password"), "secret\n");
        int sslPort = LegacyPair.freePort();
        String keys = "datasrc-ssl-keystore " + dir.resolve("keys.jks") + "\ndatasrc-ssl-passwordfile " + dir.resolve("password") + "\n";
        String provider = keys + "datasrc-ssl-enable true\ndatasrc-ssl-port " + sslPort + "\ndatasrc-ssl-certificate provider\n";
        String consumerPeer = "port " + sslPort + "\nssl true\nssl-accept-certificate provider\nssl-present-certificate ";
        // The "port" in each consumer's peer lines comes after the default one and wins, so both
        // consumers dial the SSL port of the main pair's provider; the stranger pair's own
        // provider is never started.
        try (LegacyPair stranger = new LegacyPair("", keys, "", consumerPeer + "stranger\n");
             LegacyPair pair = new LegacyPair(provider, keys, "ssl-accept-certificate consumer\n", consumerPeer + "consumer\n"))
        {
            pair.startProvider();
            refusedTwice(stranger.startConsumer());
            stranger.consumer.stop();

            pair.startConsumer();
            pair.consumerEvents.await("message 0 256");
            pair.providerEvents.await("message 0 256");
            LegacyDataSourceTest.requestAndUpdate(pair);

            // the check looks at the new connection, not at the one that the peer had before
            pair.consumer.stop();
            // The provider's type 512 message on peer 0 shows the old connection is gone before
            // the stranger tries again.
            pair.providerEvents.await("message 0 512");
            refusedTwice(stranger.startConsumer());
            assertFalse(pair.provider.isPeerUp(0));
        }
    }
}
