/*
 * Checks that a menu reports a module as in use when an item's thumbnail, rather than its choice,
 * refers to that module.
 */
package com.syratec.ivr.modules.data;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import com.syratec.ivr.common.Module;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class MenuModuleDataTest {

    /** A module that fills an item's thumbnail is in use, like one that fills its choice. */
    @Test
    void moduleUsedByThumbnailIsInUse() throws Exception {
        Module records = mock(Module.class);
        MenuModuleData.Item item = new MenuModuleData.Item();
        // The thumbnail is given the module type so that its module field is the one consulted.
        item.thumbnail.type = MenuModuleData.ChoiceType.MODULE;
        // The choice's module field has no setter, so reflection writes it straight onto the
        // thumbnail.
        Field module = MenuModuleData.Choice.class.getDeclaredField("module");
        module.setAccessible(true);
        module.set(item.thumbnail, records);
        MenuModuleData data = new MenuModuleData();
        data.getItems().add(item);

        assertTrue(data.isModuleInUse(records));
    }
}
