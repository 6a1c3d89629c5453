/*
 * Asks a target component, through its registered remove-CSI callback, to drop a CSI assignment,
 * and reports the reply to a CsiCallbackResponseListener. call invokes the callback with this
 * request's invocation id and component name. reply first passes the response to BasicRequest,
 * then calls removeAcknowledged for every response value.
 */
package com.syratec.ha;

import org.saforum.ais.AisStatus;
import org.saforum.ais.amf.CsiDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RemoveCsiCallbackRequest extends BasicRequest {
  static final String RCSID = "$Id$";

  public RemoveCsiCallbackRequest(CsiCallbackResponseListener assignment, HaServiceHandle targetComponent, String csiName, CsiDescriptor.CsiFlags csiFlags) {
    super(targetComponent);
    m_csiName = csiName;
    m_csiFlags = csiFlags;
    m_src = assignment;
  }

  @Override
  public AisStatus call() {
    // call returns OK right after invoking the callback; the outcome is handled later in reply.
    getTargetComponent().getCallbacks().removeCsiCallback.removeCsiCallback(getInvocationId(),
      getTargetComponent().getComponentName(), m_csiName, m_csiFlags);
    return AisStatus.OK;
  }

  @Override
  public void reply(BasicResponse basicResponse) {
    super.reply(basicResponse);
    switch (basicResponse.getResponse()) {
      // After logging, ERR_NOT_EXIST falls through into the OK case, so a CSI the component does
      // not hold counts as removed.
      case ERR_NOT_EXIST:
        log.error("Component {} reported CSI {} wasn't assigned. Processing as CSI remove acknowledged.",
          getTargetComponent().toString(), m_csiName.toString());
      case OK:
        try {
          m_src.removeAcknowledged();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
        break;
      default:
        log.error("Unexpected " + m_response + " Processing as CSI remove acknowledged.");
        try {
          m_src.removeAcknowledged();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
    }
  }
  final CsiCallbackResponseListener m_src;
  final CsiDescriptor.CsiFlags m_csiFlags;
  private final Logger log = LoggerFactory.getLogger(getClass());
  private final String m_csiName;
}
