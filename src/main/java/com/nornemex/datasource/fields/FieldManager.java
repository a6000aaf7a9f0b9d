package com.nornemex.datasource.fields;

/**
 * Field lookups. FieldManagerImpl returns null for an unknown name or number.
 */
public interface FieldManager
{
	/**
	 * Retrieve a field by its textual identifier.
	 */
	public FieldInfo getFieldByName(String name);
	
	/**
	 * Retrieve a field by its number.
	 */ 
	public FieldInfo getFieldByNumber(int fieldNumber);
}
