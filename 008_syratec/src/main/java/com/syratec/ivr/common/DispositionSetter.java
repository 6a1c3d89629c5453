/*
 * Callback interface whose single method consumes a DispositionSetterData value.
 */
package com.syratec.ivr.common;

import com.syratec.cc.campaign.DispositionSetterData;

public interface DispositionSetter {
    void dispose(DispositionSetterData data);
}
