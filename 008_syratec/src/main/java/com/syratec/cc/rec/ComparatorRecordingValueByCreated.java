/*
 * Orders recordings by creation time, earliest first, and is Serializable so it can travel with
 * sorted collections.
 */
package com.syratec.cc.rec;

import com.syratec.cc.interfaces.RecordingValue;

import java.io.Serializable;
import java.util.Comparator;

public class ComparatorRecordingValueByCreated implements Comparator<RecordingValue>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(RecordingValue o1, RecordingValue o2) {
        // A null on either side counts as equal, so nulls are not pushed to an end; created 5
        // against 9 gives -1.
        if (o1 != null && o2 != null && o1.getCreated() != o2.getCreated()) {
            return (o1.getCreated() < o2.getCreated() ? -1 : 1);
        }
        return 0;
    }
}
