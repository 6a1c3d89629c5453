/*
 * Callback that receives a batch of updated values for one object type, together with the
 * messenger to send them through.
 */
package com.syratec.cc.spi.objectscache.freedom;

import com.syratec.cc.interfaces.freedom.UpdatedValue;

import java.io.Serializable;
import java.util.Collection;

public interface FreedomObjectNotifier<M, V extends Serializable> {
    void objectUpdated(M messenger, Collection<UpdatedValue<V>> values);
}
