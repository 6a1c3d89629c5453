/*
 * Checks that the importer's nested import listener counts every record when the number processed
 * equals the line limit. The listener is built by reflection through its binary name, which
 * contains $, and its methods are called reflectively.
 */
package com.syratec.scheduler.sum;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.inf.interfaces.CRMRecordValue;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SumDataImporterTest {

    @Test
    void anImportOfExactlyTheLineLimitKeepsEveryLine() throws Exception {
        Constructor<?> constructor = Class.forName(SumDataImporter.class.getName() + "$SumJavaImportListener")
                .getDeclaredConstructor(Set.class, int.class, int.class, boolean.class);
        constructor.setAccessible(true);
        // The arguments are an empty set, the numbers 2 and 10, and true.
        Object listener = constructor.newInstance(Collections.<String>emptySet(), 2, 10, true);
        java.lang.reflect.Method processed = listener.getClass().getMethod("recordProcessed", CRMRecordValue.class, int.class);
        // A null record is passed because only the counts are checked.
        processed.invoke(listener, null, 1);
        processed.invoke(listener, null, 2);

        DataImporterResult result = (DataImporterResult) listener.getClass().getMethod("getImportResult").invoke(listener);
        // Both records count as successes and none as trimmed.
        assertEquals(2, result.successCount);
        assertEquals(0, result.trimCount);
    }
}
