/*
 * Holds a generic record message as an ordered map from field names to string values, plus
 * no-cache, image and non-active flags. It is built either empty for a subject or from received
 * DSData, whose flags are read before its values, which arrive as alternating name and value
 * strings. For sending, getMessageFields flattens each entry into a name field and a value field,
 * and getFlags rebuilds the flag list. The latency-chain methods store timing data as ordinary
 * fields: setInitialLatencyChainTime writes the start time once, and each addLatencyChainPoint
 * appends the elapsed time and an event name to two comma-separated list fields.
 */
package com.nornemex.datasource.internal.messaging;

import com.nornemex.datasource.DataSourceConfiguration;
import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.internal.fields.FieldImpl;
import com.nornemex.datasource.internal.fields.InternalField;
import com.nornemex.datasource.messaging.Field;
import com.nornemex.datasource.messaging.record.GenericMessage;
import com.nornemex.datasrc.interfaces.DSData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.logging.Level;

public class GenericMessageImpl implements GenericMessage, InternalMessage {

    private boolean isNoCache = false;
    private boolean isImage = false;
    private boolean isNonActive = false;
    private boolean isInitialLatencyChainTimeStampSet = false;

    /**
     * Insertion order is kept, so fields go out in the order first set; setting an existing name
     * again changes its value but not its place.
     */
    private final Map<String, String> fields = new LinkedHashMap<String, String>();
    private final String subject;
    private final DataSourceState state;

    /**
     * Parsing failures in the DSData are logged rather than thrown, so the message may be left
     * only partly filled.
     */
    GenericMessageImpl(DataSourceState state, DSData message) {
        this.state = state;
        this.subject = message.getSubject();
        configureInternalMessageFromData(message);
    }

    GenericMessageImpl(DataSourceState state, String subject) {
        this.subject = subject;
        this.state = state;
    }

    public boolean isNoCache() {
        return isNoCache;
    }

    public void setNoCache(boolean noCache) {
        this.isNoCache = noCache;
    }

    @Override
    public String toString() {
        return "Subject=<" + this.subject + "> Image=" + isImage + " fields=" + this.fields;
    }

    /**
     * @see GenericMessage#clearFields()
     */
    public void clearFields() {
        this.fields.clear();
    }

    /**
     * @see GenericMessage#containsField(String)
     */
    public boolean containsField(String fieldName) {
        return this.fields.containsKey(fieldName);
    }

