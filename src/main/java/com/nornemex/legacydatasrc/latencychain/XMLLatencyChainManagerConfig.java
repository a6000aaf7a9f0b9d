/*
 * Reads the attributes of a "latencyChainManager" element into a LatencyChainManager that this
 * handler owns and returns from getConfiguredObject. Tags of other elements are ignored, logging
 * included. On the closing tag, the parent handler receives the end tag and is reinstalled on the
 * XML reader.
 */
package com.nornemex.legacydatasrc.latencychain;

import com.nornemex.legacydatasrc.XMLConfigurationContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML parser for configuring latency chain manager
 */

@Deprecated
public class XMLLatencyChainManagerConfig extends XMLConfigurationContext implements
        XMLLatencyChainManagerTags
{

    protected LatencyChainManager lchainManager = new LatencyChainManager();
    protected String actualLogFileName;
    private XMLConfigurationContext parent;

    /**
     * Context which will parse specific info for latency chain manager from XML config file
     * 
     * @param actualLogFileName - log file name
     * @param parent - calling context
     */

    @Deprecated
    public XMLLatencyChainManagerConfig(String actualLogFileName, final XMLConfigurationContext parent)
    {
        super(parent);
        this.parent = parent;
        this.actualLogFileName = actualLogFileName;
    }


    /** {@inheritDoc} */
    @Deprecated
    @Override
    public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException
    {

        if (qName.equals("latencyChainManager"))
        {
            startElementLogger(namespaceURI, sName, qName, attrs);

            // Each attribute that is present overrides one field name. Absent ones keep the
            // manager's defaults, for example "LTY_INIT_TS".
            String initTs = attrs.getValue("InitialTimeStampField");
            String listTs = attrs.getValue("TimeStampListField");
            String listEvent = attrs.getValue("EventListField");
            attrs.getValue("Base64"); // not used

            if (initTs != null)
            {
                lchainManager.setLatencyInitTimeStampFieldName(initTs);
            }

            if (listEvent != null)
            {
                lchainManager.setLatencyListEventFieldName(listEvent);
            }

            // Only "TimeStampListField" switches the manager to the simple chain. Giving only the
            // other two names leaves the null implementation set in the manager's constructor.
            if (listTs != null)
            {
                lchainManager.setLatencyListTimeStampFieldName(listTs);
                lchainManager.useSimpleLatencyChain();
            }
        }
    }



    /**
     * SAX function
     * 
     * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Deprecated
    @Override
    public void endElement(String namespaceURI, String sName, String qName) throws SAXException
    {
        if (qName.equals("latencyChainManager"))
        {
            endElementLogger(namespaceURI, sName, qName);

            if (parent != null)
            {

                parent.endElement(namespaceURI, sName, qName);
                parent.getXMLReader().setContentHandler(parent);
            }

        }
    }

    /** {@inheritDoc} */
    @Deprecated
    @Override
    public Object getConfiguredObject()
    {
        // The manager exists from construction, and the same instance is returned on every call.
        // Without a "latencyChainManager" tag it holds the default names and the null chain.
        return lchainManager;
    }
}
