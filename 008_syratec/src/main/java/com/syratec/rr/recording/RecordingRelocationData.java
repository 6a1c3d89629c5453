/*
 * Container serialized to JSON by the recording export, holding recording entries, NAS recording
 * directory paths and voicemail entries.
 */
package com.syratec.rr.recording;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RecordingRelocationData {
    Collection<RecordingRelocationValue> recordings;
    Collection<String> paths;
    Collection<VoiceMailRelocationValue> voicemails;
}
