package com.nornemex.legacydatasrc;

import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSField;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Two LegacyDataSources on 127.0.0.1, each built from a text configuration: a provider (id 1) that
 * listens on a free port and serves requests, and a consumer (id 2) that connects to it. Both send
 * heartbeats every second. Each side records what reaches its listeners.
 */
public class LegacyPair implements AutoCloseable
{
    public final Recorder providerEvents = new Recorder();
    public final Recorder consumerEvents = new Recorder();
    public LegacyDataSource provider;
    public LegacyDataSource consumer;
    private final String providerConfig;
    private final String consumerConfig;

    /**
     * @param providerLines top-level configuration lines added to the provider's, e.g. a packet log
     * @param consumerLines the same for the consumer
     */
    public LegacyPair(String providerLines, String consumerLines) throws Exception
    {
        this(providerLines, consumerLines, "", "");
    }

    /**
     * @param providerPeerLines lines added to the provider's peer block; a later line wins over
     *            an earlier one of the same key
     * @param consumerPeerLines the same for the consumer
     */
    public LegacyPair(String providerLines, String consumerLines, String providerPeerLines, String consumerPeerLines)
            throws Exception
    {
        int port = freePort();
        providerConfig = config(providerLines) + "datasrc-name provider\ndatasrc-id 1\ndatasrc-interface 127.0.0.1\n"
                + "datasrc-port " + port + "\nadd-peer\nremote-id 2\nlocal-type active\nheartbeat-time 1\n" + providerPeerLines + "end-peer\n";
        consumerConfig = config(consumerLines) + "datasrc-name consumer\ndatasrc-id 2\n"
                + "add-peer\naddr 127.0.0.1\nport " + port + "\nheartbeat-time 1\n" + consumerPeerLines + "end-peer\n";
    }

    /** A port that was free a moment ago. */
    public static int freePort() throws Exception
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    /** Checks the condition every 20 ms, for up to 10 s, until it holds. */
    public static void waitUntil(String failure, Callable<Boolean> condition) throws Exception
    {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20))
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError(failure);
            }
        }
    }

    private static String config(String lines)
    {
        return lines + "\nevent-log /dev/null\n" + (lines.contains("datasrc-pkt-log") ? "" : "datasrc-pkt-log /dev/null\n");
    }

    /** Starts both sides and waits until each has the other up. */
    public LegacyPair start() throws Exception
    {
        startProvider();
        startConsumer();
        consumerEvents.await("message 0 256");
        providerEvents.await("message 0 256");
        return this;
    }

    /** Builds and starts a provider, again after a stop. */
    public LegacyDataSource startProvider() throws Exception
    {
        provider = build(providerConfig, providerEvents);
        provider.start();
        return provider;
    }

    /** Builds and starts a consumer, without waiting for it to connect. */
    public LegacyDataSource startConsumer() throws Exception
    {
        consumer = build(consumerConfig, consumerEvents);
        consumer.start();
        return consumer;
    }

    private static LegacyDataSource build(String config, Recorder recorder) throws Exception
    {
        return listen(new LegacyDataSource(config, System.getProperty("java.io.tmpdir")), recorder);
    }

    /** Makes the recorder every listener of the data source, and returns the data source. */
    public static LegacyDataSource listen(LegacyDataSource dataSource, Recorder recorder)
    {
        dataSource.setDSRequestListener(recorder);
        dataSource.setDSDiscardListener(recorder);
        dataSource.setDSUpdateListener(recorder);
        dataSource.setDSNoDataListener(recorder);
        dataSource.setDSStatusListener(recorder);
        dataSource.setDSMessageListener(recorder);
        return dataSource;
    }

    @Override
    public void close()
    {
        if (consumer != null)
        {
            consumer.stop();
        }
        if (provider != null)
        {
            provider.stop();
        }
    }

    /** Every listener call as one line of text, e.g. "update 0 A 22=1.5". */
    public static class Recorder implements DSRequestListener, DSDiscardListener, DSUpdateListener, DSNoDataListener,
            DSStatusListener, DSMessageListener
    {
        private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

        /** Waits up to 10 s for the next event that starts with prefix, dropping the others. */
        public String await(String prefix) throws InterruptedException
        {
            long end = System.currentTimeMillis() + 10000;
            for (String event; (event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
            {
                if (event.startsWith(prefix))
                {
                    return event;
                }
            }
            throw new AssertionError("No event starting with '" + prefix + "'");
        }

        @Override
        public void receiveRequest(int peerIndex, String[] subjects)
        {
            events.add("request " + peerIndex + " " + Arrays.toString(subjects));
        }

        @Override
        public void receiveDiscard(int peerIndex, String[] subjects)
        {
            events.add("discard " + peerIndex + " " + Arrays.toString(subjects));
        }

        @Override
        public void receiveUpdate(int peerIndex, DSData data)
        {
            StringBuilder event = new StringBuilder("update " + peerIndex + " " + data.getSubject());
            for (DSField field : data)
            {
                event.append(' ').append(field.getFieldInfo().getNumber()).append('=').append(field.getValue());
            }
            events.add(event.toString());
        }

        @Override
        public void receiveNoData(int peerIndex, String subject, int flags)
        {
            events.add("nodata " + peerIndex + " " + subject + " " + flags);
        }

        @Override
        public void receiveStatus(int peerIndex, String subject, int flags, int code, String text)
        {
            events.add("status " + peerIndex + " " + subject + " " + flags + " " + code + " " + text);
        }

        @Override
        public void receiveMessage(int peerIndex, int type, int val, String message)
        {
            events.add("message " + peerIndex + " " + type + " " + val + " " + message);
        }
    }
}
