package com.syratec.cc.spi;
import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.CallSnapshotMessenger;
import com.syratec.cc.interfaces.agent.AgentUserValue;
import com.syratec.inf.interfaces.UserValue;
import java.util.TimeZone;

/**
 * CCAgentSession implementation.
 */
public class CCAgentSessionImpl
  extends CCUserSessionImpl implements CCAgentSession, CallSnapshotMessenger
{

  /**
   * Wraps a user as an agent value, with the user's time zone resolved against the domain's.
   */
  private final class AgentUserValueTransformer implements UserTransformer<AgentUserValue>
  {
    @Override
    public AgentUserValue transform( UserValue user, TimeZone domainTimeZone )
    {
      AgentUserValue agent = new AgentUserValue( user );
      // The zone comes from the enclosing session's getUserTimeZone, so this transformer only
      // works through a live CCAgentSessionImpl instance; domainTimeZone is passed along for
      // resolving the user's zone.
      agent.setTimeZoneID( CCAgentSessionImpl.this.getUserTimeZone( user, domainTimeZone ) );
      return agent;
    }
  }

  /**
   * Converts a user value into the type returned to the session's client.
   */
  protected interface UserTransformer<T>
  {
    /**
     * Implementations receive the domain's time zone so each result can carry a zone resolved per
     * user.
     */
    T transform( UserValue user, TimeZone domainTimeZone );
  }

}
