/*
 * Builds a delay manager from a "delayManager" element and its "delayChannel" children as a SAX
 * content handler. On the opening tag, it gets a manager from the datasource, applies every
 * attribute to it through setAttribute and pushes it on objectStack. Each channel is filled from
 * its attributes and pushed as well. Its end tag goes to the superclass. When "delayManager"
 * closes, control returns to the parent handler.
 */
package com.nornemex.legacydatasrc.delay;

import com.nornemex.legacydatasrc.ConfigurableDatasource;
import com.nornemex.legacydatasrc.LegacyDataSource;
import com.nornemex.legacydatasrc.XMLConfigurationContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Class for configuring delay manager
 */
@Deprecated
public class XMLDelayManagerConfig extends XMLConfigurationContext implements XMLDelayManagerTags
{
    private ConfigurableDatasource dataSource;

    private DelayManager delayManager;

    private XMLConfigurationContext parent;

    /**
     * Construct context using given datasource
     */
    @Deprecated
    public XMLDelayManagerConfig(LegacyDataSource dataSource)
    {
        // This constructor leaves parent null, so a closing "delayManager" tag does not hand
        // control back to any other handler.
        this.dataSource = dataSource;
    }

    /**
     * Creates a new instance of delay manager config which allows the parsing and configuration of delays in ADS config
     * 
     * @param configurableDataSource - config data source
     * @param parent - the root parser
     */
    @Deprecated
    public XMLDelayManagerConfig(ConfigurableDatasource configurableDataSource, XMLConfigurationContext parent)
    {
        super(parent);
        this.dataSource = configurableDataSource;
        this.parent = parent;
    }

    /**
     * SAX function
     */
    @Deprecated
    @Override
    public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException
    {
        startElementLogger(namespaceURI, sName, qName, attrs);
        if (qName.equals("delayManager"))
        {
            // Each "delayManager" start tag replaces any manager held from an earlier one.
            delayManager = dataSource.createDelayManager();

            for (int attributeIndex = 0; attributeIndex < attrs.getLength(); attributeIndex++)
            {
                setAttribute(delayManager, attrs, attributeIndex);
            }

            objectStack.push(delayManager);
        }
        else if (qName.equals("delayChannel"))
        {
            DelayChannel channel = new DelayChannel();

            String s = null;
            // Every channel attribute is optional, and an absent one is simply not set. Numeric
            // values go through Long.parseLong or Integer.parseInt, so a value such as "5s" throws
            // NumberFormatException out of startElement.
            if ((s = attrs.getValue("delayTime")) != null)
            {
                channel.setDelayTime(Long.parseLong(s));
            }
            if ((s = attrs.getValue("prefix")) != null)
            {
                channel.setPrefix(s);
            }
            if ((s = attrs.getValue("batchTime")) != null)
            {
                channel.setBatchTime(Long.parseLong(s));
            }

            if ((s = attrs.getValue("batchSize")) != null)
            {
                channel.setBatchSize(Integer.parseInt(s));
            }

            objectStack.push(channel);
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
        endElementLogger(namespaceURI, sName, qName);
        if (qName.equals("delayManager"))
        {
            // The parent sees the end tag first. It is then reinstalled as the reader's handler,
            // so the elements that follow go to it and not here.
            if (parent != null)
            {
                parent.endElement(namespaceURI, sName, qName);
                parent.getXMLReader().setContentHandler(parent);
            }
        }
        else if (qName.equals("delayChannel"))
        {
            super.endElement(namespaceURI, sName, qName);
        }
    }

    /** {@inheritDoc} */
    @Deprecated
    @Override
    public Object getConfiguredObject()
    {
        // delayManager stays null until a "delayManager" start tag has been parsed. init runs
        // again on every call.
        delayManager.init();
        return delayManager;
    }
}
