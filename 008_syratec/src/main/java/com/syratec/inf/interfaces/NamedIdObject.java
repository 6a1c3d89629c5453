package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * An object with a key and a name: the light form in which configuration objects are listed and
 * sent to the clients (so it is serializable).
 *
 * @param <T> type of the key
 */
public interface NamedIdObject<T> extends IdObject<T>, NamedObject, Serializable {

    /**
     * Builds light copies (key and name only) of named objects.
     */
    final class Factory {

        private Factory() {
        }

        /**
         * A key and a name, nothing more. Two of them are equal when they are of the same class
         * and have equal keys and names.
         */
        public static class NamedIdObjectImpl<K> implements NamedIdObject<K>, Serializable {

            private static final long serialVersionUID = 1L;

            /**
             * Both may be null; equals and hashCode handle nulls through Objects.
             */
            private final K id;
            private final String name;

            public NamedIdObjectImpl(K id, String name) {
                this.id = id;
                this.name = name;
            }

            @Override
            public K getId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                // Exact class check, so a NamedIdValue never equals a plain NamedIdObjectImpl with
                // the same key and name.
                if (o == null || o.getClass() != getClass()) {
                    return false;
                }
                NamedIdObjectImpl<?> other = (NamedIdObjectImpl<?>) o;
                return Objects.equals(id, other.id) && Objects.equals(name, other.name);
            }

            @Override
            public int hashCode() {
                // Hashes the same two fields equals compares, so equal objects share a hash.
                return Objects.hash(id, name);
            }

            @Override
            public String toString() {
                // E.g. "Sales(12)"; a null name shows as "null".
                return name + "(" + id + ")";
            }
        }

        public static <K> NamedIdObject<K> create(K id, String name) {
            return new NamedIdObjectImpl<K>(id, name);
        }

        /**
         * A light copy of the object; null for null.
         */
        public static <K> NamedIdObject<K> create(NamedIdObject<K> object) {
            // The copy keeps only key and name, whatever the class of the source and whatever else
            // it holds.
            return object == null ? null : new NamedIdObjectImpl<K>(object.getId(), object.getName());
        }

        /**
         * Light copies of the objects, in their order.
         */
        public static <K> List<NamedIdObject<K>> create(Collection<? extends NamedIdObject<K>> objects) {
            // A null collection throws NullPointerException; null elements stay null in the
            // result.
            List<NamedIdObject<K>> result = new ArrayList<NamedIdObject<K>>(objects.size());
            for (NamedIdObject<K> object : objects) {
                result.add(create(object));
            }
            return result;
        }
    }

    /**
     * Helpers on collections of named objects.
     */
    final class Util {

        private Util() {
        }

        /**
         * The keys of the objects, in their order.
         */
        public static <K> List<K> getKeys(Collection<? extends IdObject<K>> objects) {
            // A null collection or a null element throws NullPointerException.
            List<K> result = new ArrayList<K>(objects.size());
            for (IdObject<K> object : objects) {
                result.add(object.getId());
            }
            return result;
        }
    }
}
