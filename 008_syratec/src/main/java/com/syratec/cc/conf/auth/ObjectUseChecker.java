/*
 * Checks before removal whether an object is still in use, and signals use by throwing one of two
 * exceptions.
 */
package com.syratec.cc.conf.auth;

import com.syratec.cc.interfaces.ObjectInUseException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;

public interface ObjectUseChecker<T> {
    void checkIsObjectInUse(T obj) throws RemovingObjectIsInUseException, ObjectInUseException;
}
