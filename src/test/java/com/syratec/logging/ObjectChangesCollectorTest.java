/*
 * Checks that ObjectChangesCollector records an update to a lookup field whose referenced id stays
 * the same while its name changes, and reports it to a visitor as a simple field change.
 */
package com.syratec.logging;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.syratec.logging.interfaces.ITransactionChangesCollector;

import org.junit.jupiter.api.Test;

class ObjectChangesCollectorTest {

    /** A renamed referenced object (same id) is recorded as a name change instead of failing. */
    @Test
    void renameOfSameReferencedObjectIsRecorded() {
        ObjectChangesCollector collector = new ObjectChangesCollector(mock(ITransactionChangesCollector.class),
                "1", "agent", mock(MetaObject.class), ChangeType.UPDATE);
        MetaField<?> field = mock(MetaField.class);

        // Old and new ids are both 5; only the names differ.
        collector.addLookupFieldUpdate(field, 5L, "Sales", 5L, "Sales EU");

        ObjectChangesCollector.FieldChangeVisitor visitor = mock(ObjectChangesCollector.FieldChangeVisitor.class);
        collector.visitModifiedFields(visitor);
        // The change comes out through simpleField with the old and new names, not as a lookup
        // change.
        verify(visitor).simpleField(field, "Sales", "Sales EU");
    }
}
