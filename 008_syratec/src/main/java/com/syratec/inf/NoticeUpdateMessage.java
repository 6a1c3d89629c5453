/*
 * Configuration update message that carries the id of a notice. It also declares a nested
 * DomainAttribute enum and has a toString showing the source and the notice id.
 */
package com.syratec.inf;

public class NoticeUpdateMessage
    extends ConfigUpdateMessage {

    private static final String RCSID = "$Id$";

    public enum DomainAttribute {
        NASes, NICE_RECORDING_ENABLED, NICE_CTI_HOST
    }

    private final long noticeId;

    public NoticeUpdateMessage(Object obj, long noticeId) {
        super(obj);
        this.noticeId = noticeId;
    }

    public long getNoticeId() {
        return noticeId;
    }

    @Override
    public String toString() {
        // Produces text such as NoticeUpdateMessage[source=..., noticeId=42]; a subclass shows its
        // own simple name.
        return getClass().getSimpleName() +
            "[source=" + getSource() +
            ", noticeId=" + noticeId +
            "]";
    }
}
