/*
 * Round-trips each message kind through the wire format. A message made by the internal factory is
 * marshalled to a legacy DSData packet, and its bytes are handed to a SubscriptionManager. A proxy
 * listener on a broadcast subscription for every subject records which callback fired and with
 * what message. The static state is built once in wire and shared, and deliver clears the recorded
 * list before each send, so deliveries must not run concurrently. Other tests check the wrapper's
 * type, flags and field layout, field name checks, and the mapping of subject status to legacy
 * flags.
 */
package com.nornemex.datasource.internal.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornemex.datasource.SubjectStatus;
import com.nornemex.datasource.internal.DataSourceStateImpl;
import com.nornemex.datasource.internal.InternalDataSourceFactory;
import com.nornemex.datasource.internal.fields.InternalField;
import com.nornemex.datasource.internal.subscription.SubscriptionManager;
import com.nornemex.datasource.messaging.Message;
import com.nornemex.datasource.messaging.container.ContainerMessage;
import com.nornemex.datasource.messaging.record.GenericMessage;
import com.nornemex.datasource.messaging.record.RecordMessage;
import com.nornemex.datasource.messaging.record.WrapperMessage;
import com.nornemex.datasource.namespace.RegexNamespace;
import com.nornemex.datasource.subscription.SubscriptionListener;
import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSStatus;
import com.nornemex.legacydatasrc.DSDataImpl;
import com.nornemex.legacydatasrc.LegacyDataSource;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Messages go out through the MessageMarshaller as legacy packets and come back through the
 * receiving side's SubscriptionManager, wired as DataSourceImpl wires it.
 */
class MessageMarshallingTest {

    /**
     * Sender and receiver share this configuration, so field numbers match on both ends: BID is 22
     * and ASK is 25.
     */
    private static final String CONFIG = "add-field BID 22\nadd-field ASK 25\nevent-log /dev/null\ndatasrc-pkt-log /dev/null\n";

    /**
     * Static because wire is a static BeforeAll method.
     */
    @TempDir
    static Path workingDir;
    private static MessageMarshaller marshaller;
    private static LegacyDataSource sender;
    private static InternalMessageFactory factory;
    private static SubscriptionManager receiver;
    /**
     * Filled by the proxy listener in pairs: the callback name, then the message or event.
     */
    private static final List<Object> delivered = new ArrayList<Object>();

    @BeforeAll
    static void wire() throws Exception {
        // The legacy sender serves both the marshaller and the DSDataImpl built in deliver.
        sender = new LegacyDataSource(CONFIG, workingDir.toString());
        marshaller = new MessageMarshaller(sender);
        // Each part is stored on state right after it is built, before the next factory call that
        // is given the same state.
        DataSourceStateImpl state = new DataSourceStateImpl();
        InternalDataSourceFactory internalFactory = new InternalDataSourceFactory();
        state.setInternalDataSource(internalFactory.createInternalDataSource(state, CONFIG));
        state.setSubscriptionFactory(internalFactory.createSubscriptionFactory(state));
        factory = internalFactory.createMessageFactory(state);
        state.setMessageFactory(factory);
        receiver = internalFactory.createSubscriptionManager(state);
        state.setSubscriptionManager(receiver);
        // Any listener method records its name and its third argument, the message or event; null
        // is a valid return for the void callbacks.
        SubscriptionListener listener = (SubscriptionListener) Proxy.newProxyInstance(SubscriptionListener.class.getClassLoader(),
                new Class<?>[] { SubscriptionListener.class }, (proxy, method, args) -> {
                    delivered.add(method.getName());
                    delivered.add(args[2]);
                    return null;
                });
        // Matches every subject, so every delivered message reaches the proxy.
        state.getSubscriptionFactory().createBroadcastSubscription(new RegexNamespace(".*"), listener);
    }

    /** Sends the message as bytes to the receiver and returns the listener's callback and message. */
    private static List<Object> deliver(Message message) {
        byte[] packet = marshaller.marshall((InternalMessage) message).toBytes();
        // The short at offset 2 holds the packet type; DS_DATAUPDATE2 packets carry per-field
        // flags, which the DSData must be told to read.
        boolean withFieldFlags = ByteBuffer.wrap(packet).getShort(2) == com.nornemex.legacydatasrc.MessageType.DS_DATAUPDATE2;
        delivered.clear();
        // The first six bytes, which include that type, are dropped and the rest becomes the
        // update's data; no peer is given.
        receiver.receiveUpdate(null, new DSDataImpl(sender, Arrays.copyOfRange(packet, 6, packet.length), withFieldFlags));
        // Copied so that the next deliver's clear does not change the returned list.
        return new ArrayList<Object>(delivered);
    }

    private static List<String> fields(Object message) {
        List<String> fields = new ArrayList<String>();
        for (InternalField field : ((InternalMessage) message).getMessageFields()) {
            // Formats each field as number=value/flags, for example 22=7/0.
            fields.add(field.getNumber() + "=" + field.getValue() + "/" + field.getFlags());
        }
        return fields;
    }