    /**
     * @return a new list holding a copy of each field of this message
     */
    public List<Field> getFields() {
        List<Field> formattedList = new ArrayList<Field>();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            Field field = new FieldImpl(entry.getKey(), entry.getValue());
            formattedList.add(field);
        }
        return formattedList;
    }

    /**
     * @see GenericMessage#setField(String, String)
     */
    public void setField(String fieldName, String value) {
        // LinkedHashMap accepts null names and values, so a null value is stored rather than
        // removing the field.
        this.fields.put(fieldName, value);
    }

    /**
     * @see GenericMessage#getField(String)
     */
    public String getField(String fieldName) {
        return this.fields.get(fieldName);
    }

    /**
     * @see GenericMessage#removeField(String)
     */
    public void removeField(String fieldName) {
        this.fields.remove(fieldName);
    }

    /**
     * @see GenericMessage#isImage()
     */
    public boolean isImage() {
        return this.isImage;
    }

    /**
     * @see GenericMessage#setImage(boolean)
     */
    public void setImage(boolean isImage) {
        this.isImage = isImage;
    }

    /**
     * @see Message#getSubject()
     */
    public String getSubject() {
        return this.subject;
    }

    /**
     * @see Message#getFlags()
     */
    public Collection<MessageFlag> getFlags() {
        List<MessageFlag> flags = new ArrayList<MessageFlag>();
        if (isNoCache) {
            flags.add(MessageFlag.F_NOCACHE);
        }
        if (isImage) {
            flags.add(MessageFlag.F_IMAGE);
        }
        if (isNonActive) {
            flags.add(MessageFlag.F_NONACTIVE);
        }
        return flags;
    }

    /**
     * @see Message#getMessageType()
     */
    public MessageType getMessageType() {
        return MessageType.DS_GENERIC_TYPE;
    }

    /**
     * @return the fields, each as a name field (number 0) followed by a value field (number 1)
     */
    public List<InternalField> getMessageFields() {
        List<InternalField> messageFields = new ArrayList<InternalField>();

        for (Map.Entry<String, String> entry : this.fields.entrySet()) {
            // For {BID=1.5, ASK=1.6} this yields (0,BID), (1,1.5), (0,ASK), (1,1.6), the same
            // pairs that _configureInternalMessageFields reads back.
            messageFields.add(new FieldImpl(0, entry.getKey()));
            messageFields.add(new FieldImpl(1, entry.getValue()));
        }

        return messageFields;
    }

    /**
     * Sets the nonactive flag for this message.
     * 
     * @param nonActive
     *            the new value for the nonactive flag.
     */
    public void setNonActive(boolean nonActive) {
        this.isNonActive = nonActive;
    }

    public void setInitialLatencyChainTime(long milliseconds) {
        // A second call throws even with the same time, so the start point cannot be moved once
        // set.
        if (isInitialLatencyChainTimeStampSet) {
            throw new IllegalStateException("setInitialLatencyChainTime called multiple times on: " + this);
        }

        /* have to prevent multiple calls here */
        String initialTimeStampFieldName = state.getInternalDataSource().getLatencyInitTimeStampFieldName();
        // The flag is set only after the field name lookup succeeds, so a failing lookup leaves
        // the method callable again.
        isInitialLatencyChainTimeStampSet = true;
        fields.put(initialTimeStampFieldName, Long.toString(milliseconds));
    }

    private void configureInternalMessageFromData(DSData message) {
        try {
            // Flags are read first; if reading them fails, no fields are read.
            _configureInternalMessageFlags(message);
            _configureInternalMessageFields(message);
        } catch (NullPointerException e) {
            // A NullPointerException from either step is logged at SEVERE and swallowed.
            state.getLogger().log(Level.SEVERE, "Failed to create GenericMessage properly: Did not receive a" + "DSData.");
        } catch (NoSuchElementException e) {
            state.getLogger().log(Level.WARNING,
                    "Failed to create GenericMessage properly: DSData did not" + "contain expected number of fields.");
        }
    }

    private void _configureInternalMessageFields(DSData message) throws NoSuchElementException, NullPointerException {
        Enumeration<String> fieldList = message.getValues();
        while (fieldList.hasMoreElements()) {
            // Reads two elements per loop; an odd count makes the second nextElement throw
            // NoSuchElementException, which keeps the pairs already stored and drops the last
            // name.
            fields.put(fieldList.nextElement(), fieldList.nextElement());
        }
    }

    private void _configureInternalMessageFlags(DSData message) throws NullPointerException {
        Collection<MessageFlag> flagsFromMessage = MessageFlag.messageFlagsFromCode(message.getFlags());
        isNoCache = flagsFromMessage.contains(MessageFlag.F_NOCACHE);
        isImage = flagsFromMessage.contains(MessageFlag.F_IMAGE);
        isNonActive = flagsFromMessage.contains(MessageFlag.F_NONACTIVE);
    }

    @Override
    public void addLatencyChainPoint(String pointName, long milliseconds) {
        DataSourceConfiguration config = state.getInternalDataSource().getConfiguration();

        // Field names come from configuration with these defaults; the start field checked below
        // is named by this configuration, so it must be the field setInitialLatencyChainTime wrote
        // for a point to be accepted.
        String initTs = config.getStringValue("latency-chain-init-ts-field", "LTY_INIT_TS");
        String listTs = config.getStringValue("latency-chain-list-ts-field", "LTY_LIST_TS");
        String listEvent = config.getStringValue("latency-chain-list-event-field", "LTY_LIST_EVENT");
        // The chain name defaults to the application name and prefixes each event name.
        String chainName = config.getStringValue("latency-chain-name", config.getAppName());

        if (!fields.containsKey(initTs)) {
            throw new IllegalStateException("Cannot add latency point since initial timestamp field" + " '" + initTs + "' not set:" + this);
        }

        // Throws NumberFormatException if the stored start value is not a whole number.
        long initialTimestamp = Long.parseLong(fields.get(initTs));
        long diff = milliseconds - initialTimestamp;
        String listTsValue = "";
        String listEventValue = "";
        if (fields.containsKey(listTs)) {
            listTsValue = fields.get(listTs);
            // A comma goes only after a non-empty existing list, so the first point gets no
            // leading comma.
            if (listTsValue.length() > 0) {
                listTsValue = listTsValue + ",";
            }
        }
        if (fields.containsKey(listEvent)) {
            listEventValue = fields.get(listEvent);
            if (listEventValue.length() > 0) {
                listEventValue = listEventValue + ",";
            }
        }

        // With start 1000, time 1250, list 100 and events App_recv, a point named send in chain
        // App gives list 100,250 and events App_recv,App_send.
        listTsValue = listTsValue + String.valueOf(diff);
        listEventValue = listEventValue + chainName + "_" + pointName;
        fields.put(listTs, listTsValue);
        fields.put(listEvent, listEventValue);
    }

}
