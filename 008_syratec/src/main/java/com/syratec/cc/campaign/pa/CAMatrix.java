/*
 * Links registered agents and campaigns by matching skills and keeps running counts of how many
 * linked agents are available and predictive available, both per campaign and per pair of
 * campaigns that share predictive-available agents. Registering a campaign collects the matching
 * agents, counts their current states and seeds its row in CampaignsCorrelationMatrix. Registering
 * an agent links it to matching campaigns while it is NOT_AVAILABLE, so no count changes. Every
 * later state change goes through AgentDetails.setState, which calls the matrix only when an
 * availability flag flips; the matrix then applies the same delta to each campaign counter and
 * each shared pair holder. getAgentsCount answers state and skill queries by scanning agents
 * rather than reading the counters.
 */
package com.syratec.cc.campaign.pa;

import com.syratec.cc.campaign.pa.interfaces.AgentState;
import com.syratec.util.interfaces.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Campagins correlation matrix - Agents correlation matrix
 *
 * This class registers available agents and campaigns, and being informed about changes in agent state tracks a
 * shared/predictive available agents count between campaigns, and a total number of available/predictive available
 * agents that are serving each registered campaign.
 *
 */
public final class CAMatrix {

   /**
    * Campaigns are keyed by campaign id and agents by Agent.getId(); the inner classes read and
    * change both maps through CAMatrix.this, so the registries must stay consistent with the links
    * held in CampaignDetails.agents and AgentDetails.campaigns.
    */
   private HashMap<Long, CampaignDetails> campaigns = new HashMap<Long, CampaignDetails>();
   private HashMap<Object, AgentDetails>  agents    = new HashMap<Object, AgentDetails>();

   /**
    * Pairwise counters, notified from AgentDetails.setState and seeded or dropped per campaign on
    * register and unregister.
    */
   private final CampaignsCorrelationMatrix   ccMatrix;

   private final Logger                       logger;



   /**
    * Counts the agents shared by one pair of campaigns; the same instance is stored in both
    * campaigns' rows, so one update covers both directions.
    */
   static class CorrelationHolder extends AgentsCounter {
      private final long campaign1_Id;
      private final long campaign2_Id;


      CorrelationHolder(final long campaign1_Id, final long campaign2_Id) {
         this.campaign1_Id = campaign1_Id;
         this.campaign2_Id = campaign2_Id;
      }


      /**
       * Shared agents are those serving both campaigns that are currently predictive available;
       * free shared ones are those that are currently available.
       */
      int getSharedAgents() {

         return predictiveAvailableAgents();
      }


      int getFreeSharedAgents() {

         return availableAgents();
      }


      @Override public String toString() {
         return "[C" + campaign1_Id + "<=>C" + campaign2_Id + ":" + predictiveAvailableAgents() + ":" + availableAgents()
               + "]";
      }
   }



   /**
    * Keeps two running counts, of predictive-available and of available agents, which subclasses
    * update from state transitions instead of recounting.
    */
   static abstract class AgentsCounter {
      private int predictiveAvailable = 0;
      private int available           = 0;


      void addNewAgent(final ExtendedAgentState state) {
         if (state.isPredictiveAvailable())
            predictiveAvailable++;
         if (state.isAvailable())
            available++;
      }


      /**
       * Turns a flag transition into a count delta: false to true gives +1, true to false gives
       * -1, and no change gives 0.
       */
      private int getDiff(final boolean from, final boolean to) {

         return from == to ? 0 : to ? 1 : -1;
      }


