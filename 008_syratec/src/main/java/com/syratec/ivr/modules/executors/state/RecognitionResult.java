/*
 * Holds the outcome of one recognition attempt: its number, status, recognized or DTMF text,
 * secure flag and choice. It also converts recognition events and confirmation results into a
 * `Status` through two static lookup maps.
 */
package com.syratec.ivr.modules.executors.state;

import com.syratec.ivr.modules.data.RecognitionEvent;
import com.syratec.ivr.modules.executors.voice.ConfirmationResult;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RecognitionResult {

    public enum Status {
        NO_MATCH,
        NO_INPUT,
        HELP,
        CONFIRMED,
        NOT_CONFIRMED,
        CONFIRMATION_NOT_REQUIRED,
        ERROR;

        /**
         * Only `NO_MATCH`, `NO_INPUT` and `HELP` are mapped, so any other event type returns
         * `null`.
         */
        public static Status forEvent(final RecognitionEvent.EventType type) {
            return eventToStatus.get(type);
        }

        /**
         * Only the three mapped confirmation results give a status; an unmapped value returns
         * `null`. No lookup yields `ERROR`.
         */
        public static Status forConfirmation(final ConfirmationResult confirmationResult) {
            return confirmationToStatus.get(confirmationResult);
        }
    }

    /**
     * Both maps are filled when the class is initialized, and nothing shown changes them
     * afterwards.
     */
    private static Map<RecognitionEvent.EventType, Status> eventToStatus = createEventToStatus();

    private static Map<ConfirmationResult, Status> confirmationToStatus = createConfirmationToStatus();

    private static Map<RecognitionEvent.EventType, Status> createEventToStatus() {
        final Map<RecognitionEvent.EventType, Status> values = new HashMap<>();
        values.put(RecognitionEvent.EventType.NO_MATCH, Status.NO_MATCH);
        values.put(RecognitionEvent.EventType.NO_INPUT, Status.NO_INPUT);
        values.put(RecognitionEvent.EventType.HELP, Status.HELP);
        return values;
    }

    private static Map<ConfirmationResult, Status> createConfirmationToStatus() {
        final Map<ConfirmationResult, Status> values = new HashMap<>();
        values.put(ConfirmationResult.NOT_CONFIRMED, Status.NOT_CONFIRMED);
        values.put(ConfirmationResult.CONFIRMED, Status.CONFIRMED);
        values.put(ConfirmationResult.NOT_REQUIRED, Status.CONFIRMATION_NOT_REQUIRED);
        return values;
    }

    @Expose
    private int attempt;

    @Expose
    private Status status;

    @Expose
    private String recognition;

    @Expose
    private String dtmf;

    @Expose
    private boolean secure;

    @Expose
    private String choice;

    @Expose
    private String value;

    /**
     * Sets only the attempt number, so the status and the texts stay `null` and `secure` stays
     * `false` until the setters run.
     */
    public RecognitionResult(final int newAttempt) {
        attempt = newAttempt;
    }
}
