package com.syratec.cti.verint;

import com.syratec.cti.verint.ris.ContactManagement;
import com.syratec.cti.verint.ris.ContentType;
import com.syratec.cti.verint.ris.ResponseHandler;

/**
 * Recording controls addressed by agent ID rather than by call. Every method returns nothing:
 * outcomes go to the supplied ResponseHandler, and declared failures surface as
 * SessionRecordingException.
 */
public interface SessionRecordingManagement {
    /**
     * Starts the contact recording.
     * @param agentID Name of the agent (required parameter)
     * @param restartSession RestartSession
     * @param handler ResponseHandler
     */

    void startRecord(String agentID, ContactManagement.RestartSession restartSession, ResponseHandler handler) throws SessionRecordingException;

    /*
     * Stops the contact recording.
     * @param agentID Name of the agent (required parameter)
     * @param restartSession RestartSession
     * @param handler ResponseHandler
     */

    void stopRecord(String agentID, ContactManagement.RestartSession restartSession, ResponseHandler handler) throws SessionRecordingException;

    /*
     * Pauses the contact recording.
     * @param agentID Name of the agent (required parameter)
     * @param contentType Type of media (audio, video, or both)
     * @param requestor Party that requests a pause
     * @param handler ResponseHandler
     */
    void pauseRecord(String agentID, ContentType contentType, String requestor, ResponseHandler handler) throws SessionRecordingException;

    /*
    * Resumes contact recording on an existing contact segment.
    * @param agentID Name of the agent (required parameter)
    * @param contentType Type of media (audio, video, or both)
    * @param requestor Party that requests a resume
    * @param handler ResponseHandler
    */
    void resumeRecord(String agentID, ContentType contentType, String requestor, ResponseHandler handler) throws SessionRecordingException;

    /*
    * Starts monitoring an ongoing contact.
    * @param agentID Name of the agent (required parameter)
    * @param handler ResponseHandler
    */
    void monitorContact(String agentID, ResponseHandler handler) throws SessionRecordingException;

    /*
    * Blocks the selected party from recording.
    * @param agentID Name of the agent (required parameter)
    * @param handler ResponseHandler
    */
    void blockContact(String agentID, ResponseHandler handler) throws SessionRecordingException;

    /**
     * Outcome of a pause or resume request: accepted or rejected by the recorder (the primary and
     * the secondary recorder may each answer), or failed before it could be sent.
     */
    interface Callback {
        void onAccept();

        void onReject();

        void onFailure(Throwable e);
    }

    /**
     * Pauses the contact recording, reporting the outcome to the callback.
     */
    default void pauseRecord(String agentID, ContentType contentType, String requestor, Callback callback) {
        try {
            pauseRecord(agentID, contentType, requestor, toResponseHandler(callback));
        } catch (SessionRecordingException | RuntimeException e) {
            callback.onFailure(e);
        }
    }

    /**
     * Resumes the contact recording, reporting the outcome to the callback.
     */
    default void resumeRecord(String agentID, ContentType contentType, String requestor, Callback callback) {
        try {
            resumeRecord(agentID, contentType, requestor, toResponseHandler(callback));
        } catch (SessionRecordingException | RuntimeException e) {
            callback.onFailure(e);
        }
    }

    static ResponseHandler toResponseHandler(final Callback callback) {
        return new ResponseHandler() {
            @Override
            public void onSuccess(boolean isMaster) {
                callback.onAccept();
            }

            @Override
            public void onFailed(boolean isMaster, int errorValue, String errorCode, String errorMessage) {
                callback.onReject();
            }
        };
    }
}