      boolean onAgentChangeState(final ExtendedAgentState from, final ExtendedAgentState to) {
         final int predictiveAvailableDiff = getDiff(from.isPredictiveAvailable(), to.isPredictiveAvailable());
         final int availableDiff = getDiff(from.isAvailable(), to.isAvailable());
         boolean isApplied;
         // All or nothing: if either delta would push its count below zero, neither count changes
         // and false is returned. Example: available=0 with AVAILABLE to NOT_AVAILABLE gives -1,
         // so the call is rejected and the caller logs an error.
         if ((available + availableDiff >= 0) && (predictiveAvailable + predictiveAvailableDiff >= 0)) {
            available += availableDiff;
            predictiveAvailable += predictiveAvailableDiff;
            isApplied = true;
         } else {
            isApplied = false;
         }

         return isApplied;
      }


      int availableAgents() {

         return available;
      }


      int predictiveAvailableAgents() {

         return predictiveAvailable;
      }
   }



   /**
    * Holds, per campaign id, a row that maps each other campaign id to the CorrelationHolder for
    * that pair.
    */
   private class CampaignsCorrelationMatrix {

      /**
       * Map CampaignId to another map CampaignId to agentsHolder; every holder is stored under both campaign ids.
       */
      private HashMap<Long, HashMap<Long, CorrelationHolder>> correlations = new HashMap<Long, HashMap<Long, CorrelationHolder>>();


      /**
       * Add campaign to the correlation matrix
       *
       * @param cd
       *           - campaign descriptor to add.
       */
      private void addCampaign(final CampaignDetails cd) {
         final long cId = cd.campaign.getId();
         // An existing row means the campaign is being added again: its entries are detached from
         // the other rows and then emptied, so counts are rebuilt from zero instead of being added
         // twice.
         HashMap<Long, CorrelationHolder> dependants = correlations.get(cId);
         if (dependants != null) {
            removeCampaign(cd);
            dependants.clear();
         } else {
            dependants = new HashMap<Long, CorrelationHolder>();
         }
         correlations.put(cId, dependants);
         for (final AgentDetails ad : cd.agents) {
            // Only predictive-available agents add to pair counts; no ExtendedAgentState is
            // available without also being predictive available, so the skipped agents would add
            // zero anyway.
            if (ad.state.isPredictiveAvailable()) {
               for (final CampaignDetails dependant : ad.campaigns) {
                  if (dependant == cd)
                     continue;
                  CorrelationHolder value = dependants.get(dependant.campaign.getId());
                  if (value == null) {
                     final long dId = dependant.campaign.getId();
                     value = new CorrelationHolder(cId, dId);
                     dependants.put(dId, value);
                  }
                  value.addNewAgent(ad.state);
               }
            }
         }
         // Mirrors each new holder into the other campaign's row, which must already exist.
         for (final Map.Entry<Long, CorrelationHolder> entry : dependants.entrySet())
            correlations.get(entry.getKey()).put(cId, entry.getValue());

         logger.trace("addCampaign(", cId, "): ", this);
      }


      /**
       * Remove campaign from the correlation matrix.
       *
       * @param cd
       *           - campaign descriptor.
       */
      private void removeCampaign(final CampaignDetails cd) {
         final long cId = cd.campaign.getId();
         // The row is removed first and then the back references, so no row keeps pointing at this
         // campaign; an unknown id does nothing.
         final HashMap<Long, CorrelationHolder> dependants = correlations.remove(cId);
         if (dependants == null) {
            return;
         }
         for (final Map.Entry<Long, CorrelationHolder> entry : dependants.entrySet())
            correlations.get(entry.getKey()).remove(cId);

         logger.trace("removeCampaign(", cId, "): ", this);
      }


