package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * Why an agent places a call: a plain manual call, a call of a callback, of a preview record, a
 * return of a voicemail or of a missed call, or a queue callback. The reason carries what the
 * server needs for that kind of call; the parent task is the task the call continues (the preview
 * session, the voicemail's call session, the queued call), whose CDR session is reused.
 */
public final class MakeCallReason implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        NONE,
        CALLBACK,
        PREVIEW,
        VM_RETURN,
        MISSED_CALL,
        QUEUE_CALLBACK
    }

    /** The callback that is called. */
    public static final class Callback implements Serializable {
        private static final long serialVersionUID = 1L;

        private final Long id;

        Callback(Long id) {
            this.id = id;
        }

        public Long getID() {
            return id;
        }
    }

    /** The preview session whose record is called. */
    public static final class Preview implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String id;

        Preview(String id) {
            this.id = id;
        }

        public String getID() {
            return id;
        }
    }

    /** The queued call that asked to be called back. */
    public static final class QueueCallback implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String dnis;

        QueueCallback(String dnis) {
            this.dnis = dnis;
        }

        /**
         * Number the caller dialed; it is shown to the caller as the callback's ANI.
         */
        public String getDnis() {
            return dnis;
        }
    }

    /** The missed call that is returned. */
    public static final class MissedCallReturn implements Serializable {
        private static final long serialVersionUID = 1L;

        private final long cdrSessionId;

        MissedCallReturn(long cdrSessionId) {
            this.cdrSessionId = cdrSessionId;
        }

        public long getCDRSessionId() {
            return cdrSessionId;
        }
    }

    private static final MakeCallReason NONE = new MakeCallReason(Type.NONE, null, null);

    private final Type type;
    private final String parentTaskId;
    /**
     * Holds the detail object matching the type: a Callback, Preview, QueueCallback or
     * MissedCallReturn. It is null for NONE and VM_RETURN.
     */
    private final Serializable details;

    private MakeCallReason(Type type, String parentTaskId, Serializable details) {
        this.type = type;
        this.parentTaskId = parentTaskId;
        this.details = details;
    }

    public static MakeCallReason none() {
        return NONE;
    }

    public static MakeCallReason callback(CallbackValue callback) {
        return new MakeCallReason(Type.CALLBACK, null, new Callback(callback.getId()));
    }

    public static MakeCallReason preview(String previewSessionId) {
        return new MakeCallReason(Type.PREVIEW, previewSessionId, new Preview(previewSessionId));
    }

    /**
     * @param callSessionId call session of the voicemail that is returned
     */
    public static MakeCallReason vmReturn(String callSessionId) {
        return new MakeCallReason(Type.VM_RETURN, callSessionId, null);
    }

    /**
     * It has no parent task; the missed call is known only by its CDR session id.
     */
    public static MakeCallReason missedCallReturn(long cdrSessionId) {
        return new MakeCallReason(Type.MISSED_CALL, null, new MissedCallReturn(cdrSessionId));
    }

    /**
     * @param taskId task of the queued call
     * @param dnis   number the caller dialed
     */
    public static MakeCallReason queueCallback(String taskId, String dnis) {
        return new MakeCallReason(Type.QUEUE_CALLBACK, taskId, new QueueCallback(dnis));
    }

    public Type getType() {
        return type;
    }

    public String getParentTaskId() {
        return parentTaskId;
    }

    public boolean isPreview() {
        return type == Type.PREVIEW;
    }

    public boolean isVMReturn() {
        return type == Type.VM_RETURN;
    }

    public boolean isQueueCallback() {
        return type == Type.QUEUE_CALLBACK;
    }

    public boolean isMissedCallReturn() {
        return type == Type.MISSED_CALL;
    }

    /**
     * @return the callback, or null when the call is not a callback
     */
    public Callback getCallback() {
        return type == Type.CALLBACK ? (Callback) details : null;
    }

    /**
     * @return the preview, or null when the call is not a preview call
     */
    public Preview getPreview() {
        return type == Type.PREVIEW ? (Preview) details : null;
    }

    /**
     * @return the queued call, or null when the call is not a queue callback
     */
    public QueueCallback getQueueCallback() {
        return type == Type.QUEUE_CALLBACK ? (QueueCallback) details : null;
    }

    /**
     * @return the missed call, or null when the call is not a missed call return
     */
    public MissedCallReturn getMissedCallReturn() {
        return type == Type.MISSED_CALL ? (MissedCallReturn) details : null;
    }

    @Override
    public String toString() {
        return "MakeCallReason[" + type + (parentTaskId != null ? ", parentTaskId=" + parentTaskId : "") + "]";
    }
}
