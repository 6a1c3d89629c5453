/*
 * Holds one run of a file export rule as a serializable value object, with Lombok generating
 * accessors, equals/hashCode and no-argument and all-field constructors. Its two nested enums turn
 * stored integer codes back into a run state or an interruption reason, and unmapped codes fall
 * back to UNKNOWN instead of failing.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * File export rule run value object.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class FileExportRuleRunValue implements Serializable {

    private static final long serialVersionUID = -8409995577379017622L;

    /**
     * Zero is shared as the UNKNOWN code by both enums, so a run's state and reason each decode 0
     * to their own UNKNOWN constant.
     */
    public static final int UNKNOWN_VALUE = 0;
    public static final int NEW_STATE_VALUE = 1;
    public static final int RUNNING_STATE_VALUE = 2;
    public static final int COMPLETED_STATE_VALUE = 3;
    public static final int INTERRUPTED_STATE_VALUE = 4;

    /**
     * Reason codes reuse the numbers 1 and 2 from the state codes, so a stored integer only has
     * meaning together with the enum it is decoded through.
     */
    public static final int USER_INTERRUPTION_REASON_VALUE = 1;
    public static final int RUN_ERROR_INTERRUPTION_REASON_VALUE = 2;
        
    private Long id;
    private Long domainId;
    private long flags;
    private Long from;
    private Long to;
    private FileExportRuleRunState fileExportRuleRunState;
    private InterruptionReason interruptionReason;
    private Long ruleId;
    private Long recordsToExport;
    private Long exportedRecords;
    /**
     * Not a parameter of the ten-argument constructor, so it can only be given at creation through
     * the Lombok all-field constructor.
     */
    private boolean processed;

    /**
     * Creates a file export rule run.
     */
    public FileExportRuleRunValue(Long id, Long domainId, long flags, Long from, Long to, FileExportRuleRunState fileExportRuleRunState,
            InterruptionReason interruptionReason, Long ruleId, Long recordsToExport, Long exportedRecords) {
        this.id = id;
        this.domainId = domainId;
        this.flags = flags;
        this.from = from;
        this.to = to;
        this.fileExportRuleRunState = fileExportRuleRunState;
        this.interruptionReason = interruptionReason;
        this.ruleId = ruleId;
        this.recordsToExport = recordsToExport;
        this.exportedRecords = exportedRecords;
        // Makes explicit that a run built from these ten values starts unprocessed.
        this.processed = false;
    }

    /**
     * Enum for File Export Rule Run State.
     */
    public enum FileExportRuleRunState {
        UNKNOWN(UNKNOWN_VALUE),
        NEW(NEW_STATE_VALUE),
        RUNNING(RUNNING_STATE_VALUE),
        COMPLETED(COMPLETED_STATE_VALUE),
        INTERRUPTED(INTERRUPTED_STATE_VALUE);

        private final int stateValue;
        /**
         * Initialised before the static block below, since enum static members run in textual
         * order after the constants, so the map exists when the loop fills it.
         */
        private static Map<Integer, FileExportRuleRunState> ruleRunStateMap = new HashMap<Integer, FileExportRuleRunState>();
        
        static {
            for (FileExportRuleRunState exportRuleRunState : FileExportRuleRunState.values()) {
                // Keys are the numeric codes, so two constants sharing a code would leave only the
                // later one reachable through valueOf.
                ruleRunStateMap.put(exportRuleRunState.getStateValue(), exportRuleRunState);
            }
        }

        FileExportRuleRunState(int stateValue) {
            this.stateValue = stateValue;
        }

        public int getStateValue() {
            return stateValue;
        }

        /**
         * Overloads the name-based Enum.valueOf with a code lookup, for example valueOf(3) gives
         * COMPLETED, while valueOf(7) finds nothing and gives UNKNOWN.
         */
        public static FileExportRuleRunState valueOf(int stateValue) {
            FileExportRuleRunState fileExportRuleRunState = ruleRunStateMap.get(stateValue);
            if (fileExportRuleRunState == null) {
                fileExportRuleRunState = UNKNOWN;
            }
            return fileExportRuleRunState;
        }
    }
    
    /**
     * Enum for File Export Rule Run interruption reason.
     */
    public enum InterruptionReason {
        UNKNOWN(UNKNOWN_VALUE),
        USER(USER_INTERRUPTION_REASON_VALUE),
        RUN_ERROR(RUN_ERROR_INTERRUPTION_REASON_VALUE);

        private final int reasonValue;
        private static Map<Integer, InterruptionReason> reasonMap = new HashMap<Integer, InterruptionReason>();

        static {
            for (InterruptionReason interruptionReason : InterruptionReason.values()) {
                reasonMap.put(interruptionReason.getReasonValue(), interruptionReason);
            }
        }

        InterruptionReason(int reasonValue) {
            this.reasonValue = reasonValue;
        }

        public int getReasonValue() {
            return reasonValue;
        }

        /**
         * Works like the state lookup: valueOf(2) gives RUN_ERROR, and any code outside 0 to 2
         * gives UNKNOWN rather than null.
         */
        public static InterruptionReason valueOf(int reasonValue) {
            InterruptionReason interruptionReason = reasonMap.get(reasonValue);
            if (interruptionReason == null) {
                interruptionReason = UNKNOWN;
            }
            return interruptionReason;
        }
    }

}