    @Test
    void eachMessageKindReachesItsCallbackWithItsFieldsAndImageFlag() {
        Map<Message, String> sent = new LinkedHashMap<Message, String>();
        RecordMessage record = factory.createRecordType1Message("/R1");
        record.setField("BID", "1.5");
        sent.put(record, "recordUpdated");
        RecordMessage record2 = factory.createRecordType2Message("/R2", "BID", "7");
        record2.setField("ASK", "8");
        sent.put(record2, "recordType2Updated");
        RecordMessage record3 = factory.createRecordType3Message("/R3");
        record3.setField("ASK", "9");
        sent.put(record3, "recordType3Updated");
        RecordMessage permission = factory.createPermissionMessage("/P", "KEY1");
        permission.setField("ASK", "2");
        sent.put(permission, "permissionUpdated");
        sent.put(factory.createPageMessage("/PG", 80, 25), "pageUpdated");
        sent.put(factory.createStoryMessage("/ST", "story text"), "storyUpdated");
        sent.put(factory.createNewsMessage("/N", "headline", "ref", "20260101"), "newsUpdated");
        GenericMessage generic = factory.createGenericMessage("/G");
        generic.setField("ANY", "x");
        sent.put(generic, "genericMessageUpdated");
        ContainerMessage container = factory.createContainerMessage("/C");
        container.addElement("/a");
        container.insertElement("/b", 3);
        container.removeElement("/c");
        container.removeElementsWithPrefix("/d");
        container.setDoNotAuthenticate(true);
        sent.put(container, "containerUpdated");

        boolean image = false;
        for (Map.Entry<Message, String> entry : sent.entrySet()) {
            Message message = entry.getKey();
            // The image flag alternates starting with true, so the container, ninth in order, goes
            // out as an image.
            message.setImage(image = !image);
            List<Object> received = deliver(message);
            // received holds the callback name at index 0 and the message at index 1.
            assertEquals(entry.getValue(), received.get(0));
            Message got = (Message) received.get(1);
            // Subject, fields with flags and the image flag go into one string, so any mismatch
            // shows all three.
            assertEquals(message.getSubject() + " " + fields(message) + " " + image, got.getSubject() + " " + fields(got) + " " + got.isImage());
        }
        ContainerMessage gotContainer = (ContainerMessage) deliver(container).get(1);
        // Container operations survive the round trip, and so does doNotAuthenticate.
        assertEquals(container.getOperations().toString(), gotContainer.getOperations().toString());
        assertTrue(gotContainer.isDoNotAuthenticate());
        // The operations become fields numbered by kind, with the path as value: add 1, remove 2,
        // insert 3, remove by prefix 4. Only the insert has flags 1.
        assertEquals("[1=/a/0, 3=/b/1, 2=/c/0, 4=/d/0]", fields(container).toString());
        // The type 2 key field BID comes first at 22, then ASK; the permission key KEY1 sits in
        // field 0.
        assertEquals("[22=7/0, 25=8/0] [0=KEY1/0, 25=2/0]", fields(record2) + " " + fields(permission));
    }

    @Test
    void fieldNamesOutsideTheFieldsTableAreRejected() {
        // Names missing from CONFIG throw, whereas the generic message above accepted ANY.
        assertThrows(IllegalArgumentException.class, () -> factory.createRecordType1Message("/R").setField("NOPE", "1"));
        assertThrows(IllegalArgumentException.class, () -> factory.createRecordType2Message("/R", "NOPE", "1"));
        assertThrows(IllegalArgumentException.class, () -> factory.createPermissionMessage("/P", "KEY").setField("NOPE", "1"));
    }

    @Test
    void wrapperTakesItsFirstMessagesTypeAndItsOwnImageAndNonActiveFlags() {
        WrapperMessage wrapper = factory.createWrapperMessage("/W");
        RecordMessage first = factory.createRecordType1Message("/W");
        first.setField("BID", "1");
        RecordMessage second = factory.createRecordType1Message("/W");
        second.setField("ASK", "2");
        wrapper.addMessage(first);
        wrapper.addMessage(second);
        // A wrapper takes the type of its first message, so a type 3 message added after type 1
        // messages is refused.
        assertThrows(RuntimeException.class, () -> wrapper.addMessage(factory.createRecordType3Message("/W")));
        wrapper.setImage(true);
        ((InternalMessage) wrapper).setNonActive(true);

        DSData data = marshaller.marshall((InternalMessage) wrapper);
        // The packet's type is the record type, taken from the first inner message.
        assertEquals(MessageType.DS_RECORD_TYPE.getCode(), data.getType());
        // 0x2000 is the bit the legacy receiver lets through without a subscription, 0x0001 the image
        assertEquals(0x2000 | 0x30 | 0x0001, data.getFlags());
        // Decoded back, the flags are exactly image and non-active.
        assertEquals(Set.of(MessageFlag.F_IMAGE, MessageFlag.F_NONACTIVE), Set.copyOf(MessageFlag.messageFlagsFromCode(data.getFlags() | 0x100)));
        List<String> wire = new ArrayList<String>();
        data.forEach(field -> wire.add(field.getFieldInfo().getNumber() + "=" + field.getValue()));
        // The inner messages' fields follow one another, with a field numbered -65536 and an empty
        // value between them.
        assertEquals(List.of("22=1", "-65536=", "25=2"), wire);
    }

    @Test
    void statusSerialFormsAreTheLegacyStatusFlags() {
        Map<SubjectStatus, Integer> legacy = Map.of(SubjectStatus.Info, DSStatus.S_INFO, SubjectStatus.Ok, DSStatus.S_NOTSTALE,
                SubjectStatus.Stale, DSStatus.S_STALE, SubjectStatus.NotMapped, DSStatus.S_NOTMAPPED);
        legacy.forEach((status, flag) -> {
            // Each SubjectStatus serialises to its legacy DSStatus flag, and that flag decodes
            // back to the same status.
            assertEquals(flag, new SubjectStatusEventImpl("/S", status, null).getSerialForm());
            assertEquals(status, SubjectStatusEventImpl.fromSerialForm(flag));
        });
        // S_REMOVE has no SubjectStatus and decodes to null.
        assertNull(SubjectStatusEventImpl.fromSerialForm(DSStatus.S_REMOVE));
    }
}
