/*
 * Holds the settings for one recording, built through a Lombok builder with generated getters,
 * equals, hashCode and toString. Builder fields left unset take the values marked
 * @Builder.Default. recordingName and baseName have no default and are @NonNull, so build() throws
 * a NullPointerException unless both are set.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.rec.RecordingType;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.VoiceChannel;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@Builder
public class RecordingParams {

    @Builder.Default
    int maxDigits = -1;
    @Builder.Default
    int maxSilence = -1;
    @Builder.Default
    int maxTime = -1;
    @NonNull
    @Builder.Default
    String termDigits = new String(VoiceChannel.IGNORE_TERM_DIGITS);
    @Builder.Default
    boolean clearDigitBuffer = true;
    Long ivrModuleId = null;
    @NonNull
    String recordingName;
    @NonNull
    String baseName;
    boolean suppressDtmf = false;
    @NonNull
    @Builder.Default
    RecordingType recordingType = RecordingType.RECORDING;
    @Builder.Default
    RecordParams.RecordCodecType recordCodecType = RecordParams.RecordCodecType.RECORD_CODEC;
    boolean wordCountEnabled = false;

}
