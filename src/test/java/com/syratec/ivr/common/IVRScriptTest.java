/*
 * Checks how a script renames a module whose name clashes with one already added. All the
 * foreign-script modules point at the same external service.
 */
package com.syratec.ivr.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.ivr.modules.ForeignScript;

import org.junit.jupiter.api.Test;

class IVRScriptTest {

    private static ForeignScript serviceScript(String name) {
        ForeignScript fs = new ForeignScript();
        fs.getData().ivrScript = new ExternalObject(5L, "Billing");
        fs.setModuleName(name);
        return fs;
    }

    @Test
    void nameEndingInDigitGetsNextUnderscoreIndex() throws Exception {
        IVRScript script = new IVRScript(1L, false);
        script.add(serviceScript("Billing2"));
        script.add(serviceScript("Billing2"));
        ForeignScript third = serviceScript("Billing2");
        script.add(third);

        // A name that already ends in a digit gets an underscore and an index appended rather than
        // its digit raised, so the third copy is named Billing2_2.
        assertEquals("Billing2_2", third.getModuleName());
    }
}
