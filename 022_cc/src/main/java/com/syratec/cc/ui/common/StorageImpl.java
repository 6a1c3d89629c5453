/*
 * Adapts an ObjectStorage to the Storage interface by reading through to the source on every call,
 * with nothing cached. Each value found passes through convert, which applies the getter when one
 * was given and casts the value when not. The one-argument create is the form without conversion,
 * where S and T are the same type.
 */
package com.syratec.cc.ui.common;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.util.Getter;

import java.util.ArrayList;
import java.util.Collection;

/** A storage that reads through to an objects storage, giving its values as they are or converted. */
public class StorageImpl<S extends NamedIdObject<Long>, T extends NamedIdObject<Long>> implements Storage<T> {

    private final ObjectStorage<S> source;
    private final Getter<S, T> convertor;

    private StorageImpl(ObjectStorage<S> source, Getter<S, T> convertor) {
        this.source = source;
        this.convertor = convertor;
    }

    public static <S extends NamedIdObject<Long>, T extends NamedIdObject<Long>> Storage<T> create(ObjectStorage<S> source,
                                                                                                  Getter<S, T> convertor) {
        return new StorageImpl<S, T>(source, convertor);
    }

    public static <T extends NamedIdObject<Long>> Storage<T> create(ObjectStorage<T> source) {
        return new StorageImpl<T, T>(source, null);
    }

    @SuppressWarnings("unchecked")
    private T convert(S value) {
        // A null value stays null without calling the convertor. The unchecked cast depends on S
        // being T, as it is with the one-argument create.
        return value == null ? null : convertor == null ? (T) value : convertor.get(value);
    }

    public Collection<T> getValues() {
        Collection<T> result = new ArrayList<T>();
        // Builds a new list on each call, one converted entry per source value, in the source's
        // order.
        for (S value : source.getValues()) {
            result.add(convert(value));
        }
        return result;
    }

    public T findById(Long id) {
        return convert(source.findById(id));
    }

    public String getName(Long id) {
        // The name comes straight from the source value, so the convertor plays no part here and
        // returns null for an unknown id.
        S value = source.findById(id);
        return value == null ? null : value.getName();
    }
}
