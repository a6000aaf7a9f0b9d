/*
 * Parses a fields document held in memory with XMLFieldManagerConfig and wraps the FieldManager it
 * builds in FieldManager44Decorator, then checks lookups by name and by number, with null for an
 * unknown name or number, a null name or a null manager. FieldOperations over that decorator then
 * adds one field by name and one by number, and its text form shows each with name and number.
 */
package com.nornemex.legacydatasrc.fields;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.nornemex.datasource.internal.fields.FieldImpl;
import com.nornemex.datasource.internal.fields.FieldManager44Decorator;
import com.nornemex.datasource.internal.fields.FieldOperations;
import com.nornemex.datasrc.fields.FieldManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class FieldTableTest {

    @Test
    void fieldsXmlIsSeenThroughTheInternalLayers() throws Exception {
        XMLFieldManagerConfig config = new XMLFieldManagerConfig();
        // ASK's number has spaces around it and an extra className attribute, and is still read as
        // 25.
        config.parse(new ByteArrayInputStream(("<?xml version=\"1.0\"?><fields><field name=\"BID\" number=\"22\"/>"
                + "<field name=\"ASK\" number=\" 25 \" className=\"x\"/></fields>").getBytes(StandardCharsets.UTF_8)), null);
        FieldManager44Decorator internal = new FieldManager44Decorator((FieldManager) config.getConfiguredObject());
        assertEquals(25, internal.getFieldByName("ASK").getNumber());
        assertEquals("BID", internal.getFieldByNumber(22).getName());
        assertNull(internal.getFieldByName("NONE"));
        assertNull(internal.getFieldByName(null));
        assertNull(internal.getFieldByNumber(99));
        assertNull(new FieldManager44Decorator(null).getFieldByName("BID"));

        // a message field gets its number from its name, a received one its name from its number
        FieldOperations operations = new FieldOperations(internal, new ArrayList<>());
        operations.addField("ASK", "1.6");
        operations.addField(new FieldImpl(22, "1.5"));
        // Fields print as <NAME>(number)=<value> with a trailing space, in the order they were
        // added.
        assertEquals("<ASK>(25)=<1.6> <BID>(22)=<1.5> ", operations.toString());
        // A name missing from the table is rejected rather than added without a number.
        assertThrows(IllegalArgumentException.class, () -> operations.addField("NONE", "1"));
    }
}
