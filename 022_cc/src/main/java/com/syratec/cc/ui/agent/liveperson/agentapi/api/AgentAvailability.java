/*
 * Maps agent availability states to the text and numeric string forms used in REST exchanges, and
 * finds a state from either form. Both lookups scan all four constants with a case-sensitive
 * equals and return null when nothing matches.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.api;

public enum AgentAvailability
{
	ONLINE( "Online", "2" ),
	OFFLINE( "Offline", "1" ),
	AWAY( "Away", "4" ),
	OCCUPIED( "Occupied", "3" );
	
	private final String restValue;
	private final String numericRestValue;
	
	private AgentAvailability( String restValue, String numericRestValue )
	{
		this.restValue = restValue;
		this.numericRestValue = numericRestValue;
	}
	
	public String getRestValue()
	{
		return restValue;
	}
	
	/**
	 * Only ONLINE counts as ready; AWAY, OCCUPIED, OFFLINE and null all give false.
	 */
	public static boolean isReadyForChat( AgentAvailability agentAvailability )
	{
		return agentAvailability == ONLINE;
	}
	
	public static AgentAvailability getByRestValue( String restValue )
	{
		for( AgentAvailability value : values() )
		{
			if( value.getRestValue().equals( restValue ) )
				return value;
		}
		// Reached for unknown text, for a case mismatch such as "online", and for null input,
		// because equals(null) is false.
		return null;
	}
	
	public static AgentAvailability getByRestNumericValue ( String restNumericValue )
	{
		for ( AgentAvailability value : values() )
		{
			if ( value.numericRestValue.equals( restNumericValue ) )
			{
				return value;
			}
		}
		return null;
	}
}
