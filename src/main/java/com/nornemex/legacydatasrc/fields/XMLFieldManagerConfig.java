package com.nornemex.legacydatasrc.fields;

import com.nornemex.datasrc.fields.FieldManager;
import com.nornemex.legacydatasrc.XMLConfigurationContext;

import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Reads a fields file, {@code <fields><field name=".." number=".."/></fields>}, into a
 * {@link FieldManagerImpl}. Every element with a name and a number attribute adds a field; other
 * elements are ignored. The file needs no schema.
 */
@Deprecated
public class XMLFieldManagerConfig extends XMLConfigurationContext {
    private final FieldManager fieldManager = new FieldManagerImpl();

    @Deprecated
    public XMLFieldManagerConfig() {
        super();
    }

    /**
     * @throws NumberFormatException for a number that is not a decimal int
     */
    @Override
    @Deprecated
    public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) {
        String name = attrs.getValue("name");
        String number = attrs.getValue("number");
        if (name != null && number != null) {
            fieldManager.addField(name, Integer.parseInt(number.trim()));
        }
    }

    /**
     * Nothing is built per element, so there is nothing to attach at its end.
     */
    @Override
    @Deprecated
    public void endElement(String namespaceURI, String sName, String qName) {
    }

    /**
     * The validation errors of a file without a schema are only logged.
     */
    @Override
    @Deprecated
    public void error(SAXParseException e) {
        logger.log(Level.CONFIG, "Fields file: {0}", e.getMessage());
    }

    @Override
    @Deprecated
    public Object getConfiguredObject() {
        return fieldManager;
    }
}
