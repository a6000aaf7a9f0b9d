/*
 * Drives a provider and a consumer LegacyPair through requests, updates, statuses, no-data
 * messages and discards, peer down and up by stopping or by status calls, and a restart. It also
 * checks MessageQueue shutdown with no sender and JLogCat output from a packet log read both from
 * a file and from a pipe on standard input. requestAndUpdate is shared with JmxConfigurationTest.
 */
package com.nornemex.legacydatasrc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyDataSourceTest
{
    /**
     * The consumer requests A, and the provider sends its update only after its request event
     * arrives. The update carries fields 22 and 25 to peer 0 and must reach the consumer with both
     * values.
     */
    static void requestAndUpdate(LegacyPair pair) throws Exception
    {
        pair.consumer.getRequestDiscardOperations().requestObject("A");
        assertEquals("request 0 [A]", pair.providerEvents.await("request"));
        DSDataImpl update = new DSDataImpl(pair.provider, "A");
        update.addData(22, "1.5");
        update.addData(25, "ask");
        update.sendToPeer(0);
        assertEquals("update 0 A 22=1.5 25=ask", pair.consumerEvents.await("update"));
    }

    @Test
    void requestsUpdatesStatusesNoDataAndDiscardsCrossThePair() throws Exception
    {
        try (LegacyPair pair = new LegacyPair("", "").start())
        {
            requestAndUpdate(pair);
            new DSStatusImpl(pair.provider, "A", 0, 7, "stale").sendToPeer(0);
            assertEquals("status 0 A 0 7 stale", pair.consumerEvents.await("status"));
            new DSNoDataImpl(pair.provider, "A", 1).sendToPeer(0);
            assertEquals("nodata 0 A 1", pair.consumerEvents.await("nodata"));

            RequestDiscardOperations operations = pair.consumer.getRequestDiscardOperations();
            operations.requestObject("B");
            pair.providerEvents.await("request 0 [B]");
            operations.discardObject("B");
            assertEquals("discard 0 [B]", pair.providerEvents.await("discard"));
        }
    }

    @Test
    void stoppingTheProviderGivesPeerDownAndARestartReconnects() throws Exception
    {
        try (LegacyPair pair = new LegacyPair("", "").start())
        {
            pair.provider.stop();
            // Stopping the provider shows up at the consumer as message 512 from peer 0; a restart
            // brings message 256, and the provider also gets 256 back from its peer.
            assertEquals("message 0 512 1 provider", pair.consumerEvents.await("message"));
            pair.startProvider();
            assertEquals("message 0 256 1 provider", pair.consumerEvents.await("message"));
            pair.providerEvents.await("message 0 256");
        }
    }

    @Test
    void statusDownAndUpReachThePeerAsMessages512And256() throws Exception
    {
        try (LegacyPair pair = new LegacyPair("", "").start())
        {
            pair.provider.getStatusOperations().setStatusDown();
            assertEquals("message 0 512 1 provider", pair.consumerEvents.await("message"));
            pair.provider.getStatusOperations().setStatusUp();
            assertEquals("message 0 256 1 provider", pair.consumerEvents.await("message"));
            assertTrue(pair.consumer.isPeerUp(0));
        }
    }

    @Test
    void aQueueWithNoSenderRunningShutsDownWithItsMessagesLeft()
    {
        // No sender is running, so the queued heartbeat is never written. shutdown must return
        // within five seconds without draining, and the message stays in the count.
        MessageQueue queue = new MessageQueue(null, 200, 0, null, Logger.getAnonymousLogger());
        queue.addToWriteQueue(new DSHeartbeat((short) 30).toBytes());
        assertTimeoutPreemptively(Duration.ofSeconds(5), queue::shutdown);
        assertEquals(1, queue.getCurrentWriteQueueSize());
    }

    /**
     * Swaps System.in and System.out around JLogCat.main to capture what it prints, restoring both
     * in finally even if it throws.
     */
    private static String jLogCat(String argument, InputStream in) throws Exception
    {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        System.setIn(in);
        System.setOut(new PrintStream(text, true));
        try
        {
            // The argument is a log file path, or "-" to read from standard input.
            JLogCat.main(new String[] { argument });
        }
        finally
        {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        return text.toString();
    }

    @Test
    void jLogCatPrintsThePacketLogOfARunFromTheFileAndFromAPipe(@TempDir Path dir) throws Exception
    {
        Path log = dir.resolve("packet.log");
        try (LegacyPair pair = new LegacyPair("", "datasrc-pkt-log " + log + "\n").start())
        {
            requestAndUpdate(pair);
            // Stopping the provider before the pair closes puts DOWN at the end of the log;
            // awaiting the consumer's 512 message makes sure it has been logged.
            pair.provider.stop();
            pair.consumerEvents.await("message 0 512");
        }

        String fromFile = jLogCat(log.toString(), System.in);
        // Removes the first two space-free fields of each line, up to the colon, so the checks
        // compare only the packet text.
        String lines = fromFile.replaceAll("(?m)^\\S+ \\S+: ", "");
        assertTrue(lines.startsWith("127.0.0.1 > PEERINFO 2 consumer 0  BROADCAST\n"), lines);
        assertTrue(lines.contains("127.0.0.1 < PEERINFO 1 provider 0  ACTIVE\n"), lines);
        assertTrue(lines.contains("127.0.0.1 < HEARTBEAT 1 1 0\n"), lines);
        assertTrue(lines.contains("127.0.0.1 > SUBJREQ 1 1 A\n"), lines);
        // The two numeric fields vary between runs, so they are matched as \d+.
        assertTrue(lines.matches("(?s).*127\\.0\\.0\\.1 < DATAUPDATE 1 \\d+ \\d+ A 222 2 22=1\\.5 25=ask\n.*"), lines);
        assertTrue(lines.endsWith("127.0.0.1 > DOWN 1\n"), lines);

        // The pipe stays empty for a while before the log arrives in two parts.
        byte[] bytes = Files.readAllBytes(log);
        PipedOutputStream writer = new PipedOutputStream();
        // The pipe buffer is as large as the whole log, so the feeder's writes never block waiting
        // for the reader.
        PipedInputStream pipe = new PipedInputStream(writer, bytes.length);
        Thread feeder = new Thread(() -> {
            try
            {
                // The pauses make JLogCat find the pipe empty at first and then get the log split
                // at byte 100, so its output must match the file run only if it keeps reading
                // until the writer closes.
                Thread.sleep(300);
                writer.write(bytes, 0, 100);
                Thread.sleep(300);
                writer.write(bytes, 100, bytes.length - 100);
                writer.close();
            }
            catch (Exception e)
            {
                // Runnable cannot throw checked exceptions, so failures are wrapped.
                throw new RuntimeException(e);
            }
        });
        feeder.start();
        assertEquals(fromFile, jLogCat("-", pipe));
        feeder.join();
    }
}
