/*
 * Runs a provider and consumer pair that each write a packet log, sends two updates, then replays
 * the logs through ReplayManager into a listener. Replay yields only updates the logging side
 * received, so the provider's log adds nothing. replaySelected filters by subject and field value.
 * The final check lists /proc/self/fd, which needs a Linux process.
 */
package com.nornemex.legacydatasrc.replay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.nornemex.legacydatasrc.DSDataImpl;
import com.nornemex.legacydatasrc.DSUpdateListener;
import com.nornemex.legacydatasrc.LegacyPair;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReplayManagerTest
{
    @Test
    void replaysTheReceivedUpdatesOfThePacketLogARunWrote(@TempDir Path dir) throws Exception
    {
        Path providerLog = dir.resolve("provider.log");
        Path consumerLog = dir.resolve("consumer.log");
        // The pair is closed before any replay, so both logs are complete on disk.
        try (LegacyPair pair = new LegacyPair("datasrc-pkt-log " + providerLog + "\n",
                "datasrc-pkt-log " + consumerLog + "\n").start())
        {
            pair.consumer.getRequestDiscardOperations().requestObjects(new String[] { "A", "B" });
            pair.providerEvents.await("request");
            for (String subject : new String[] { "A", "B" })
            {
                DSDataImpl update = new DSDataImpl(pair.provider, subject);
                update.addData(22, subject.toLowerCase());
                update.sendToPeer(0);
            }
            // B is sent last, so once it arrives both updates are in the consumer's log.
            pair.consumerEvents.await("update 0 B");
        }

        List<String> replayed = new ArrayList<String>();
        // Each replayed update is recorded as peer, subject and the value of field 22.
        DSUpdateListener listener = (peer, data) -> replayed.add(
                peer + " " + data.getSubject() + " " + data.getFieldByFieldNumber(22).getValue());
        ReplayManager replayManager = new ReplayManager();
        replayManager.replay(listener, consumerLog.toString());
        // The provider logged the same updates as sent packets, which are not replayed.
        replayManager.replay(listener, providerLog.toString());
        // Only updates for subject B whose field 22 is "b" are replayed, adding one more entry.
        replayManager.replaySelected(listener, consumerLog.toString(), "B", 22, "b");
        assertEquals(List.of("0 A a", "0 B b", "0 B b"), replayed);
        // and leave none of the logs open
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc/self/fd")))
        {
            // Any open descriptor whose link points into the temporary directory is a log that
            // replay left open.
            for (Path fd : fds)
            {
                // A descriptor can close between the listing and the link read, such as the one
                // the listing itself used, so that IOException is ignored.
                try
                {
                    assertFalse(Files.readSymbolicLink(fd).startsWith(dir), fd.toString());
                }
                catch (IOException closedMeanwhile)
                {
                }
            }
        }
    }
}
