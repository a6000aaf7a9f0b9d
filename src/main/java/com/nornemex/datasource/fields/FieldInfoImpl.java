/*
 * Exposes a field's number and name through the public FieldInfo interface by holding an instance
 * of another package's FieldInfoImpl and forwarding both getters to it.
 */
package com.nornemex.datasource.fields;

public class FieldInfoImpl implements FieldInfo
{
	private final com.nornemex.legacydatasrc.fields.FieldInfoImpl fieldInfo;
	
	public FieldInfoImpl(int number, String name)
	{
		fieldInfo = new com.nornemex.legacydatasrc.fields.FieldInfoImpl(number, name);
	}

	@Override
	public String getName()
	{
		return fieldInfo.getName();
	}

	@Override
	public int getNumber()
	{
		return fieldInfo.getNumber();
	}

}
