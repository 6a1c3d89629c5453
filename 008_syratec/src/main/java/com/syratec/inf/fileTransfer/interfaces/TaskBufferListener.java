/*
 * Callback that receives an FTTaskBuffer; FTTaskBuffer.setHandler and getHandler hold it.
 */
package com.syratec.inf.fileTransfer.interfaces;

public interface TaskBufferListener {

    public void notify(final FTTaskBuffer ftTaskBuffer);
    
}