      /**
       * Receive the notification from agent that his state was changed, and update the corresponding campaigns
       * correlations
       *
       * @param ad
       *           - agent details which state was chaned
       * @param oldState
       *           - old state of the agent.
       */
      private void onAgentChangeState(final AgentDetails ad, final ExtendedAgentState oldState) {
         // Works on a snapshot of the agent's campaigns. Each campaign counter is updated once and
         // each unordered pair once, through j > i, because both rows share the holder. Example:
         // C1, C2, C3 give three counter updates and the pairs C1-C2, C1-C3, C2-C3.
         final CampaignDetails[] campaigns = ad.campaigns.toArray(new CampaignDetails[ad.campaigns.size()]);
         final AgentDetails details = ad;
         for (int i = 0; i < campaigns.length; i++) {
            final boolean isApplied = campaigns[i].onAgentChangeState(oldState, details.state);
            if (!isApplied) {
               logger.error("CampaignsCorrelationMatrix.onAgentChangeState(", ad,
                     "): invalid campaign state agentsAvailable <= 0 ", campaigns[i], this);
            }
            final long icid = campaigns[i].campaign.getId();
            for (int j = i + 1; j < campaigns.length; j++) {
               // Both campaigns of the pair must have a row in correlations.
               final HashMap<Long, CorrelationHolder> iDependants = correlations.get(icid);
               final long jcid = campaigns[j].campaign.getId();
               CorrelationHolder value = iDependants.get(jcid);
               // A missing pair gets a fresh holder with zero counts, stored in both rows; a
               // decreasing transition on it is then rejected and logged.
               if (value == null) {
                  value = new CorrelationHolder(icid, jcid);
                  iDependants.put(jcid, value);
                  correlations.get(jcid).put(icid, value);
               }
               final boolean isApplied1 = value.onAgentChangeState(oldState, details.state);
               if (!isApplied1) {
                  logger.error("CampaignsCorrelationMatrix.onAgentChangeState(", ad,
                        "): invalid campaign state agentsAvailable <= 0 ", campaigns[j], this);
               }
               // A pair with no shared predictive-available agent left is dropped from both rows.
               // Example: the only shared agent goes from AVAILABLE to NOT_AVAILABLE, the
               // predictive count becomes 0, and the pair disappears.
               if (value.predictiveAvailableAgents() <= 0) {
                  iDependants.remove(jcid);
                  correlations.get(jcid).remove(icid);
               }
            }
         }

         logger.trace("onAgentChangeState(", ad, "): ", this);
      }


      @Override public String toString() {
         final StringBuilder text = new StringBuilder().append("CmpsCorrMtr:{");
         for (final Map.Entry<Long, HashMap<Long, CorrelationHolder>> entry : correlations.entrySet()) {
            text.append(" C").append(entry.getKey()).append(": ");
            text.append(entry.getValue());
         }
         text.append('}');

         return text.toString();
      }
   }

   // ///////////// END CampaignsCorrelationMatrix class


   CampaignDetails createCampaignDetails(final Campaign campaign) {

      // Builds the details and links them to each registered agent whose skills match; the
      // counters start from those agents' current states.
      return new CampaignDetails(campaign).rebuildCompatibilities();
   }



   /**
    * Per-campaign view: the set of serving agents plus, through AgentsCounter, how many of them
    * are available and predictive available.
    */
   class CampaignDetails extends AgentsCounter {
      private final Campaign       campaign;
      private final HashSet<AgentDetails> agents = new HashSet<AgentDetails>();


      private CampaignDetails(final Campaign campaign) {
         this.campaign = campaign;
      }


      /**
       * Counts the agent's current state and links both sides; a second call for the same agent
       * would count it twice, because only the sets ignore duplicates.
       */
      private void addNewAgent(final AgentDetails ad) {
         super.addNewAgent(ad.state);
         agents.add(ad);
         ad.campaigns.add(this);
      }


      /**
       * A campaign without skills takes every registered agent; otherwise an agent is taken when
       * it has at least one of the campaign's skills. Example: campaign skills {a, b} and agent
       * skills {b, c} match on b.
       */
      private CampaignDetails rebuildCompatibilities() {
         if (CAMatrix.this.agents.size() == 0) {
            logger.trace("CampaignDetails.rebuildCompatibilities(): no registerd agents ", this);
            return this;
         }
         if ((campaign.getSkills() == null) || (campaign.getSkills().size() == 0)) {
            for (final AgentDetails ad : CAMatrix.this.agents.values())
               addNewAgent(ad);
         } else {
            for (final AgentDetails ad : CAMatrix.this.agents.values()) {
               boolean done = false;
               for (final Object skill : ad.skills)
                  if (campaign.getSkills().contains(skill)) {
                     addNewAgent(ad);
                     done = true;
                     break;
                  }
               // Drops any stale link from an agent that does not match.
               if (!done)
                  ad.campaigns.remove(this);
            }
         }

         logger.trace("CampaignDetails.rebuildCompatibilities(): ", this);

         return this;
      }


