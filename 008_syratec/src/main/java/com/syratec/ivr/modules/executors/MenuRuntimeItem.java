package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.DTMF;
import com.syratec.ivr.modules.data.MenuModuleData;
import com.syratec.tts.interfaces.TtsEnumItemData;

/**
 * A choice of a menu as offered on one call: the value read out and matched, its key, and the
 * menu item it comes from (an item filled from a module's records gives one choice per record).
 */
public class MenuRuntimeItem implements TtsEnumItemData {

    private final String value;
    private final DTMF dtmf;
    private final MenuModuleData.Item item;

    public MenuRuntimeItem(String value, DTMF dtmf, MenuModuleData.Item item) {
        this.value = value;
        this.dtmf = dtmf;
        this.item = item;
    }

    @Override
    public String getValue() {
        return value;
    }

    public DTMF getDTMF() {
        return dtmf;
    }

    /**
     * The key as read out; empty when the choice has none.
     */
    @Override
    public String getDTMFString() {
        // DTMF_AUTO counts as no key, so it and null both give an empty string. getDTMF still
        // returns the key as given.
        return dtmf == null || dtmf == DTMF.DTMF_AUTO ? "" : dtmf.getStringRepresentation();
    }

    public MenuModuleData.Item getItem() {
        return item;
    }

    @Override
    public String toString() {
        return "MenuRuntimeItem{" + value + ", " + dtmf + "}";
    }
}
