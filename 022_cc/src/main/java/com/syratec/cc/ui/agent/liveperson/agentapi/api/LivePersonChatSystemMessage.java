/*
 * Names system chat messages by the integer codes used in REST data and maps a code back to its
 * constant.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.api;

/**
 * System message id
 *
 */
public enum LivePersonChatSystemMessage
{
	OPERATORS_ARE_BUSY( 2 ),
	OPERATOR_ACCEPTS_CHAT( 3 ),
	ROUTING_CHAT_TO_AGENT( 4 ),
	OPERATOR_ENDS_CHAT( 5 ),
	CHAT_UNEXPECTEDLY_DISCONNECTED( 6 ),
	CHAT_TRANSFERRED_TO_OPERATOR( 13 ),
	CHAT_TRANSFERRED_TO_SKILL( 15 ),
	TICKET_ASSOCIATED_WITH_CHAT( 22 ),
	CHAT_REQUEUED_BY_SYSTEM ( 23 ),
	VISITOR_ENDS_CHAT( 99999 );
	
	private final int restValue;
	
	private LivePersonChatSystemMessage( int restValue )
	{
		this.restValue = restValue;
	}
	
	public int getRestValue()
	{
		return restValue;
	}
	
	/**
	 * Scans all ten constants linearly. A code without a constant, for example 1 or 7, returns
	 * null, so callers must handle null.
	 */
	public static LivePersonChatSystemMessage fromInt( int code )
	{
		for ( LivePersonChatSystemMessage systemMessage : values() )
		{
			if ( systemMessage.getRestValue() == code )
			{
				return systemMessage;
			}
		}
		return null;
	}
}