      int getAgentsCount(final Collection<Object> skills, final Collection<AgentState> states) {

         return CAMatrix.this.getAgentsCount(agents, skills, states);
      }


      Campaign getCampaign() {

         return campaign;
      }


      /**
       * Private agents serve this campaign alone, so their campaign set has size 1, and they are
       * in AVAILABLE.
       */
      int getPrivateAvailableAgentsCount() {
         int count = 0;
         for (final AgentDetails a : agents)
            if (a.state.equals(ExtendedAgentState.AVAILABLE) && (a.campaigns.size() == 1))
               count++;
         return count;
      }


      /**
       * Uses the same filter but also accepts BUSY_PREDICTIVE, which together with AVAILABLE are
       * the states whose predictive-available flag is set.
       */
      int getPrivatePredictiveAvailableAgentsCount() {
         int count = 0;
         for (final AgentDetails a : agents)
            if (((a.state.equals(ExtendedAgentState.AVAILABLE)) || (a.state.equals(ExtendedAgentState.BUSY_PREDICTIVE)))
                  && (a.campaigns.size() == 1))
               count++;
         return count;
      }


      @Override public String toString() {
         return "CampaignDetails{" + campaign + ", agents=" + agents.size() + ", predictiveAvailable="
               + predictiveAvailableAgents() + ", available=" + availableAgents() + ", skills="
               + campaign.getSkills() + "}";
      }
   }

   // ///////////// END CampaignDetails class


   enum ExtendedAgentState {
      /**
       * Constructor arguments are (available, predictiveAvailable, reported AgentState);
       * BUSY_PREDICTIVE is predictive available but not available, and BUSY_GO_TO_BREAK reports
       * NOT_AVAILABLE.
       */
      AVAILABLE(true, true, AgentState.AVAILABLE), NOT_AVAILABLE(false, false, AgentState.NOT_AVAILABLE),
      BUSY_PREDICTIVE(false, true, AgentState.BUSY), BUSY_NOT_PREDICTIVE(false, false, AgentState.BUSY),
      BUSY_GO_TO_BREAK(false, false, AgentState.NOT_AVAILABLE);

      private final boolean    predictiveAvailable;
      private final boolean    available;
      private final AgentState agentState;


      ExtendedAgentState(final boolean isAvailable, final boolean isPredictiveAvailable, final AgentState as) {
         this.predictiveAvailable = isPredictiveAvailable;
         this.available = isAvailable;
         this.agentState = as;
      }


      /**
       * Collapses the extended state into the coarser AgentState used by getAgentsCount and
       * changeReadyStateAtEndOfCall.
       */
      AgentState getAgentState() {

         return agentState;
      }


      boolean isAvailable() {

         return available;
      }


      boolean isPredictiveAvailable() {

         return predictiveAvailable;
      }
   }



   /**
    * Per-agent view: cached skills, the campaigns the agent serves, its extended state and the
    * campaign that owns its current call.
    */
   class AgentDetails {
      private final Agent                 agent;
      private final HashSet<Object>       skills    = new HashSet<Object>();
      private final HashSet<CampaignDetails>        campaigns = new HashSet<CampaignDetails>();

