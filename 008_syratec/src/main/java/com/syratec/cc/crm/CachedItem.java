package com.syratec.cc.crm;

/**
 * An entry of a CRM cache: the value, or the fact that there is no value for the key (so a miss is
 * cached too and not looked up again), with the time (System.nanoTime) the entry was made.
 *
 * @param <T> type of the values
 */
public final class CachedItem<T> {

    private final T value;
    private final Object key;
    private final long nanoSince;

    private CachedItem(T value, Object key) {
        this.value = value;
        this.key = key;
        // Taken at creation. nanoTime values only mean something as differences within one JVM, so
        // compare ages as System.nanoTime() - getNanoSince().
        this.nanoSince = System.nanoTime();
    }

    /**
     * An entry holding the value; an empty entry when the value is null.
     */
    public static <T> CachedItem<T> create(T value) {
        // With a null value this gives an empty entry without a key, which toString shows as "no
        // value".
        return new CachedItem<>(value, null);
    }

    /**
     * An entry telling that there is no value for the key.
     */
    public static <T> CachedItem<T> createEmpty(Object key) {
        return new CachedItem<>(null, key);
    }

    public boolean isPresent() {
        // Presence depends on the value only, so create(null) and createEmpty both give false.
        return value != null;
    }

    /**
     * @return the value, or null for an empty entry
     */
    public T getValue() {
        return value;
    }

    /**
     * When the entry was made, in System.nanoTime units.
     */
    public long getNanoSince() {
        return nanoSince;
    }

    @Override
    public String toString() {
        return isPresent() ? "CachedItem[" + value + "]" : "CachedItem[no value" + (key != null ? " for " + key : "") + "]";
    }
}
