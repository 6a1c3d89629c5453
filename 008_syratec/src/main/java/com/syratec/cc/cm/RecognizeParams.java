package com.syratec.cc.cm;

import com.syratec.telecom.MediaParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.mrcp4j.message.header.MrcpHeaderName;

public class RecognizeParams {

    /**
     * Builds {@link RecognizeParams} object
     *
     */
    public static class RecognizeParamsBuilder {
        /**
         * The builder edits this instance directly, so build() returns the same object and every
         * setter call shows up in it at once.
         */
        final RecognizeParams params;

        /**
         * Content ids paired with the voice and DTMF grammars by getBuilder(String[]); the array
         * order matches grammars[0] (voice) and grammars[1] (DTMF).
         */
        private final static String CONTENT_VOICE_ID = "helpgrammar@root-level.store";
        private final static String CONTENT_DTMF_ID = "helpgrammar_dtmf@root-level.store";
        private final static String[] CONTENT_IDS = {CONTENT_VOICE_ID, CONTENT_DTMF_ID};

        private RecognizeParamsBuilder(String[] contentIds, String[] grammars) {
            params = new RecognizeParams(contentIds, grammars);
        }

        private RecognizeParamsBuilder(String contentId, String grammar) {
            params = new RecognizeParams(contentId, grammar);
        }

        /**
         * Wraps an existing instance, so later builder calls change that instance in place rather
         * than a copy.
         */
        private RecognizeParamsBuilder(RecognizeParams params) {
            this.params = params;
        }

        /**
         * Returns the built {@link RecognizeParams}.
         * @return the built {@link RecognizeParams}.
         */
        public RecognizeParams build() {
            return params;
        }

        /**
         * Sets the MRCP header.
         * @param headerName the name of the MRCP header.
         * @param headerValue the value of the MRCP header.
         * @return the same builder object.
         */
        public RecognizeParamsBuilder addHeader(MrcpHeaderName headerName, String headerValue) {
            // Putting a header that is already set replaces its earlier value.
            params.mrcpHeaders.put(headerName, headerValue);
            return this;
        }

        /**
         * Sets several headers at once.
         * Appends to headers added by the addHeader() method.
         * @param headers the MRCP headers to be added.
         * @return the same builder object.
         */
        public RecognizeParamsBuilder addHeaders(Map<MrcpHeaderName, String> headers) {
            // Keys present in both maps take the value from headers.
            params.mrcpHeaders.putAll(headers);
            return this;
        }

        /**
         * Sets a list of media parameters.
         * @param mediaParams a list of media parameters.
         * @return the same builder object.
         */
        public RecognizeParamsBuilder addMediaParams(List<MediaParams> mediaParams) {
            params.mediaParams.addAll(mediaParams);
            return this;
        }

        /**
         * Sets the confidence threshold of the recognition.
         * @param confidenceThreshold confidence threshold of the recognition,
         *                            in hundredths.
         * @return the same builder object.
         */
        public RecognizeParamsBuilder setConfidenceThreshold (int confidenceThreshold) {
            // Turns hundredths into a decimal string. For 0..99 this gives two decimal places: 5
            // becomes "0.05" and 45 becomes "0.45".
            addHeader(MrcpHeaderName.CONFIDENCE_THRESHOLD, (confidenceThreshold >= 10 ? "0." : "0.0") + ((Integer) confidenceThreshold).toString());
            return this;
        }

        /**
         * Sets the maximum amount of time in milliseconds the recognizer
         * should attempt to recognize the input utterance.
         * @param maxTime maximum time in milliseconds
         * @return the same builder object.
         */
        public RecognizeParamsBuilder setMaxTime (int maxTime) {
            addHeader(MrcpHeaderName.RECOGNITION_TIMEOUT, Integer.toString(maxTime));
            return this;
        }

        /**
         * Sets the maximum time the recognizer waits for the input speech
         * before to start recognition.
         * @param maxSilence maximum time in milliseconds to wait for the input
         *                   speech to start.
         * @return the same builder object.
         */
        public RecognizeParamsBuilder setMaxSilence (int maxSilence) {
            addHeader(MrcpHeaderName.NO_INPUT_TIMEOUT, Integer.toString(maxSilence));
            return this;
        }