      /**
       * Starts as NOT_AVAILABLE, which adds nothing to any counter, so linking a new agent changes
       * no counts.
       */
      private ExtendedAgentState    state     = ExtendedAgentState.NOT_AVAILABLE;
      private Campaign              callOwner = null;
      /**
       * Null when no call is assigned; only an explicit false makes setBusyState choose
       * BUSY_PREDICTIVE.
       */
      private Boolean               isAssignedCallUnpredictable;


      private void setState(final ExtendedAgentState newState) {
         final ExtendedAgentState oldState = state;

         state = newState;
         logger.debug("Change state for ", agent, " from ", oldState, " to ", state);

         // Counters are touched only when a flag flips. Example: AVAILABLE to BUSY_PREDICTIVE
         // flips available and notifies; BUSY_NOT_PREDICTIVE to NOT_AVAILABLE flips nothing and
         // does not.
         if ((oldState.isPredictiveAvailable() != state.isPredictiveAvailable())
               || (oldState.isAvailable() != state.isAvailable())) {
            ccMatrix.onAgentChangeState(this, oldState);
         }
      }


      private AgentDetails(final Agent agent) {
         this.agent = agent;

         rebuildCompatibilities();
      }


      /**
       * Update information about compatibilities with campaigns this agent meant to handle, and notify the registered
       * campaigns from correlation matrix about any shared predictive available agent effected the skills change.
       */
      private void rebuildCompatibilities() {
         final ExtendedAgentState prevState = state;

         // Dropping to NOT_AVAILABLE first removes the agent's share from the counters of its old
         // campaigns; restoring prevState in finally, after the campaign set is rebuilt, adds it
         // to the new ones. Reversing the order would leave counts on campaigns the agent no
         // longer serves.
         setState(ExtendedAgentState.NOT_AVAILABLE);
         try {
            skills.clear();
            skills.addAll(agent.getSkills());

            campaigns.clear();
            // The early return still runs the finally block, so the state is restored with an
            // empty campaign set.
            if (CAMatrix.this.campaigns.size() == 0)
               return;

            for (final CampaignDetails cd : CAMatrix.this.campaigns.values())
               if ((cd.campaign.getSkills() == null) || (cd.campaign.getSkills().size() == 0)) {
                  campaigns.add(cd);
                  cd.agents.add(this);
               } else {
                  boolean done = false;
                  for (final Object skill : skills)
                     if (cd.campaign.getSkills().contains(skill)) {
                        campaigns.add(cd);
                        cd.agents.add(this);
                        done = true;
                        break;
                     }
                  if (!done)
                     cd.agents.remove(this);
               }
         } finally {
            setState(prevState);
         }

      }


      private void setBusyState() {
         // Example: a stored false gives BUSY_PREDICTIVE; true or null gives BUSY_NOT_PREDICTIVE.
         setState((isAssignedCallUnpredictable != null) && (isAssignedCallUnpredictable == false)
               ? ExtendedAgentState.BUSY_PREDICTIVE
               : ExtendedAgentState.BUSY_NOT_PREDICTIVE);
      }


      void placeOnCall(final Campaign newCallOwner) {

         placeOnCall(newCallOwner, null);
      }


      void placeOnCall(final Campaign newCallOwner, final Boolean isAssignedCallUnpredictable) {
         Long newCallOwnerId;
         CampaignDetails newCd;

         if (newCallOwner != null) {
            newCallOwnerId = newCallOwner.getId();
            newCd = CAMatrix.this.campaigns.get(newCallOwnerId);
         } else {
            newCd = null;
            newCallOwnerId = null;
         }
         boolean ignoreNotification;
         // Once an owner is set, a request naming another campaign or none is ignored; the owner
         // is set only from none or re-set for the same id. An unregistered campaign, where newCd
         // is null, leaves the owner untouched.
         if ((callOwner != null)
               && ((newCallOwnerId == null) || (callOwner.getId() != (long) newCallOwnerId))) {
            ignoreNotification = true;
         } else
            ignoreNotification = false;
         if (ignoreNotification)
            logger.debug("placeOnCall(): Ignore the notification to change the call onwer to callOwner=",
                  newCallOwnerId, " for", this);
         else if (newCd != null) {
            callOwner = newCd.getCampaign();
            // An explicit flag wins; otherwise the owning campaign's areTasksUnpredictable()
            // decides.
            this.isAssignedCallUnpredictable = isAssignedCallUnpredictable != null
                  ? isAssignedCallUnpredictable.booleanValue()
                  : callOwner.areTasksUnpredictable();

         }
         // The agent becomes busy on every path, ignored requests included, using whatever flag is
         // stored at that point.
         setBusyState();
      }


