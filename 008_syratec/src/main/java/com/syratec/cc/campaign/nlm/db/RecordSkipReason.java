/*
 * Enumerates why a dialing record is skipped, giving each reason a database id and display text.
 * Number-bound reasons pair a NumberSkipReason with one of three phone-number slots and pack both
 * into the id. The two static lookups map either a stored id, or a number-level reason plus slot
 * index, back to a constant, and both fall back to NONE when nothing matches.
 */
package com.syratec.cc.campaign.nlm.db;

import com.syratec.cc.campaign.nlm.interfaces.NumberSkipReason;

/**
 * The enum stores the reasons why a record might become skipped. Reasons bound to a phone number
 * keep the base reason in the lower bits of the id and the number index (plus one) above them.
 */
public enum RecordSkipReason {
    NONE(0, "None"),
    DIAL_RULE(1, "Dial Rule"),
    NO_CHANNELS1(2, NumberId.NUMBER1, NumberSkipReason.NO_CHANNELS, "No Channel for Dialing Number"),
    NO_CHANNELS2(2, NumberId.NUMBER2, NumberSkipReason.NO_CHANNELS, "No Channel for Dialing Number"),
    NO_CHANNELS3(2, NumberId.NUMBER3, NumberSkipReason.NO_CHANNELS, "No Channel for Dialing Number"),
    NO_BILL_RATE1(3, NumberId.NUMBER1, NumberSkipReason.NO_BILL_RATE, "No Bill Rate Defined for Number"),
    NO_BILL_RATE2(3, NumberId.NUMBER2, NumberSkipReason.NO_BILL_RATE, "No Bill Rate Defined for Number"),
    NO_BILL_RATE3(3, NumberId.NUMBER3, NumberSkipReason.NO_BILL_RATE, "No Bill Rate Defined for Number"),
    NUMBER1_ALREADY_DIALED(4, NumberId.NUMBER1, NumberSkipReason.NUMBER_ALREADY_DIALED, "Number Already Dialed"),
    NUMBER2_ALREADY_DIALED(4, NumberId.NUMBER2, NumberSkipReason.NUMBER_ALREADY_DIALED, "Number Already Dialed"),
    NUMBER3_ALREADY_DIALED(4, NumberId.NUMBER3, NumberSkipReason.NUMBER_ALREADY_DIALED, "Number Already Dialed");

    /**
     * Base ids must stay below 32 (2^5) so they never overlap the number bits shifted above them.
     */
    static final int BASE_WIDTH_IN_BITS = 5;

    enum NumberId {
        NONE(-1),
        NUMBER1(0),
        NUMBER2(1),
        NUMBER3(2);

        public final int id;

        NumberId(int id) {
            this.id = id;
        }
    }

    private final int id;
    private final String skipReasonText;
    private final NumberId numberId;
    private final NumberSkipReason numberSkipReason;

    RecordSkipReason(int baseId, String skipReasonText) {
        this.id = baseId;
        this.numberSkipReason = null;
        this.numberId = NumberId.NONE;
        this.skipReasonText = skipReasonText;
    }

    RecordSkipReason(int baseId, NumberId numberId, NumberSkipReason numberSkipReason, String skipReasonText) {
        // Example: NO_CHANNELS2 has base 2 and NUMBER2 id 1, so 2 | ((1 + 1) << 5) = 2 | 64 = 66;
        // NUMBER1_ALREADY_DIALED gives 4 | 32 = 36.
        this.id = baseId | (((numberId.id) + 1) << BASE_WIDTH_IN_BITS);
        this.numberId = numberId;
        this.numberSkipReason = numberSkipReason;
        this.skipReasonText = skipReasonText;
    }

    public int getId() {
        return id;
    }

    public String getSkipReasonText() {
        return skipReasonText;
    }

    public static RecordSkipReason getReasonById(int id) {
        for ( RecordSkipReason nsr: RecordSkipReason.values() )
            if ( nsr.id == id  )
                return nsr;
        return NONE;
    }

    /**
     * nid is the zero-based slot index compared with NumberId.id, not the packed id; for example
     * NO_BILL_RATE with nid 2 returns NO_BILL_RATE3.
     */
    public static RecordSkipReason getReasonByNumberSkipReason(NumberSkipReason skipReason, int nid) {
        for ( RecordSkipReason nsr: RecordSkipReason.values() )
            if ( nsr.numberSkipReason == skipReason && nsr.numberId.id == nid  )
                return nsr;
        return NONE;
    }
}
