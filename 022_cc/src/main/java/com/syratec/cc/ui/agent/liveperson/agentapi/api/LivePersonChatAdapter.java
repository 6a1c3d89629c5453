package com.syratec.cc.ui.agent.liveperson.agentapi.api;

/**
 * Chat listener adapter with empty default methods
 *
 */
public class LivePersonChatAdapter implements LivePersonChatListener
{
	/**
	 * Subclasses override only the callbacks they need. Every method here deliberately ignores its
	 * event.
	 */
	@Override
	public void onIncomingChatLineEvent( LivePersonChatLineEvent chatLineEvent )
	{
		// do nothing
	}
	
	@Override
	public void onIncomingChatStateEvent( LivePersonChatStateEvent chatStateEvent )
	{
		// do nothing
	}

	@Override
	public void onChatInfoChanged( LivePersonChatInfo chatInfo )
	{
		// do nothing
	}

	@Override
	public void onChatVisitInfoChanged( LivePersonChatVisitInfo chatVisitInfo )
	{
		// do nothing
	}

	@Override
	public void onVisitorNameChanged( String visitorName )
	{
		// do nothing
	}

	@Override
	public void onVisitorTypingChanged( LivePersonChatTypingStatus status )
	{
		// do nothing
	}

}
