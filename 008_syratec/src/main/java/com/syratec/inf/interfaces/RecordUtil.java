package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.RecordingParams;
import com.syratec.telecom.RecordParams;
import com.syratec.util.NASFile;

public final class RecordUtil {

    private RecordUtil() {
    }

    /**
     * The method decides whether the recording can be stopped according to below arguments.
     */
    public static boolean recordCanBeStopped(boolean agentAutoRecord, boolean campaignAutoRecord, boolean agentCanControlRecording) {

        /*
         * Record can be stopped:
         * 1. if campaign auto record settings and agent recording control enabled
         */
        boolean recordCanBeStopped = false;

        // The default is that stopping is not allowed; it becomes allowed only when the campaign
        // auto-records and the agent has recording control.
        if (campaignAutoRecord && agentCanControlRecording) {
            recordCanBeStopped = true;
        }

        /*
         * 2. unless agent auto record settings and campaign auto record settings and agent recording control enabled
         */
        if (agentAutoRecord && campaignAutoRecord && agentCanControlRecording) {
            // If the agent also auto-records, stopping is forbidden again. For example, true,
            // true, true gives false and false, true, true gives true.
            recordCanBeStopped = false;
        }

        return recordCanBeStopped;
    }

    /**
     * Returns {@link RecordParams} instance with specified {@link NASFile} object.
     *
     * @param params {@link RecordingParams} object
     * @param nasFile {@link NASFile} object file
     */
    public static RecordParams getRecordParams(RecordingParams params, NASFile nasFile) {
        // A null term-digits string becomes a null char array instead of an empty one.
        RecordParams val = new RecordParams(nasFile, params.getMaxDigits(), params.getMaxSilence(), params.getMaxTime(),
                (null != params.getTermDigits() ? params.getTermDigits().toCharArray() : null), params.isClearDigitBuffer());
        val.setBaseName(params.getBaseName());
        val.setCodecType(params.getRecordCodecType());
        val.setEnableCountWords(params.isWordCountEnabled());
        val.setSuppressDtmf(params.isSuppressDtmf());
        return val;
    }

}
