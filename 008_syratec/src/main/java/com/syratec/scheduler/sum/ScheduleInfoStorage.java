/*
 * Keeps a process-wide, size-bounded registry that maps random UUID strings to `ScheduleInfo`
 * objects. Every instance shares it through the static map. `add` picks an unused key, stores the
 * object and writes the key back into its `importId`, and callers later look it up, read its
 * `importResult` or remove it by that key. Entries stay in insertion order. Once the configured
 * maximum is exceeded, the oldest insertion is evicted and logged, even if it is still being read.
 */
package com.syratec.scheduler.sum;

import com.syratec.util.FieldAppender;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ScheduleInfoStorage {

    /**
     * `LinkedHashMap` calls `removeEldestEntry` after each put, and the limit is re-read from the
     * property every time. With a maximum of 100, the 101st stored entry evicts the first one
     * inserted. Lookups do not refresh an entry's position.
     */
    private static final Map<String, ScheduleInfo> infos = Collections.synchronizedMap(new LinkedHashMap<String, ScheduleInfo>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ScheduleInfo> eldest) {
            boolean result = size() > Integer.class.cast(SumProperties.maxScheduleInfoStorageSize.get());
            if (result) {
                SumUtils.info("ScheduleInfoStorage cache is full. Removing eldest ScheduleInfoStorage entry (%1$s, %2$s)",
                        eldest.getKey(),
                        eldest.getValue() != null ? eldest.getValue().schedule.debugName() : null);
            }

            return result;
        }
    });

    /**
     * Draws UUIDs until one is not already present. A null `scheduleInfo` may be stored, but then
     * no `importId` is written back.
     */
    public String add(ScheduleInfo scheduleInfo) {
        String key;
        do {
            key = randomKey();
        } while (infos.containsKey(key));
        infos.put(key, scheduleInfo);

        if (scheduleInfo != null) {
            scheduleInfo.importId = key;
        }

        SumUtils.debug("Added new ScheduleInfoStorage entry (%1$s, %2$s)",
                key, scheduleInfo != null ? scheduleInfo.schedule.debugName() : null);
        return key;
    }

    public ScheduleInfo get(String key) {
        return infos.get(key);
    }

    /**
     * Returns null both for an unknown or evicted key and for an entry whose `importResult` is not
     * set yet.
     */
    public ImportResult getImportResult(String uploadFileId) {
        ScheduleInfo scheduleInfo = get(uploadFileId);
        if (scheduleInfo == null) {
            return null;
        }

        return scheduleInfo.importResult;
    }

    /**
     * Returns null for an unknown key, and the removal is logged either way.
     */
    public ScheduleInfo remove(String key) {
        ScheduleInfo scheduleInfo = infos.remove(key);
        SumUtils.debug("Removed ScheduleInfoStorage entry (%1$s, %2$s)",
                key, scheduleInfo != null ? scheduleInfo.schedule.debugName() : null);
        return scheduleInfo;
    }

    public void clear() {
        SumUtils.info("ScheduleInfoStorage has been cleaned up");
        infos.clear();
    }

    @Override
    public String toString() {
        FieldAppender fa = new FieldAppender(": ", "\n", "", "");
        // Iterates a copy of the shared map rather than the map itself.
        LinkedHashMap<String, ScheduleInfo> copy = new LinkedHashMap<String, ScheduleInfo>(infos);
        for (Map.Entry<String, ScheduleInfo> entry : copy.entrySet()) {
            fa.append(entry.getKey(), entry.getValue());
        }
        return fa.toString();
    }

    public String toShortString() {
        FieldAppender fa = new FieldAppender("=", ", ", "", "");
        LinkedHashMap<String, ScheduleInfo> copy = new LinkedHashMap<String, ScheduleInfo>(infos);
        for (Map.Entry<String, ScheduleInfo> entry : copy.entrySet()) {
            fa.append(entry.getKey(), entry.getValue() != null ? entry.getValue().schedule.debugName() : null);
        }
        return fa.toString();
    }

    private static String randomKey() {
        return UUID.randomUUID().toString();
    }
}
