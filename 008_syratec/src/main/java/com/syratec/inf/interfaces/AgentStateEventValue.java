/*
 * Agent event whose type is derived from an agent state code; non-null participant ids are stored
 * as the second and third object ids, as in the call event.
 */
package com.syratec.inf.interfaces;

public class AgentStateEventValue extends AgentEventValue {

    public AgentStateEventValue(long userId, long domainId, int asvState, Long cdrParticipantId, Long agentParticipantId) {
        super(userId, domainId);
        this.eventType = translateASVState2UserEvent(asvState);
        if (cdrParticipantId != null) {
            this.object2Id = cdrParticipantId;
        }
        if (agentParticipantId != null) {
            this.object3Id = agentParticipantId;
        }

    }

    /**
     * Maps an agent state to the matching user event type, or 0 if there is none.
     */
    int translateASVState2UserEvent(int asvState) {
        // States 3 to 7 map in order to 19 to 23, so state 5 becomes 21. Any other state gives 0,
        // and the constructor still builds the event with that type.
        switch (asvState) {
            case 3:
                return 19;
            case 4:
                return 20;
            case 5:
                return 21;
            case 6:
                return 22;
            case 7:
                return 23;
            default:
                return 0;
        }
    }

}
