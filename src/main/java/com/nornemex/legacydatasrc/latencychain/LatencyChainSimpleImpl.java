package com.nornemex.legacydatasrc.latencychain;

import com.nornemex.datasrc.fields.FieldInfo;
import com.nornemex.datasrc.fields.FieldManager;
import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSField;

import java.util.Iterator;

/**
 * Simple implementation for latency chain. Records events and timestamp deltas in list fields.
 */

@Deprecated
public class LatencyChainSimpleImpl implements LatencyChain
{

    /**
     * Two list fields hold comma-separated entries in matching order: events as
     * "<application>_<event name>" and deltas in ms. For example, two hops with deltas 5 and 12
     * give timestamps "5,12".
     */
    LatencyChainManager lchainMgr;

    /**
     * C'tor
     */
    @Deprecated
    public LatencyChainSimpleImpl(final LatencyChainManager lchainManager)
    {
        lchainMgr = lchainManager;
    }

    /**
     * Set the initial latency timestamp on the data
     */
    @Deprecated
    @Override
    public void initLatency(final DSData data, final FieldManager fieldManager, final long timestamp)
    {

        // data type 231 carries name/value pairs
        if (data.getType() == 231)
        {
            initLatencyGeneric(data, timestamp);
            return;
        }


        // Fields are looked up by name on every call. If the configured name is unknown to the
        // field manager, the method does nothing.
        FieldInfo ltyInitTsField = fieldManager.getFieldByName(lchainMgr.getLatencyInitTimeStampFieldName());

        // Add TS if tag in batch is not empty
        if (ltyInitTsField != null)
        {
            // Unlike initLatencyGeneric, this does not check for an existing init timestamp before
            // adding one.
            data.addData(ltyInitTsField.getNumber(), timestamp);
        }
    }

    /**
     * Add node to latency chain
     * 
     * @param data - latency data
     * @param fieldManager - field manager
     * @param applicationName - name of application
     * @param event - latency event
     * @param timestampDelta - delta in ms between init TS and now
     */

    @Deprecated
    @Override
    public void addLatency(final DSData data, final FieldManager fieldManager, final String applicationName,
            final DSLatency event, final long timestampDelta)
    {
        if (data.getType() == 231)
        {
            addLatencyGeneric(data, applicationName, event, timestampDelta);
            return;
        }


        FieldInfo ltyInitTsField = fieldManager.getFieldByName(lchainMgr.getLatencyInitTimeStampFieldName());

        if (ltyInitTsField != null)
        {

            // Entries are added only when the data already carries the init timestamp; otherwise
            // the call has no effect.
            String initialTimestamp = getInitialTimestamp(data, ltyInitTsField);

            if (initialTimestamp != null)
            {
                appendEvent(data, fieldManager, applicationName, event);

                // -1 means "measure now": init 1000 and now 1250 give 250. A non-numeric init
                // value throws NumberFormatException. The event is appended before the delta; if
                // only one list field is known, only that list grows.
                appendTimeStamp(data, fieldManager, (timestampDelta == -1) ? System.currentTimeMillis()
                        - Long.parseLong(initialTimestamp) : timestampDelta);
            }
        }
    }

    /**
     * Add node to latency chain, using the time elapsed since the initial timestamp
     */

    @Deprecated
    @Override
    public void addLatency(final DSData data, final FieldManager fieldManager, final String applicationName,
            final DSLatency event)
    {
        if (data.getType() == 231)
        {
            addLatencyGeneric(data, applicationName, event);
            return;
        }


        FieldInfo ltyInitTsField = fieldManager.getFieldByName(lchainMgr.getLatencyInitTimeStampFieldName());
        long startTime = 0;
        long now = System.currentTimeMillis();
        DSField fi = ltyInitTsField != null ? data.getFieldByFieldNumber(ltyInitTsField.getNumber()) : null;

        // The delta is computed here and passed to the other overload, so that overload never sees
        // -1 from this path.
        if (ltyInitTsField != null && fi != null)
        {

            String initialTs = getInitialTimestamp(data, ltyInitTsField);

            if (initialTs != null)
            {
                startTime = Long.parseLong(initialTs);
                addLatency(data, fieldManager, applicationName, event, (now - startTime));
            }
        }
    }

    /**
     * Get value of existing latency event
     * 
     * @param data - latency data
     * @param fieldManager - field manager
     * @return String
     */

    @Deprecated
    protected String getExistingEventValue(final DSData data, final FieldManager fieldManager)
    {
        FieldInfo ltyListEventField;

        ltyListEventField = fieldManager.getFieldByName(lchainMgr.getLatencyListEventFieldName());

        if (ltyListEventField != null)
        {
            DSField fi = data.getFieldByFieldNumber(ltyListEventField.getNumber());
            if (fi != null)
            {
                return fi.getValue();
            }
        }
        return null;

    }

