package com.syratec.rr.recording;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A recording entry of the recording export: the recording's id and whether it is stored on a
 * primary NAS.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RecordingRelocationValue {
    Long id;
    boolean onPrimaryNas;
}
