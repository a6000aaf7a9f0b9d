/*
 * Keeps a message's field list together with a name index, so fields can be added, replaced,
 * looked up and removed by name. Named adds and sets look the name up in the FieldManager to get
 * the field number, and they reject names it does not know. Adding a ready-made InternalField goes
 * the other way and takes the name from its number. The caller supplies the list, and it is
 * changed in place, so all changes must go through here to keep list and index in step.
 */
package com.nornemex.datasource.internal.fields;

import com.nornemex.datasource.messaging.Field;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides convenience methods for manipulating the fields that belong to a message.
 */
public class FieldOperations {
    private final List<InternalField> fields;
    /**
     * Maps each name to the most recently added or set field of that name; it starts empty, so
     * fields already in the supplied list are not found by name.
     */
    private final Map<String, InternalField> fieldMap = new HashMap<String, InternalField>();
    private final FieldManager fieldManager;

    public FieldOperations(FieldManager fieldManager, List<InternalField> fields) {
        this.fieldManager = fieldManager;
        this.fields = fields;
    }

    public void addField(String fieldName, String value) {
        // Delegates with -1; the stored number still comes from the field manager's mapping for
        // the name.
        addField(-1, fieldName, value);
    }

    public void addField(int fieldNumber, String fieldName, String value) {
        if (fieldName == null) {
            throw new IllegalArgumentException(
                    String.format("Cannot add a field with a null field name. Field number: <%s>, value: <%s>", fieldNumber, value));
        }

        FieldImpl field = new FieldImpl();
        field.setName(fieldName);
        field.setValue(value);
        // The lookup happens before any change, so an unknown name throws with both list and index
        // untouched.
        FieldInfo fieldByName = fieldManager.getFieldByName(fieldName);

        if (fieldByName == null) {
            throw new IllegalArgumentException("Cannot add field: No entry in field name/number mappings for name " + fieldName);
        }

        field.setNumber(fieldByName.getNumber());
        // Adding a name that already exists appends a second entry; the index then points at the
        // newer one, so getField returns its value.
        fieldMap.put(fieldName, field);

        fields.add(field);
    }

    public void removeField(String fieldName) {
        if (!fieldMap.containsKey(fieldName)) {
            return;
        }

        fieldMap.remove(fieldName);
        // Removes every list entry with this name, including duplicates left by addField.
        Iterator<InternalField> iter = fields.iterator();

        while (iter.hasNext()) {
            Field field = iter.next();

            if (fieldName.equals(field.getName())) {
                iter.remove();
            }
        }
    }

    public void clearFields() {
        fields.clear();
        fieldMap.clear();
    }

    public boolean containsField(String fieldName) {
        return fieldMap.containsKey(fieldName);
    }

    public String getField(String fieldName) {
        if (fieldMap.containsKey(fieldName)) {
            return fieldMap.get(fieldName).getValue();
        }

        return null;
    }

    public void setField(String fieldName, String value) {
        if (fieldName == null) {
            throw new IllegalArgumentException("Cannot set a field with a null field name.");
        }
        if (value == null) {
            removeField(fieldName);
            return;
        }

        InternalField field = new FieldImpl();

        field.setName(fieldName);
        field.setValue(value);
        FieldInfo fieldByName = fieldManager.getFieldByName(fieldName);

        if (fieldByName == null) {
            throw new IllegalArgumentException("Cannot set field: No entry in field name/number mappings for name " + fieldName);
        }

        field.setNumber(fieldByName.getNumber());

        if (fieldMap.containsKey(fieldName)) {
            // The old field is replaced at its own index, so the field keeps its place in the
            // list.
            int index = fields.indexOf(fieldMap.get(fieldName));

            fields.set(index, field);
            fieldMap.remove(fieldName);
            fieldMap.put(fieldName, field);
        } else {
            fields.add(field);
            fieldMap.put(fieldName, field);
        }
    }

    public List<InternalField> getFields() {
        return fields;
    }

    public void addField(InternalField internalField) {
        fields.add(internalField);

        FieldInfo fieldInfo = fieldManager.getFieldByNumber(internalField.getNumber());
        // An unknown number leaves the field in the list but unnamed and absent from the index.
        String fieldName = (fieldInfo != null) ? fieldInfo.getName() : null;

        if (fieldName != null) {
            internalField.setName(fieldName);
            fieldMap.put(fieldName, internalField);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        for (Field field : getFields()) {
            // Each field renders as <name>(number)=<value> followed by a space, e.g.
            // <BID>(22)=<1.5> .
            sb.append("<").append(field.getName()).append(">(").append(field.getNumber()).append(")=<").append(field.getValue()).append("> ");
        }

        return sb.toString();
    }
}
