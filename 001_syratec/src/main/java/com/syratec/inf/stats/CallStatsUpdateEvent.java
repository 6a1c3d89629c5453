package com.syratec.inf.stats;

/**
 * A call leg finished; it is counted in the windows its creation time falls into.
 */
public class CallStatsUpdateEvent extends TimedStatsUpdateEvent {

    private final CallProps props;

    public CallStatsUpdateEvent(CallProps props) {
        // The event time is the call's end time, or now when no end time is set (zero or less); it
        // decides which windows roll over before the call is counted.
        super(props.endTime > 0 ? props.endTime : System.currentTimeMillis());
        this.props = props;
    }

    public CallProps getCallProps() {
        return props;
    }

    @Override
    public boolean apply(BaseStatsValueHolder stats) {
        stats.updateStatsForCall(props);
        // A call always counts as a change, so the windows are marked unsent and unsaved.
        return true;
    }

    @Override
    public String toString() {
        return "CallStatsUpdateEvent [" + props + "]";
    }
}
