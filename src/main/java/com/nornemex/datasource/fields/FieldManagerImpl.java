/*
 * Adapts the internal field manager held by DataSourceState to the public FieldManager interface,
 * copying each field it finds into a new public FieldInfoImpl.
 */
package com.nornemex.datasource.fields;

import com.nornemex.datasource.internal.DataSourceState;

public class FieldManagerImpl implements FieldManager
{
	/**
	 * Captured once, at construction, and final. If the state had no field manager then, it stays
	 * null for this object's lifetime.
	 */
	private final com.nornemex.datasource.internal.fields.FieldManager fieldManager;

	public FieldManagerImpl(DataSourceState dataSourceState)
	{
		this.fieldManager = dataSourceState.getFieldManager();
	}

	@Override
	public FieldInfo getFieldByName(String name)
	{
		// A null internal manager and an unknown name both give null rather than an exception.
		com.nornemex.datasource.internal.fields.FieldInfo fieldInfo = null != fieldManager ? fieldManager.getFieldByName(name):null;
		return (null != fieldInfo)? (new FieldInfoImpl(fieldInfo.getNumber(),fieldInfo.getName())) : null;		
	}

	@Override
	public FieldInfo getFieldByNumber(int num)
	{
		com.nornemex.datasource.internal.fields.FieldInfo fieldInfo = null != fieldManager ? fieldManager.getFieldByNumber(num):null;
		return (null != fieldInfo)? (new FieldInfoImpl(fieldInfo.getNumber(), fieldInfo.getName())) : null;		
	}
}
