/*
 * Each configure call writes a schema and an XML document to the temporary directory, parses the
 * document with XMLConfigurationContext and returns the object it built. The tests check which
 * children reach the root object, and that a class name that cannot become an object aborts the
 * parse with a SAXException naming the class.
 */
package com.nornemex.legacydatasrc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

/**
 * An object tree configured by the reflection rules alone, from a root element v that admits any
 * children.
 */
class XMLConfigurationContextTest
{
    @TempDir
    Path dir;

    private Object configure(String xml) throws Exception
    {
        // The xs:any with lax processing lets v hold any children, so only the reflection rules
        // decide what is built.
        Path schema = Files.writeString(dir.resolve("v.xsd"), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
                + "<xs:element name=\"v\"><xs:complexType><xs:sequence>"
                + "<xs:any processContents=\"lax\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></xs:sequence>"
                + "<xs:attribute name=\"className\" type=\"xs:string\"/></xs:complexType></xs:element></xs:schema>");
        XMLConfigurationContext context = new XMLConfigurationContext(schema.toFile());
        context.parse(Files.writeString(dir.resolve("v.xml"), xml).toFile());
        return context.getConfiguredObject();
    }

    /**
     * Vector equals any list with the same elements, so List.of(List.of()) means the only element
     * added was the empty ArrayList from element.
     */
    @Test
    void childrenWithNoMethodToTakeThemAreLeftOutAndAnElementWithoutClassNameIsPassedThrough() throws Exception
    {
        // Vector has no method for x and only addAll(Collection) for all; element gives addElement
        assertEquals(List.of(List.of()), configure("<v className=\"java.util.Vector\"><x className=\"java.util.ArrayList\"/>"
                + "<all className=\"java.lang.Object\"/><wrap><element className=\"java.util.ArrayList\"/></wrap></v>"));
    }

    @Test
    void aClassThatCannotBeInstantiatedStopsTheParse()
    {
        // Each name fails differently: no such class, an abstract class, and a class without a
        // public constructor.
        for (String className : new String[] { "no.such.Type", "java.io.InputStream", "java.lang.Math" })
        {
            SAXException e = assertThrows(SAXException.class, () -> configure("<v className=\"" + className + "\"/>"));
            assertTrue(e.getMessage().endsWith(className), e.getMessage());
        }
    }
}
