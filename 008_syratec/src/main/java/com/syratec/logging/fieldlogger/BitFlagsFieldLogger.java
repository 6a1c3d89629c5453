/*
 * Flag logger whose flags come from one Long bit mask read through a getter. Each set bit becomes
 * a flag id equal to its bit position, and FlagsFieldLogger compares those ids before and after a
 * change. The class is also its own factory: createLogger builds a new instance with the same meta
 * fields and getter, so every copy keeps its own snapshot state.
 */
package com.syratec.logging.fieldlogger;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.FlagMetaField;
import com.syratec.logging.exceptions.NullArgumentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jboss.logging.Logger;

public class BitFlagsFieldLogger<T> extends FlagsFieldLogger<T, Long> implements FieldLoggerFactory<T> {
    private static final Logger LOG = Logger.getLogger(BitFlagsFieldLogger.class);

    private final FieldValueGetter<T, Long> bitFlagsGetter;

    public BitFlagsFieldLogger(final Collection<FlagMetaField<T, Long>> metaFields, final FieldValueGetter<T, Long> bitFlagsGetter) {
        super(metaFields);
        if (bitFlagsGetter == null)
            throw new NullArgumentException("bitFlagsGetter");

        this.bitFlagsGetter = bitFlagsGetter;
    }

    @Override
    public FieldLogger<T> createLogger() {
        return new BitFlagsFieldLogger<>(metaFields.values(), bitFlagsGetter);
    }

    @Override
    protected List<Long> getFlags(final T object) {
        Long flags = bitFlagsGetter.getValue(object);
        LOG.trace("getFlags(): flags = " + flags);
        // A null mask gives a null list, which FlagsFieldLogger treats as having no flags at all.
        if (flags == null)
            return null;

        long primitiveFlags = flags;
        List<Long> result = new ArrayList<>();
        short bitIndex = 0;
        // Example: mask 10 (binary 1010) yields [1, 3]. The unsigned shift stops the loop for
        // negative masks too, so the highest index is 63.
        while (primitiveFlags != 0L) {
            if ((primitiveFlags & 1L) != 0L)
                result.add(Long.valueOf(bitIndex));

            primitiveFlags >>>= 1;
            ++bitIndex;
        }
        return result;
    }

}
