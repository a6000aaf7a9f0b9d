package com.nornemex.legacydatasrc.latencychain;

/**
 * Exposes latency chain logic to datasource using instance of latency chain implementation
 */

@Deprecated
public class LatencyChainManager
{

    /**
     * This starts as the null implementation. Each use* call replaces the instance, so a chain
     * already obtained from getLatencyChain is not switched.
     */
    LatencyChain lchain; // Latency chain Implementation
    /**
     * These are default names, replaceable through the setters. LatencyChainSimpleImpl reads them
     * from this manager on every call, so a rename also affects a chain already in use.
     */
    String latencyInitTimeStampFieldName = "LTY_INIT_TS";
    String latencyListEventFieldName = "LTY_LIST_EVENT";
    String latencyListTimeStampFieldName = "LTY_LIST_TS";

    /**
     * C'tor - NULL implementation is set as default
     */
    @Deprecated
    public LatencyChainManager()
    {
        lchain = new LatencyChainNullImpl();
    }

    /**
     * Return instance of latency chain which is set in context
     * 
     * @return LatencyChain
     */

    @Deprecated
    public LatencyChain getLatencyChain()
    {
        return lchain;
    }

    /**
     * Use LatencyChainNullImpl as implementation
     */
    @Deprecated
    public void useNullLatencyChain()
    {
        lchain = new LatencyChainNullImpl();
    }

    /**
     * Use LatencyChainSimpleImpl as implementation
     */
    @Deprecated
    public void useSimpleLatencyChain()
    {
        // The chain gets this manager rather than copies of the names, so it always sees the
        // current field names.
        lchain = new LatencyChainSimpleImpl(this);
    }

    /**
     * Get latency init TS field name
     * 
     * @return String
     */
    @Deprecated
    public String getLatencyInitTimeStampFieldName()
    {
        return latencyInitTimeStampFieldName;
    }

    /**
     * Set latency init TS field name
     * 
     * @param latencyInitTimeStampFieldName - the field name
     */
    @Deprecated
    public void setLatencyInitTimeStampFieldName(String latencyInitTimeStampFieldName)
    {
        this.latencyInitTimeStampFieldName = latencyInitTimeStampFieldName;
    }

    /**
     * Get latency list event field name
     * 
     * @return latencyListEventFieldName - the list event field name
     */
    @Deprecated
    public String getLatencyListEventFieldName()
    {
        return latencyListEventFieldName;
    }

    /**
     * Set latency list event field name
     * 
     * @param latencyListEventFieldName - list event field name
     */
    @Deprecated
    public void setLatencyListEventFieldName(String latencyListEventFieldName)
    {
        this.latencyListEventFieldName = latencyListEventFieldName;
    }

    /**
     * Get latency list TS field name
     * 
     * @return latencyListTimeStampFieldName - the list TS field name
     */
    @Deprecated
    public String getLatencyListTimeStampFieldName()
    {
        return latencyListTimeStampFieldName;
    }

    /**
     * Set latency list TS field name
     * 
     * @param latencyListTimeStampFieldName - the list TS field name
     */
    @Deprecated
    public void setLatencyListTimeStampFieldName(String latencyListTimeStampFieldName)
    {
        this.latencyListTimeStampFieldName = latencyListTimeStampFieldName;
    }

    @Override
    public String toString()
    {
        return "LatencyChainManager{" + "lchain=" + lchain + ", latencyInitTimeStampFieldName='"
                + latencyInitTimeStampFieldName + '\'' + ", latencyListEventFieldName='" + latencyListEventFieldName
                + '\'' + ", latencyListTimeStampFieldName='" + latencyListTimeStampFieldName + '\'' + '}';
    }
}
