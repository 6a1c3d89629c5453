/*
 * Contract for looking up a DispositionInfo by its system result value.
 */
package com.syratec.cc.interfaces;

public interface DispositionManager {

    public DispositionInfo getDispositionInfo(Long systemResults);

}
