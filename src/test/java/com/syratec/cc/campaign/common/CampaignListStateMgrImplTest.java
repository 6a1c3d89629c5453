/*
 * Round-trips stored data through the list-state manager and through CrmSubValue's XML form. The
 * first test captures the string that saving a cycle time hands to persistence and feeds it back
 * as the stored row of the same list id, so loading must recover the number. The second marshals
 * sort conditions and values and unmarshals them into a fresh object.
 */
package com.syratec.cc.campaign.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anySet;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.crm.CrmSubValue;
import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.PDListStateExtValue;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.util.interfaces.Logger;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class CampaignListStateMgrImplTest {

    @Test
    void savedDialingPositionIsLoadedBack() {
        CampaignMgr<?> campaign = mock(CampaignMgr.class);
        // Stubbed true, the case in which the save is expected to reach persistence.
        when(campaign.canUpdateListStatesInDB()).thenReturn(true);
        CampaignPersistenceMgr persistence = mock(CampaignPersistenceMgr.class);
        CampaignListStateMgrImpl mgr = new CampaignListStateMgrImpl(campaign, persistence, mock(Logger.class));
        CampaignListState list = mock(CampaignListState.class);
        when(list.getListId()).thenReturn(7L);

        mgr.saveCycleTimeToDb(List.of(list), 123456L);
        ArgumentCaptor<String> stored = ArgumentCaptor.forClass(String.class);
        // The test never inspects the captured text's format; it only requires that loading that
        // text yields 123456 again.
        verify(persistence).updateDialingPositionsByPdListIds(stored.capture(), anySet());

        PDListStateExtValue row = mock(PDListStateExtValue.class);
        // Id 7 matches the list mock, so the loaded row is paired with that list.
        when(row.getPDListId()).thenReturn(7L);
        when(row.getLastConsideredCRMData()).thenReturn(stored.getValue());
        when(persistence.findPDListStateByPDListIds(any())).thenReturn(List.of(row));
        mgr.loadCycleTimeFromDb(List.of(list));
        verify(list).setCycleTime(123456L);
    }

    @Test
    void sortFieldsAndValuesSurviveTheXml() throws Exception {
        CrmSubValue value = new CrmSubValue();
        value.setValues(Collections.singletonList(new CrmSortCondition(new QueryCrmFieldAlias(5), true)),
                Collections.singletonList(new QueryScalar(CRMFieldDataType.NUMBER, "42")));
        CrmSubValue read = new CrmSubValue();
        read.unmarshall(value.marshall());
        // Both checks rely on the element types' equals, so a field lost in the XML shows up as
        // inequality.
        assertEquals(value.getCrmSortConditions(), read.getCrmSortConditions());
        assertEquals(value.getValues(), read.getValues());
    }
}
