/*
 * Serializable function that produces a collection of items from an admin session and may throw
 * any Exception.
 */
package com.syratec.cc.interfaces.query;

import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.helper.CheckedFunction;

import java.io.Serializable;
import java.util.Collection;

public interface SerializableDataSource<T extends Serializable> extends
        Serializable, CheckedFunction<CCExtendedAdminSession, Collection<T>, Exception> {}
