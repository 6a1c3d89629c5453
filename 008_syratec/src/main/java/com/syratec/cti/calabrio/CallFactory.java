/*
 * Builds a Call for a pair of CTI participants from the state in a CallMap and the devices that a
 * PartyFactory resolves. getCall first checks whether either side is the CallMap's customer. If
 * so, the call's device order follows the CallMap direction and its type comes from the CDR
 * session. Otherwise the pair is treated as a consult call, typed by which sides are agents.
 * Session and call ids always come from the CallMap.
 */
package com.syratec.cti.calabrio;

import com.syratec.cti.calabrio.data.Call;
import com.syratec.cti.calabrio.data.CallType;
import com.syratec.cti.calabrio.data.Party;
import com.syratec.cti.calabrio.data.impl.CallImpl;
import com.syratec.nice.cti.CtiParticipant;
import com.google.common.base.Preconditions;

final class CallFactory {

  private final CallMap callMap;
  private final PartyFactory partyFactory;

  public CallFactory(final CallMap callMap, final PartyFactory partyFactory) {
    // Both collaborators are required, so a null argument fails here rather than on the first
    // getCall.
    this.callMap = Preconditions.checkNotNull(callMap);
    this.partyFactory = Preconditions.checkNotNull(partyFactory);
  }

  public Call getCall(final CtiParticipant from, final CtiParticipant to) {
    // from is tested first, so if both participants count as customers, the call is built as the
    // customer's call with to.
    if (callMap.isCustomer(from)) {
      return getCustomerCallWith(to);
    }

    if (callMap.isCustomer(to)) {
      return getCustomerCallWith(from);
    }

    return getConsultCall(from, to);
  }

  private Call getConsultCall(final CtiParticipant from, final CtiParticipant to) {
    final Party fromParty = partyFactory.get(from);
    final Party toParty = partyFactory.get(to);

    // Agent to agent is INTERNAL, agent to non-agent is MANUAL, non-agent to agent is INBOUND;
    // a call between two non-agents stays UNKNOWN.
    CallType callType = CallType.UNKNOWN;
    if (from.isAgent()) {
      if (to.isAgent()) {
        callType = CallType.INTERNAL;
      } else {
        callType = CallType.MANUAL;
      }
    } else if (to.isAgent()) {
      callType = CallType.INBOUND;
    }

    // A consult call reuses the CallMap's session and call ids, so it carries the same ids as the
    // customer call.
    return new CallImpl(
        callMap.getSessionId(),
        callMap.getCallId(),
        callType,
        fromParty.getDevice(),
        toParty.getDevice());
  }

  private Call getCustomerCallWith(final CtiParticipant participant) {
    final Party customerParty = partyFactory.get(callMap.getCustomer());
    final Party secondParty = partyFactory.get(participant);

    // Only the device order differs between branches: with FROMCUSTOMER the customer device is
    // passed first, otherwise the other participant's device is.
    if (callMap.getDirection() == CallMap.Direction.FROMCUSTOMER) {
      // inbound call
      return new CallImpl(
          callMap.getSessionId(),
          callMap.getCallId(),
          CallType.from(callMap.getCDRSession().getType()),
          customerParty.getDevice(),
          secondParty.getDevice());
    } else {
      // outbound call
      return new CallImpl(
          callMap.getSessionId(),
          callMap.getCallId(),
          CallType.from(callMap.getCDRSession().getType()),
          secondParty.getDevice(),
          customerParty.getDevice());
    }
  }
}