      /**
       * Both break transitions clear the call owner, so the next placeOnCall may take any
       * registered campaign.
       */
      void placeOnBreak() {
         setState(ExtendedAgentState.NOT_AVAILABLE);
         callOwner = null;
         isAssignedCallUnpredictable = null;
      }


      void placeOffBreak() {
         setState(ExtendedAgentState.AVAILABLE);
         callOwner = null;
         isAssignedCallUnpredictable = null;
      }


      void changeReadyStateAtEndOfCall(final boolean onBreak) {
         logger.debug("changeReadyStateAtEndOfCall(): ", agent, ", onBreak=", onBreak, " state before=", state);

         // Acts only on an agent that is busy or going to break; any other state is left alone. A
         // going-to-break agent told onBreak=false returns to the busy state derived from its
         // stored flag.
         if ((state.getAgentState() == AgentState.BUSY) || (state == ExtendedAgentState.BUSY_GO_TO_BREAK)) {
            if (onBreak)
               setState(ExtendedAgentState.BUSY_GO_TO_BREAK);
            else
               setBusyState();
         }
      }


      void onUpdateSkills() {
         rebuildCompatibilities();
      }


      /**
       * Cuts only the agent's side of the link; unregister has already removed the campaign from
       * the registry and the matrix.
       */
      private void onCampaignDetailsRemoved(final CampaignDetails cd) {
         logger.debug("removing campaign descriptor which owns the agent call ", this);
         campaigns.remove(cd);
      }


      @Override public String toString() {
         return "AgentDetails{" + "agent=" + agent + ", campaigns=" + campaigns.size() + ", state=" + state
               + ", ownerId=" + (callOwner != null ? Long.valueOf(callOwner.getId()) : null) + "}";
      }

   }


   // ///////////// END AgentDetails class




   CAMatrix(final Logger logger) {
      this.logger = logger;
      ccMatrix = new CampaignsCorrelationMatrix();
   }


   /**
    * Register new agent
    *
    * @param agent
    *           - agent to register
    */
   void register(final Agent agent) {
      // Keyed by agent id: a known id keeps its existing details and is not rebuilt.
      AgentDetails ad = agents.get(agent.getId());

      if (ad == null) {
         ad = new AgentDetails(agent);
         agents.put(agent.getId(), ad);

         logger.debug("Register new agent ", ad);
      }
   }


   /**
    * Register new campaign
    *
    * @param campaign
    *           - campaign to register
    */
   void register(final Campaign campaign) {
      CampaignDetails cd = campaigns.get(campaign.getId());

      if (cd == null) {
         // The details must be built before addCampaign, which reads cd.agents and the agents'
         // campaign sets to seed the row.
         cd = createCampaignDetails(campaign);
         campaigns.put(campaign.getId(), cd);

         ccMatrix.addCampaign(cd);

         logger.debug("Register new campaign ", cd, " ", ccMatrix);
      }
   }


   /**
    * Unregister agent
    *
    * @param agent
    *           - agent to unregister
    */
   void unregister(final Agent agent) {
      final AgentDetails ad = agents.get(agent.getId());
      logger.debug("Unregister agent ", ad);
      if (ad == null)
         return;
      else {
         // Going to NOT_AVAILABLE first lets setState withdraw the agent from the counters and
         // pair holders while its campaign links still exist.
         ad.placeOnBreak();

         agents.remove(agent.getId());
         for (final CampaignDetails cd : campaigns.values())
            cd.agents.remove(ad);
      }
   }


