package com.syratec.rr.recording;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A voicemail entry of the recording export: the voicemail's id and its file name.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class VoiceMailRelocationValue {
    /**
     * The field order sets the argument order of the Lombok all-arguments constructor.
     */
    Long id;
    String filename;
}