        /**
         * Sets all specified headers, if they have not been set, previously.
         * @param defaultHeaders headers to be set if not set.
         * @return the same builder object.
         */
        public RecognizeParamsBuilder applyDefaults(Map<MrcpHeaderName, String> defaultHeaders) {
            // Existing headers win: only keys not yet present are filled in. Call this after the
            // explicit setters so defaults never replace them.
            for(Map.Entry<MrcpHeaderName,String> entry : defaultHeaders.entrySet()) {
                if (!params.mrcpHeaders.containsKey(entry.getKey())) {
                    params.mrcpHeaders.put(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        /**
         * Sets if the communication with MRCP server should be secure.
         * @param secure whether the communication should be secure.
         * @return the same builder object.
         */
        public RecognizeParamsBuilder setSecure(boolean secure) {
            params.secure = secure;
            return this;
        }

        /**
         * Sets the maximum number of alternative recognition results.
         * @param nbestListLength the maximum number of alternative recognition results
         * @return the same builder object.
         */
        public RecognizeParamsBuilder setNbestListLength(final int nbestListLength) {
            addHeader(MrcpHeaderName.N_BEST_LIST_LENGTH, Integer.toString(nbestListLength));
            return this;
        }
        /**
         * Sets the amount of time in milliseconds the recognizer
         * should wait before to assume that the important part
         * of the utterance has ended.
         * @param completeTimeout time in milliseconds
         * @return the same builder object.
         */
        public RecognizeParamsBuilder setCompleteTimeout(final int completeTimeout) {
            addHeader(MrcpHeaderName.SPEECH_COMPLETE_TIMEOUT, Integer.toString(completeTimeout));
            return this;
        }

        /**
         * Sets the amount of time in milliseconds the recognizer
         * should wait before to assume that an incomplete
         * utterance has ended.
         *
         * @param incompleteTimeout time in milliseconds
         * @return the same builder object.
         */
        public RecognizeParamsBuilder setIncompleteTimeout(final int incompleteTimeout) {
            addHeader(MrcpHeaderName.SPEECH_INCOMPLETE_TIMEOUT, Integer.toString(incompleteTimeout));
            return this;
        }

        /**
         * Sets the sensitivity level of the recognizer.
         * @param sensitivity sensitivity level, in hundredths.
         * @return the same builder object.
         */
        public RecognizeParamsBuilder setSensitivity(final int sensitivity) {
            // Same hundredths format as setConfidenceThreshold: 7 becomes "0.07" and 70 becomes
            // "0.70".
            addHeader(MrcpHeaderName.SENSITIVITY_LEVEL, (sensitivity >= 10 ? "0." : "0.0") + ((Integer) sensitivity).toString());
            return this;
        }
    }

    public static RecognizeParamsBuilder getBuilder(String[] contentIds, String[] grammars) {
        return new RecognizeParamsBuilder(contentIds, grammars);
    }

    /**
     * Expects exactly two slots, voice grammar first and DTMF grammar second. A null slot means
     * that mode is not used.
     */
    public static RecognizeParamsBuilder getBuilder(String[] grammars) {
        if (grammars == null) {
            throw new IllegalArgumentException("RecognizeParamsBuilder: grammars params is null");
        }
        if (grammars.length != 2) {
            throw new IllegalArgumentException("RecognizeParamsBuilder: grammars params length is not expected: " + grammars.length);
        }
        // With both grammars present, both content ids are sent in CONTENT_IDS order.
        if ((grammars[0] != null) && (grammars[1] != null)) {
            return new RecognizeParamsBuilder(RecognizeParamsBuilder.CONTENT_IDS, grammars);
        }
        if (grammars[0] != null) {
            return new RecognizeParamsBuilder(RecognizeParamsBuilder.CONTENT_VOICE_ID, grammars[0]);
        }
        // Reached when grammars[0] is null, so only the DTMF content id is paired.
        return new RecognizeParamsBuilder(RecognizeParamsBuilder.CONTENT_DTMF_ID, grammars[1]);
    }

    public static RecognizeParamsBuilder getBuilder(RecognizeParams params) {
        return new RecognizeParamsBuilder(params);
    }


    private String[] contentIds;
    private String[] grammars;
    private Queue<MediaParams> mediaParams = new LinkedList<>();
    private boolean secure = false;
    
    private Map<MrcpHeaderName, String> mrcpHeaders = new HashMap<>();

    /**
     * Every content id needs its own grammar at the same index, so the lengths must match.
     */
    private RecognizeParams(String[] contentIds, String[] grammars) {
        if (contentIds.length != grammars.length) {
            throw new IllegalArgumentException("contentIds and grammars should be with equal length");
        }
        this.contentIds = contentIds;
        this.grammars = grammars;
    }

    private RecognizeParams(String contentId, String grammar) {
        this.contentIds = new String[]{contentId};
        this.grammars = new String[]{grammar};
    }

    /**
     * Returns the internal array, so changes made by the caller affect this object.
     */
    public String[] getContentIds() {
        return contentIds;
    }

    public String[] getGrammars() {
        return grammars;
    }

    public Queue<MediaParams> getMedia() { return mediaParams; }

    /**
     * Returns the live map, so the builder's later changes are visible through it.
     */
    public Map<MrcpHeaderName, String> getMrcpHeaders() {
        return mrcpHeaders;
    }

    public boolean isSecure() {
        return secure;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("contentsIds:").append(Arrays.toString(contentIds));
        sb.append(", headers:").append(mrcpHeaders);
        for(MediaParams p : mediaParams) {
            sb.append(p);
        }
        return sb.toString();
    }
}
