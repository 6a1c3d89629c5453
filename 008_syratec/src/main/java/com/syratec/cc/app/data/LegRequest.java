/*
 * Base type for requests that create a leg, holding an optional transfer agent ID and participant
 * that any subclass inherits. Subclasses add their own data: NetworkLegRequest adds dial data and
 * VMLegRequest adds a disposition. Callers use getOrig to get the concrete type back.
 */
package com.syratec.cc.app.data;

import com.syratec.inf.cdr.interfaces.AgentParticipant;

public abstract class LegRequest {
   private Long              transferAgentID;
   private AgentParticipant  transferAgentParticipant;
   
   /**
    * Unchecked cast chosen by the caller's target type. A wrong type is not caught here; it fails
    * with ClassCastException where the result is assigned.
    */
   public static <T> T getOrig(LegRequest legRequest) {
      return (T) legRequest;
   }
   
   @Override
   public String toString() {
      return "transferAgentID=" + transferAgentID
      +", transferAgentParticipant=" + transferAgentParticipant;
   }

   public void setTransferAgentID(Long transferAgentID) {
      this.transferAgentID = transferAgentID;
   }
   
   public Long getTransferAgentID() {
      return transferAgentID;
   }

   public void setTransferAgentParticipant(AgentParticipant transferAgentParticipant) {
      this.transferAgentParticipant = transferAgentParticipant;
   }
   
   public AgentParticipant getTransferAgentParticipant() {
      return transferAgentParticipant;
   }

   
   /**
    * Default of 0 for subclasses without a timeout; NetworkLegRequest overrides it with its stored
    * value.
    */
   public int getTimeout() {
      return 0;
   }
}
