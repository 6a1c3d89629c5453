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

    int maxDigits = -1;
    int maxSilence = -1;
    int maxTime = -1;
    @NonNull
    String termDigits = new String(VoiceChannel.IGNORE_TERM_DIGITS);
    boolean clearDigitBuffer = true;
    Long ivrModuleId = null;
    @NonNull
    String recordingName;
    @NonNull
    String baseName;
    boolean suppressDtmf = false;
    @NonNull
    RecordingType recordingType = RecordingType.RECORDING;
    RecordParams.RecordCodecType recordCodecType = RecordParams.RecordCodecType.RECORD_CODEC;
    boolean wordCountEnabled = false;

}
