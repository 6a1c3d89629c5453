/*
 * Checks that saving a customization for an application with no stored row hands the DAO one new
 * entity. The manager is subclassed so that createDao returns a Mockito mock whose getAll for 5
 * gives an empty list. After init and updateRecords, an ArgumentCaptor takes the collection passed
 * to update, and the test checks that its single row has no id and carries the application's id.
 */
package com.syratec.toolkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.WebCustomizationValue;
import com.syratec.datamodel.dao.interfaces.customer.WebCustomizationDao;
import com.syratec.datamodel.entities.customer.WebCustomization;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.interfaces.WebApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

public class WebCustomizationManagerImplTest {

    @Test
    @SuppressWarnings("unchecked")
    public void firstSaveForAnAppCreatesANewRow() throws Exception {
        WebCustomizationDao dao = mock(WebCustomizationDao.class);
        when(dao.getAll(5L)).thenReturn(new ArrayList<>());
        // Through this override the manager uses the mock in place of whatever createDao would
        // build for the partition id.
        WebCustomizationManagerImpl manager = new WebCustomizationManagerImpl(1L, mock(ExtentsLocal.class)) {
            @Override
            WebCustomizationDao createDao(long partitionId) {
                return dao;
            }
        };
        manager.init();

        manager.updateRecords(5L, Collections.singleton(
                new WebCustomizationValue(WebApplication.SALESFORCE.getId(), true, "https://example.com/a.js", null)));

        // A captor for the raw Collection.class needs the unchecked cast that the method's
        // SuppressWarnings silences.
        ArgumentCaptor<Collection<WebCustomization>> saved = ArgumentCaptor.forClass(Collection.class);
        verify(dao).update(saved.capture());
        List<WebCustomization> rows = new ArrayList<>(saved.getValue());
        assertEquals(1, rows.size());
        assertNull(rows.get(0).getId());
        assertEquals(WebApplication.SALESFORCE.getId(), rows.get(0).getApplicationId().intValue());
    }
}
