package com.syratec.cc.interfaces;

/**
 * Settings of a campaign that are encoded in its flags, each as a field of bits that holds one of
 * several values. Implemented by the campaign managers so that they see the nested types.
 */
public interface CampaignAttributes {

    /**
     * How an outbound campaign dials: bits 34 and 38 of the campaign flags.
     */
    enum DialingMode {
        /**
         * The four constants cover every combination of bits 34 and 38, so getDialingMode always
         * finds a match.
         */
        PREDICTIVE(0L),
        PREVIEW(1L << 34),
        PROGRESSIVE(1L << 38),
        POWER((1L << 34) | (1L << 38));

        /** The bits of the campaign flags that hold the dialing mode (292057776128). */
        public static final long MASK = (1L << 34) | (1L << 38);

        private final long bitMask;

        DialingMode(long bitMask) {
            this.bitMask = bitMask;
        }

        public long getBitMask() {
            return bitMask;
        }

        /**
         * Bits outside the mask are ignored. For example, flags with only bit 34 set (17179869184)
         * give PREVIEW.
         */
        public static DialingMode getDialingMode(long flags) {
            long bits = flags & MASK;
            for (DialingMode mode : values()) {
                if (mode.bitMask == bits) {
                    return mode;
                }
            }
            return PREDICTIVE;
        }

        /**
         * The flags with the dialing mode replaced by the given one.
         */
        public static long setFlags(long flags, DialingMode mode) {
            // Both mode bits are cleared before the new ones are set, so going from POWER to
            // PREVIEW drops bit 38. For example, flags 1 with POWER give 292057776129.
            return (flags & ~MASK) | mode.bitMask;
        }
    }

    /**
     * What happens to a call that waited in the queue for the maximum queue time: bits 40 and 41 of
     * the campaign flags.
     */
    enum OnQueueTimeoutAction {
        HANGUP(0L, 0),
        PLAY_PROMPT(1L << 40, 1),
        START_IVR(1L << 41, 2);

        public static final long MASK = (1L << 40) | (1L << 41);

        private final long bitMask;
        private final int value;

        OnQueueTimeoutAction(long bitMask, int value) {
            this.bitMask = bitMask;
            this.value = value;
        }

        /**
         * The action held in the flags; flags that hold no known action hang up.
         */
        public static OnQueueTimeoutAction getAction(long flags) {
            // Both bits 40 and 41 set (3298534883328) match no action and give HANGUP.
            long bits = flags & MASK;
            for (OnQueueTimeoutAction action : values()) {
                if (action.bitMask == bits) {
                    return action;
                }
            }
            return HANGUP;
        }

        /**
         * The flags with the action replaced by this one.
         */
        public long applyAction(long flags) {
            // Bits 40 and 41 are cleared first, so HANGUP leaves both clear and all other bits are
            // kept.
            return (flags & ~MASK) | bitMask;
        }

        /**
         * The number of the action as the outbound system IVR scripts take it: 0 hang up, 1 play
         * the prompt, 2 start the IVR script.
         */
        public int toInt() {
            return value;
        }
    }

    /**
     * What happens to a call answered by an answering machine: bits 42 and 43 of the campaign
     * flags.
     */
    enum OnAnswerMachineAction {
        HANGUP(0L, 0),
        PLAY_PROMPT(1L << 42, 1),
        START_IVR(1L << 43, 2);

        public static final long MASK = (1L << 42) | (1L << 43);

        private final long bitMask;
        private final int value;

        OnAnswerMachineAction(long bitMask, int value) {
            this.bitMask = bitMask;
            this.value = value;
        }

        /**
         * The action held in the flags; flags that hold no known action hang up.
         */
        public static OnAnswerMachineAction getAction(long flags) {
            // Both bits 42 and 43 set match no action and give HANGUP.
            long bits = flags & MASK;
            for (OnAnswerMachineAction action : values()) {
                if (action.bitMask == bits) {
                    return action;
                }
            }
            return HANGUP;
        }

        /**
         * The flags with the action replaced by this one. Bits 42 and 43 are cleared first and all
         * other bits are kept.
         */
        public long applyAction(long flags) {
            return (flags & ~MASK) | bitMask;
        }

        /**
         * The number of the action as the outbound system IVR scripts take it: 0 hang up, 1 play
         * the prompt, 2 start the IVR script.
         */
        public int toInt() {
            return value;
        }
    }

    /**
     * Who sets the disposition of a conference call: bits 50 and 51 of the campaign flags.
     */
    enum ConferenceDispositioning {
        /** The agent who started the conference. */
        INITIATOR_DISPOSITION(0L),
        /** The last agent who leaves the call. */
        LAST_AGENT_DISPOSITION(1L << 50),
        /** The agent who started the conference decides who dispositions. */
        INITIATOR_DECIDES_WHO_DISPOSITION(1L << 51);

        public static final long MASK = (1L << 50) | (1L << 51);

        private final long bitMask;

        ConferenceDispositioning(long bitMask) {
            this.bitMask = bitMask;
        }

        /**
         * The setting held in the flags; flags that hold no known setting leave it to the initiator.
         */
        public static ConferenceDispositioning getConferenceDispositioning(long flags) {
            // Both bits 50 and 51 set match no setting and fall back to INITIATOR_DISPOSITION.
            long bits = flags & MASK;
            for (ConferenceDispositioning value : values()) {
                if (value.bitMask == bits) {
                    return value;
                }
            }
            return INITIATOR_DISPOSITION;
        }
    }

    /**
     * What happens when the preview time of a preview call runs out: bit 35 of the campaign flags
     * ("dial number on timeout").
     */
    enum PreviewTimeoutOperation {
        /** The number is dialed. */
        DIAL_NUMBER,
        /** The agent is set not ready. */
        SET_AGENT_NOT_READY;

        private static final int DIAL_NUMBER_FLAG = 35;

        public static PreviewTimeoutOperation getPreviewTimeoutOperation(long flags) {
            // The shift must be on a long. An int 1 << 35 would shift by 3 and test bit 3. Flags
            // of 0 give SET_AGENT_NOT_READY.
            return (flags & (1L << DIAL_NUMBER_FLAG)) != 0 ? DIAL_NUMBER : SET_AGENT_NOT_READY;
        }
    }
}
