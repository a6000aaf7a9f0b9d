package com.nornemex.legacydatasrc.fields;

import com.nornemex.datasrc.fields.FieldInfo;
import com.nornemex.datasrc.fields.FieldManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The field name and number table, filled from add-field lines or a Fields.xml file. A later
 * entry with the same name or number replaces the earlier one.
 */
public class FieldManagerImpl implements FieldManager {
    private final Map<String, FieldInfo> byName = new ConcurrentHashMap<String, FieldInfo>();
    private final Map<Integer, FieldInfo> byNumber = new ConcurrentHashMap<Integer, FieldInfo>();

    public FieldManagerImpl() {
    }

    @Override
    public FieldInfo getFieldByName(String name) {
        return name == null ? null : byName.get(name);
    }

    @Override
    public FieldInfo getFieldByNumber(int number) {
        return byNumber.get(number);
    }

    @Override
    public void addField(String name, int number) {
        FieldInfo fieldInfo = new FieldInfoImpl(number, name);
        byName.put(name, fieldInfo);
        byNumber.put(number, fieldInfo);
    }
}