    /**
     * Get value of existing latency timestamp field
     * 
     * @param data - latency data
     * @param fieldManager - field manager
     * @return String
     */

    @Deprecated
    protected String getExistingTimestampValue(final DSData data, final FieldManager fieldManager)
    {
        FieldInfo ltyListTimeStampField = fieldManager.getFieldByName(lchainMgr.getLatencyListTimeStampFieldName());

        if (ltyListTimeStampField != null)
        {

            DSField fi = data.getFieldByFieldNumber(ltyListTimeStampField.getNumber());

            if (fi != null)
            {
                return fi.getValue();
            }
        }
        return null;
    }

    /**
     * Append to latency event
     * 
     * @param data - latency data
     * @param fieldManager - field manager
     * @param applicationName - name of application
     * @param event - latency event
     */

    @Deprecated
    protected void appendEvent(final DSData data, final FieldManager fieldManager, final String applicationName,
            final DSLatency event)
    {
        FieldInfo ltyListEventField;

        ltyListEventField = fieldManager.getFieldByName(lchainMgr.getLatencyListEventFieldName());

        if (ltyListEventField != null)
        {
            String evt = applicationName + "_" + event.getName();
            // A null existing value marks the first entry, which is stored without a leading
            // comma.
            String val = getExistingEventValue(data, fieldManager);

            setEventValue(data, fieldManager, val, evt);
        }
    }

    /**
     * Append to latency timestamp
     * 
     * @param data - latency data
     * @param fieldManager - field manager
     * @param timeStamp - latency timestamp
     */

    @Deprecated
    protected void appendTimeStamp(final DSData data, final FieldManager fieldManager, final long timeStamp)
    {
        FieldInfo ltyListTimeStampField;

        ltyListTimeStampField = fieldManager.getFieldByName(lchainMgr.getLatencyListTimeStampFieldName());

        if (ltyListTimeStampField != null)
        {
            String val = getExistingTimestampValue(data, fieldManager);

            setTimestampValue(data, fieldManager, val, timeStamp);
        }
    }

    /**
     * Set timestamp field value
     * 
     * @param data - Latency data
     * @param fieldManager - Field Manager
     * @param existingTimeStamp - Existing timestamp
     * @param newTimeStamp - New timestamp
     */

    @Deprecated
    protected void setTimestampValue(final DSData data, final FieldManager fieldManager,
            final String existingTimeStamp, long newTimeStamp)
    {
        FieldInfo ltyListTimeStampField;

        ltyListTimeStampField = fieldManager.getFieldByName(lchainMgr.getLatencyListTimeStampFieldName());

        if (ltyListTimeStampField != null)
        {
            // An existing list is rewritten as "old,new", e.g. "5" plus 12 gives "5,12". If the
            // field cannot then be found by number, nothing is written.
            if (existingTimeStamp != null)
            {
                DSField fi = data.getFieldByFieldNumber(ltyListTimeStampField.getNumber());

                if (fi != null)
                {
                    fi.setValue(existingTimeStamp + "," + newTimeStamp);
                }
            }
            else
            {
                // The first entry is added as a long; later entries turn the value into a
                // comma-separated string.
                data.addData(ltyListTimeStampField.getNumber(), newTimeStamp);
            }
        }
    }

    /**
     * Set event field value
     * 
     * @param data - latency data
     * @param fieldManager - fieldmanager
     * @param existingEvent - existing event
     * @param newEvent - new event
     */

    @Deprecated
    protected void setEventValue(final DSData data, final FieldManager fieldManager, final String existingEvent,
            final String newEvent)
    {
        FieldInfo ltyListEventField;

        ltyListEventField = fieldManager.getFieldByName(lchainMgr.getLatencyListEventFieldName());

        if (ltyListEventField != null)
        {
            if (existingEvent != null)
            {
                DSField fi = data.getFieldByFieldNumber(ltyListEventField.getNumber());

                if (fi != null)
                {
                    fi.setValue(existingEvent + "," + newEvent);
                }
            }
            else
            {
                data.addData(ltyListEventField.getNumber(), newEvent);
            }
        }
    }

    /**
     * Return timestamp of initial latency event
     * 
     * @param data - new latency data
     * @param ltyInitTsField - Latency initial TS field object
     * @return the initial timestamp, or null if not present
     */

    @Deprecated
    protected String getInitialTimestamp(final DSData data, final FieldInfo ltyInitTsField)
    {

        // Name/value pair data: the value follows the field holding the name
        if (data.getType() == 231)
        {

            // This matches the init field name against the value of any field, not only fields
            // numbered 0. The field after the match is taken as the timestamp. With no match, it
            // falls back to a lookup by field number.
            Iterator<DSField> iter = data.iterator();
            while (iter.hasNext())
            {
                DSField f = iter.next();
                if (f.getValue().equals(ltyInitTsField.getName()))
                {
                    DSField valueField = iter.next();
                    return valueField.getValue();
                }
            }
        }

        if (data.getFieldByFieldNumber(ltyInitTsField.getNumber()) == null)
        {
            return null;
        }
        else
        {
            return data.getFieldByFieldNumber(ltyInitTsField.getNumber()).getValue();
        }
    }

