package com.syratec.cc;

import com.syratec.util.GUIDGenerator;

import java.io.Serializable;

/**
 * This class is used to create a unique session identifier.
 */
public final class CCSessionId implements Serializable
{
	/**
	 * Generated serial version UID
	 */
	private static final long serialVersionUID = 2264451854793197180L;

	/**
	 * Underlying GUID string
	 */
	private String guid = null;

	/**
	 * Create a session id from the given GUID; the GUID must not be null.
	 *
	 */
	private CCSessionId( String id )
	{
        // Rejects null so equals, hashCode and toString never see a null GUID.
        guid = id;
		if ( guid == null )
			throw new RuntimeException( "Invalid SessionID" );
	}

	/**
	 * Utility method to create a new CCSessionId object.
	 * @return A new CCSessionId holding a generated GUID.
	 */
	public static CCSessionId createID()
	{
		return new CCSessionId( GUIDGenerator.getSingleton().createGUID() );
	}

	/**
     * Override default equals to compare two GUIDs
     */
	@Override
	public boolean equals( Object object )
	{
		// Equal exactly when both GUID strings are equal, matching hashCode below.
		return object instanceof CCSessionId && ((CCSessionId)object).getID().equals( guid );
	}

	/**
	  *Hashcode of this GUID
	  *@return hash code
	  */
	@Override
	public int hashCode()
	{
		// Consistent with equals, so ids work as map keys and set elements.
		return guid.hashCode();
	}

	/**
	  *Returns the GUID
	  *@return String representation of the GUID
	  */
	public String getID()
	{
		return guid;
	}

	/**
	  *Override toString to print this GUID
	  *@return String representation of this GUID.
	  */
	@Override
	public String toString()
	{
		return guid;
	}

	/**
     * Create a CCSessionId from String. Parameter passed must not be null
     *
     * @param sessionID - must be non-null
     * @return non-null CCSessionId object
     */
	public static CCSessionId createID( String sessionID )
	{
		return new CCSessionId( sessionID );

	}

}
