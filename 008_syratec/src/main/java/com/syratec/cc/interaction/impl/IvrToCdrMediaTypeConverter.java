/*
 * Maps each IVR engine media type to the CDR media type used in call records: VOICE and EMAIL map
 * to their CDR namesakes, and every other IVR type maps to VISUAL. The table is built once when
 * the class loads and is only read afterwards.
 */
package com.syratec.cc.interaction.impl;

import com.syratec.ivr.engine.MediaType;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class IvrToCdrMediaTypeConverter {

    private static final Map<MediaType, com.syratec.inf.cdr.interfaces.MediaType> ivrToCdrMediaType = initIvrToCdrMappings();

    private IvrToCdrMediaTypeConverter() { }

    private static Map<MediaType, com.syratec.inf.cdr.interfaces.MediaType> initIvrToCdrMappings() {
        Map<MediaType, com.syratec.inf.cdr.interfaces.MediaType> result = new EnumMap<>(MediaType.class);
        result.put(MediaType.VOICE, com.syratec.inf.cdr.interfaces.MediaType.VOICE);
        result.put(MediaType.EMAIL, com.syratec.inf.cdr.interfaces.MediaType.EMAIL);
        // The complement leaves out EMAIL as well as VOICE, so EMAIL keeps its own mapping and is
        // not overwritten with VISUAL.
        EnumSet<MediaType> allButVoiceMediaTypes = EnumSet.complementOf(EnumSet.of(MediaType.VOICE, MediaType.EMAIL));
        for (MediaType ivrMediaType : allButVoiceMediaTypes) {
            result.put(ivrMediaType, com.syratec.inf.cdr.interfaces.MediaType.VISUAL);
        }
        return result;
    }

    public static com.syratec.inf.cdr.interfaces.MediaType convert(MediaType ivrMediaType) {
        return ivrToCdrMediaType.get(ivrMediaType);
    }

}
