/*
 * Repository helper for IdObject items: each item's key comes from getId, and its name comes from
 * the extractor the caller supplies.
 */
package com.syratec.cc.interfaces.query;

import com.syratec.helper.SerializableFunction;
import com.syratec.inf.interfaces.IdObject;

import java.io.Serializable;

public class IdObjectVccNativeQueryRepositoryHelper<K extends Comparable<K> & Serializable, T extends IdObject<K> & Serializable> extends VccNativeQueryRepositoryHelper<K, T> {
    /*package*/ IdObjectVccNativeQueryRepositoryHelper(SerializableDataSource<T> dataSource, SerializableFunction<T, String> nameExtractor) {
        // The intersection cast makes the method reference serializable, so the helper can be
        // serialized.
        super(dataSource, (SerializableFunction<T, K> & Serializable) IdObject::getId, nameExtractor);
    }
}
