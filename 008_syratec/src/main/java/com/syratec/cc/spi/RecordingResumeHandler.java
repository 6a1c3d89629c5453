/*
 * Receives the answer to a request to resume a call recording and only logs it: success at info,
 * failure at error with the numeric value, code and message. Its fields are captured at
 * construction so each line names the call, the agent's username and id, and the requestor.
 */
package com.syratec.cc.spi;

import com.syratec.cti.verint.ris.ContentType;
import com.syratec.cti.verint.ris.ResponseHandler;

class RecordingResumeHandler implements ResponseHandler {

    final CCAgentSessionImpl session;
    final ContentType contentType;
    final String callSessionId;
    final String requestor;

    RecordingResumeHandler(CCAgentSessionImpl session, ContentType contentType, String callSessionId, String requestor) {
        this.session = session;
        this.contentType = contentType;
        this.callSessionId = callSessionId;
        this.requestor = requestor;
    }

    @Override
    public void onSuccess(boolean isMaster) {
        session.log.infov("{0}. Recording of {1} for call:{2} was resumed on {3} id:{4}. Requestor:{5}",
                CCAgentSessionImpl.verintServerName(isMaster), contentType, callSessionId, session.username,
                session.userId, requestor);
    }

    /**
     * Reports failure only through the log, so callers that must react to a failed resume get
     * nothing back from here.
     */
    @Override
    public void onFailed(boolean isMaster, int errorValue, String errorCode, String errorMessage) {
        session.log.errorv(
                "{0}. Failed to resume recording of {1} for call:{2} on {3} id:{4}. Requestor:{5}. Error:{6}:{7} message:{8}",
                CCAgentSessionImpl.verintServerName(isMaster), contentType, callSessionId, session.username,
                session.userId, requestor, errorValue, errorCode, errorMessage);
    }
}
