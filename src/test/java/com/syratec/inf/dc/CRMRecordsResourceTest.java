/*
 * Checks that two UpdateNotification objects built from the same arguments count as one element in
 * a HashSet.
 */
package com.syratec.inf.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.inf.dc.CRMRecordsResource.CrmChangeStatus;
import com.syratec.inf.dc.CRMRecordsResource.ListChangeStatus;
import com.syratec.inf.dc.CRMRecordsResource.UpdateNotification;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CRMRecordsResourceTest {

    @Test
    void equalNotificationsCreatedAtDifferentTimesAreOneSetElement() throws Exception {
        Set<UpdateNotification> set = new HashSet<>();
        set.add(new UpdateNotification(CrmChangeStatus.UPDATED, 12L, ListChangeStatus.ADDED, 3L, false, 0L));
        // The one-millisecond pause makes the two objects be created at different times, so the
        // set holds one element only if equals and hashCode ignore when each was made.
        Thread.sleep(1);
        set.add(new UpdateNotification(CrmChangeStatus.UPDATED, 12L, ListChangeStatus.ADDED, 3L, false, 0L));

        assertEquals(1, set.size());
    }
}
