package com.nornemex.datasource.fields;

/**
 * Name and number pair for one entry in the fields file.
 */
public interface FieldInfo
{
	/**
	 * Value denoting that no fields are defined.
	 */
	public static final int DS_FIELDS_NOT_DEFINED = Integer.MIN_VALUE;
	
	/**
	 * @return The field name as it is in the fields file
	 */
	public String getName();
	
	/**
	 * @return The field number as it is in the fields file
	 */
	public int getNumber();
}
