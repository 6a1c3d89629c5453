package com.syratec.cc.interfaces;

import com.syratec.inf.cdr.interfaces.SegmentEvent;

/**
 * Events of a video session of a call that the agent desktop reports for the call's record.
 */
public enum VideoEvent {
    /**
     * Each constant wraps the SegmentEvent of the same name, so a new constant needs its
     * SegmentEvent counterpart.
     */
    START_VIDEO_SESSION(SegmentEvent.START_VIDEO_SESSION),
    STOP_VIDEO_SESSION(SegmentEvent.STOP_VIDEO_SESSION),
    AGENTS_OFFER_VIDEO(SegmentEvent.AGENTS_OFFER_VIDEO),
    CUSTOMER_ACCEPT_VIDEO_OFFER(SegmentEvent.CUSTOMER_ACCEPT_VIDEO_OFFER),
    CUSTOMER_REJECT_VIDEO_OFFER(SegmentEvent.CUSTOMER_REJECT_VIDEO_OFFER),
    START_REMOTE_VIDEO(SegmentEvent.START_REMOTE_VIDEO),
    STOP_REMOTE_VIDEO(SegmentEvent.STOP_REMOTE_VIDEO),
    START_LOCAL_VIDEO(SegmentEvent.START_LOCAL_VIDEO),
    STOP_LOCAL_VIDEO(SegmentEvent.STOP_LOCAL_VIDEO);

    private final SegmentEvent segmentEvent;

    /**
     * The mapping is fixed per constant, so getSegmentEvent() never returns null.
     */
    VideoEvent(SegmentEvent segmentEvent) {
        this.segmentEvent = segmentEvent;
    }

    /**
     * The event as the call's record stores it.
     */
    public SegmentEvent getSegmentEvent() {
        return segmentEvent;
    }
}
