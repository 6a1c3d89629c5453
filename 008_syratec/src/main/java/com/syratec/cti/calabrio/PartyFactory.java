/*
 * Turns a CTI participant into a Party. Agents are looked up through UserById by their numeric
 * agent ID. Anyone else becomes a new non-user party wrapping a PSTN device built from its DN.
 */
package com.syratec.cti.calabrio;

import static com.syratec.cti.calabrio.data.DeviceType.PSTN;
import static com.google.common.base.Preconditions.checkNotNull;

import com.syratec.cti.calabrio.data.Party;
import com.syratec.cti.calabrio.data.impl.DeviceImpl;
import com.syratec.cti.calabrio.data.impl.PartyImpl;
import com.syratec.nice.cti.CtiParticipant;
import com.syratec.nice.imm.ObjectFactory;
import com.syratec.nice.imm.Participant;

final class PartyFactory {

  private final UserById userById;
  private final ObjectFactory jaxbObjectFactory;

  public PartyFactory(UserById userById) {
    this.userById = checkNotNull(userById);
    // One ObjectFactory is created here and reused by every call to get.
    this.jaxbObjectFactory = new ObjectFactory();
  }

  /**
   * Creates party for given participant.
   *
   * @param participant
   * @return
   */
  public Party get(CtiParticipant participant) {
    Participant party = participant.toImmParticipant(jaxbObjectFactory);
    if (participant.isAgent()) {
      // A missing or non-numeric agent ID makes Long.parseLong throw NumberFormatException.
      long agentId = Long.parseLong(party.getAgentID());
      return userById.from(agentId);
    }
    // Non-agents always get a fresh device typed PSTN.
    return new PartyImpl(new DeviceImpl(party.getDevice().getDn(), PSTN), false);
  }
}
