/*
 * Checks that preferences XML written by PreferencesStorage reads back into the same key-value
 * map. It also checks that XmlSupport.load rejects a document whose root element is not the
 * expected one.
 */
package com.syratec.cc.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.InvalidPreferencesFormatException;

import org.junit.jupiter.api.Test;

class XmlSupportTest {

    @Test
    void blankPreferencesRoundTrip() throws Exception {
        PreferencesStorage storage = new PreferencesStorage(new StringReader(PreferencesStorage.getBlankPrefsStr()));
        Map<String, String> map = new HashMap<>();
        map.put("color", "red");
        // Stores the map under the node path /ui/window of a storage that starts from the blank
        // template.
        storage.importMap("/ui/window", map);

        StringWriter out = new StringWriter();
        storage.exportPreferences(out);

        PreferencesStorage reloaded = new PreferencesStorage(new StringReader(out.toString()));
        Map<String, String> read = new HashMap<>();
        // exportMap fills the map it is given with the node's entries.
        reloaded.exportMap("/ui/window", read);
        assertEquals(map, read);
    }

    @Test
    void rejectsOtherRoot() {
        // The document is well-formed but has the wrong root, which must surface as
        // InvalidPreferencesFormatException.
        assertThrows(InvalidPreferencesFormatException.class,
                () -> XmlSupport.load(new StringReader("<settings><map/></settings>")));
    }
}
