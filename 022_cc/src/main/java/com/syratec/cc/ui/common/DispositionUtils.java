package com.syratec.cc.ui.common;

import com.syratec.cc.interfaces.agent.AgentDispositionValue;
import com.syratec.util.Getter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The system dispositions the agent may always set, and dispositions by id. */
public final class DispositionUtils {

    /** The system disposition of a call ended without one. */
    public static final long NO_DISPOSITION = 0L;
    /** The system disposition adding the number to the do-not-call list. */
    public static final long DO_NOT_CALL = -8L;
    /** The system disposition dialing the number again later. */
    public static final long RECYCLE = -9L;

    private DispositionUtils() {
    }

    /** The system dispositions offered for a transfer, as the agent may set them. */
    public static Collection<Long> getTransferStandardDispositionIds(boolean canAddDNC, boolean canRecycle, boolean canSetNoDisposition) {
        // Gives the same list as getDefaultDispositionIds for the same flags.
        return getDefaultDispositionIds(canAddDNC, canRecycle, canSetNoDisposition);
    }

    /** The system dispositions: no disposition, do not call, recycle (those allowed). */
    public static Collection<Long> getDefaultDispositionIds(boolean canAddDNC, boolean canRecycle, boolean canSetNoDisposition) {
        // The order is fixed: no disposition, do not call, recycle. With all flags false the list
        // is empty.
        List<Long> result = new ArrayList<Long>();
        if (canSetNoDisposition) {
            result.add(NO_DISPOSITION);
        }
        if (canAddDNC) {
            result.add(DO_NOT_CALL);
        }
        if (canRecycle) {
            result.add(RECYCLE);
        }
        return result;
    }

    /** The dispositions with the ids (those the getter knows), in the order of the ids. */
    public static Collection<AgentDispositionValue> getDispositionsByIds(Collection<Long> ids, Getter<Long, AgentDispositionValue> getter) {
        List<AgentDispositionValue> result = new ArrayList<AgentDispositionValue>();
        // Ids the getter doesn't know are dropped, so the result may be shorter than the ids. A
        // duplicate id appears twice.
        for (Long id : ids) {
            AgentDispositionValue value = getter.get(id);
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }
}
