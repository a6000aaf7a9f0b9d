package com.nornemex.datasource;

/**
 * Error states reported for a subject, for example through Channel.sendSubjectError.
 */
public enum SubjectError
{
	/** Indicates the subject could not be found */
	NotFound,
	
	/** Indicates the subject can not be opened for reading */
	ReadDeny,
	
	/** Indicates the subject can not be opened for writing */
	WriteDeny,
	
	/** Indicates that the subject object should be deleted */
	DeleteObject,
	
	/** Indicates a subject is presently not available.
	 **/
	Unavailable;
    

	/**
	 * Bit flags that can be combined with a subject error.
	 */
	public enum Flags 
	{		
		/**
		 * Ignore the request timeout for a NODATA response.
		 */
		NodataIgnoreReqTimeout(0x00000008); 
			
		private final int code; 
		
		/**
		 * Each flag holds a single-bit mask. Flags can therefore be combined with bitwise OR and
		 * tested with AND against the combined value.
		 */
		Flags(int code) 
		{ 
			this.code = code; 
		} 
		
		public int getBitFlag() 
		{ 
			return code; 
		} 
	} 
}