    /**
     * Set the initial latency timestamp on name/value pair data
     */

    public void initLatencyGeneric(DSData data, long timestamp)
    {
        String initTimeStampFieldName = lchainMgr.getLatencyInitTimeStampFieldName();
        //Check if we already have a value in the latency initial field, if not, set to now
        String value = getGenericFieldValue(data, initTimeStampFieldName);
        // An existing init timestamp is kept, so a later init does not move the chain's starting
        // point.
        if (value == null)
        {
            setGenericFieldValue(data, initTimeStampFieldName, String.valueOf(timestamp));
        }

    }

    /**
     * Add node to latency chain of name/value pair data, using the time elapsed since the initial timestamp
     */

    public void addLatencyGeneric(final DSData data, final String applicationName, final DSLatency event)
    {
        long now = System.currentTimeMillis();
        long diff;
        String initTimeStampFieldName = lchainMgr.getLatencyInitTimeStampFieldName();
        String initTimeStampStringValue = getGenericFieldValue(data, initTimeStampFieldName);
        // If no init timestamp is present, nothing is added. A non-numeric one throws
        // NumberFormatException.
        if (initTimeStampStringValue != null)
        {
            //Calculate the time difference
            long initTimeStampValue = Long.parseLong(initTimeStampStringValue);
            diff = now - initTimeStampValue;
            //Add field names and time stamp deltas to lists. A measured -1 (an init timestamp 1 ms
            //ahead of this clock) would ask the overload to measure again, so it goes in as 0.
            addLatencyGeneric(data, applicationName, event, diff == -1 ? 0 : diff);
        }
    }

    /**
     * Add node to latency chain of name/value pair data
     */

    public void addLatencyGeneric(DSData data, String applicationName, DSLatency event, long timestampDelta)
    {
        // -1 means "measure now": the three-argument overload computes the delta and calls back
        // with it.
        if (timestampDelta == -1)
        {
            addLatencyGeneric(data, applicationName, event);
            return;
        }
        String listTimeStampFieldName = lchainMgr.getLatencyListTimeStampFieldName();
        String listEventFieldName = lchainMgr.getLatencyListEventFieldName();

        String listTimeStampFieldNameValue = getGenericFieldValue(data, listTimeStampFieldName);
        String listEventFieldNameValue = getGenericFieldValue(data, listEventFieldName);

        //These need to be comma separated if they have a previous value
        if (listTimeStampFieldNameValue == null)
        {
            listTimeStampFieldNameValue = String.valueOf(timestampDelta);
        }
        else
        {
            listTimeStampFieldNameValue = listTimeStampFieldNameValue + "," + String.valueOf(timestampDelta);
        }

        if (listEventFieldNameValue == null)
        {
            listEventFieldNameValue = applicationName + "_" + event.getName();
        }
        else
        {
            listEventFieldNameValue = listEventFieldNameValue + "," + applicationName + "_" + event.getName();
        }

        // Both lists are rewritten in full. A list that is not yet present is appended as a new
        // name/value pair.
        setGenericFieldValue(data, listTimeStampFieldName, listTimeStampFieldNameValue);
        setGenericFieldValue(data, listEventFieldName, listEventFieldNameValue);


    }

    /**
     * Return the value following the name field with the given name, or null if there is none
     */

    public String getGenericFieldValue(DSData data, String fieldName)
    {

        Iterator<DSField> iter = data.iterator();
        while (iter.hasNext())
        {
            DSField f = iter.next();
            // Only fields numbered 0 are names, and the field right after a matching name is its
            // value.
            if (f.getFieldInfo().getNumber() == 0)
            {
                if (f.getValue().equals(fieldName))
                {
                    DSField valueField = iter.next();
                    return valueField.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Set the value following the name field with the given name, adding the pair if absent
     */

    public void setGenericFieldValue(DSData data, String fieldName, String value)
    {

        // This updates the first pair whose name field (number 0) matches. Otherwise it appends
        // the name as field 0 and then the value as field 1, the layout getGenericFieldValue reads
        // back.
        Iterator<DSField> iter = data.iterator();
        while (iter.hasNext())
        {
            DSField f = iter.next();
            if (f.getFieldInfo().getNumber() == 0)
            {
                if (f.getValue().equals(fieldName))
                {
                    DSField valueField = iter.next();
                    valueField.setValue(value);
                    return;
                }
            }
        }
        //We didnt find a field with the correct name, so add one
        data.addData(0, fieldName);
        data.addData(1, value);
    }


}
