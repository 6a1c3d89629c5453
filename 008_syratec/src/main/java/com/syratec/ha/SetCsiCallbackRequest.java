/*
 * Asks a target component to take a CSI in a given HA state and passes the outcome to a listener.
 * call() invokes the component's set-CSI callback with this request's invocation id and returns OK
 * at once, and the component's answer arrives later through reply().
 */
package com.syratec.ha;

import org.saforum.ais.AisStatus;
import org.saforum.ais.amf.CsiDescriptor;
import org.saforum.ais.amf.HaState;
import org.slf4j.LoggerFactory;

class SetCsiCallbackRequest extends BasicRequest {
  public SetCsiCallbackRequest(CsiCallbackResponseListener source,
        HaServiceHandle targetComponent, HaState state, CsiDescriptor csi) {
    super(targetComponent);
    m_src = source;
    m_state = state;
    m_csi = csi;
  }
    
  @Override
  public AisStatus call() {
    getTargetComponent().getCallbacks().setCsiCallback.setCsiCallback(getInvocationId(),
          getTargetComponent().getComponentName(), m_state, m_csi);
    return AisStatus.OK;
  }

  public void reply(BasicResponse basicResponse) {
    super.reply(basicResponse);
    // Every response, OK or not, acknowledges the listener, and a non-OK one is logged first. An
    // exception from the listener is rethrown unchecked.
    switch (basicResponse.getResponse()) {
      case OK: {
        try {
          m_src.activeAcknowledged();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
        break;
      }
      default: {
        LoggerFactory.getLogger(getClass()).error("Unexpected " + m_response);
        //  fallback to normal assumption - send reply back and let SI state machine handle it  
        try {
          m_src.activeAcknowledged();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }
  }

  private final HaState m_state;
  private final CsiDescriptor m_csi;
  private final CsiCallbackResponseListener m_src;
}