   /**
    * Unregister campaign
    *
    * @param campaign
    *           - campaign to unregister.
    */
   void unregister(final Campaign campaign) {
      final CampaignDetails cd = campaigns.get(campaign.getId());
      if (cd == null) {
         logger.warn("unregister(): Campaign ", campaign, " is not registered, ignore the request ");
         return;
      }
      campaigns.remove(campaign.getId());

      ccMatrix.removeCampaign(cd);

      logger.debug("Unregister campaign ", cd, " ", ccMatrix);

      // Unlinks the campaign from every agent's campaign set.
      for (final AgentDetails ad : agents.values())
         ad.onCampaignDetailsRemoved(cd);
   }


   HashMap<Long, CAMatrix.CorrelationHolder> getCorrelations(final Campaign campaign) {

      // Returns the matrix's own row, not a copy, or null for an unregistered campaign.
      return ccMatrix.correlations.get(campaign.getId());
   }


   /**
    * Check if campaign with corresponding id is registered
    *
    * @param campaignId
    *           - check it
    * @return true if campaign is registered, false - otherwise
    */
   boolean isRegistered(final long campaignId) {

      return campaigns.get(campaignId) != null;
   }


   AgentDetails getAgentDetails(final Agent agent) {

      return agents.get(agent.getId());
   }


   CampaignDetails getCampaignDetails(final long campaignId) {

      return campaigns.get(campaignId);
   }


   /**
    * Method returns count of agents with a corresponding agent state
    *
    * @param states
    *           - agent states
    * @return count of agents with a corresponding state or 0 if input data is wrong.
    */
   int getAgentsCount(final Collection<Object> skills, final Collection<AgentState> states) {

      return getAgentsCount(agents.values(), skills, states);
   }


   private int getAgentsCount(final Collection<AgentDetails> agents, final Collection<Object> skills,
         final Collection<AgentState> states) {
      int result;

      logger.debug("getAgentsCount(", skills, ", ", states, ")");

      // Null or empty states, or an empty agent collection, give 0.
      if ((states == null) || (states.size() == 0) || (agents.size() == 0)) {
         logger.debug("getAgentsCount(): wrong input data, returns 0");
         result = 0;
      } else {
         // Builds a bit mask of the requested AgentState ordinals. Example: ordinals 0 and 2 give
         // 0b101 = 5, and an agent is counted when the bit for its reported state is set.
         int mask = 0;
         for (final AgentState state : states)
            mask |= (1 << state.ordinal());

         final boolean allAgentsCompatible = (skills == null) || (skills.size() == 0);
         // With bits 0 to 2 all set and no skill filter, every agent is counted without iterating.
         if (((mask == 0x07) && (allAgentsCompatible))) {
            logger.debug("getAgentsCount(): all states are accepted returns ", agents.size());
            result = agents.size();
         } else {
            result = 0;
            for (final AgentDetails ad : agents) {
               if (((1 << ad.state.getAgentState().ordinal()) & mask) != 0) {
                  if (allAgentsCompatible) {
                     result++;
                  } else {
                     // The skill filter reads the agent's current getSkills() rather than the
                     // cached skills set, and counts the agent once, on its first match.
                     for (final Object skill : ad.agent.getSkills())
                        if (skills.contains(skill)) {
                           result++;
                           break;
                        }
                  }
               }
            }
            logger.debug("getAgentsCount(): agents count with the requested state is ", result);
         }
      }

      return result;
   }


   /**
    * Empties both registries directly, without the per-entry unregister steps.
    */
   void clear() {
      campaigns.clear();
      agents.clear();
      logger.info("Clear invoked");
   }


   @Override public String toString() {

      return ccMatrix + ":::" + campaigns + ":::" + agents;
   }

}
