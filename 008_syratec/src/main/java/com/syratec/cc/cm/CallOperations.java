package com.syratec.cc.cm;

import com.syratec.cc.interfaces.Call;

public interface CallOperations {

    /**
     * Puts call on hold
     *
     * @param call a call to be put on hold
     * @return true if call successfuly passed into HOLD state
     */
    boolean placeCallOnHold(Call call);

    /**
     * Counterpart of placeCallOnHold.
     */
    boolean retrieveFromHold(Call call);

    boolean isOnHold(Call call);
}
