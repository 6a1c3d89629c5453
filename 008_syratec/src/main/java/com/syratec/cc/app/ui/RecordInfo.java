/*
 * Holds one participant's recording settings and turns them into RecordParams for starting a
 * recording and a RecordingValue describing it. The recording ID is the CDR session's UUID. It
 * serves as the recording's base name and is stored in the RecordingValue. number is the only
 * field that can change after construction, through setNumber, so values created afterwards carry
 * the newest number.
 */
package com.syratec.cc.app.ui;

import com.syratec.cc.interfaces.RecordOnHoldType;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.VoiceChannel;
import com.syratec.util.NASFile;

public final class RecordInfo {
    private final CDRSession cdrSession;
    private final long participantID;
    private final boolean recordInG711;
    private final boolean stereoRecording;
    /**
     * Left non-final so setNumber can replace it; createRecordingValue and toString read whatever
     * value is current.
     */
    private String number;
    private final Long agentID;
    private final Long domainID;
    private final Long campaignID;
    /**
     * Only read through getRecordOnHoldType and toString here.
     */
    private final RecordOnHoldType recordOnHold;

    public RecordInfo(final CDRSession cdrSession, final long participantID, final Long agentID, final Long domainID, final String number,
            final Long campaignID, final boolean recordInG711, final boolean stereoRecording, final RecordOnHoldType recordOnHold) {
        this.cdrSession = cdrSession;
        this.participantID = participantID;
        this.agentID = agentID;
        this.domainID = domainID;
        this.number = number;
        this.campaignID = campaignID;
        this.recordInG711 = recordInG711;
        this.stereoRecording = stereoRecording;
        this.recordOnHold = recordOnHold;
    }

    public RecordOnHoldType getRecordOnHoldType() {
        return recordOnHold;
    }

    public String getRecID() {
        return cdrSession.getUUID();
    }

    public boolean isRecordInG711() {
        return recordInG711;
    }

    public boolean isStereoRecording() {
        return stereoRecording;
    }

    public void setNumber(final String number) {
        this.number = number;
    }

    public RecordingValue createRecordingValue(final long created, final String fname, final Long nasId) {
        // A created value of zero or below is replaced by the current time; for example created=0
        // stamps System.currentTimeMillis(), while created=1500 is kept. The fields passed as null
        // are left empty.
        final RecordingValue r = new RecordingValue(campaignID, number, created > 0 ? created : System.currentTimeMillis(), cdrSession.getUUID(),
                cdrSession.getId(), participantID, null, null, fname, nasId, null);
        // The agent ID is not a constructor argument of RecordingValue, so it is set afterwards as
        // the user ID.
        r.setUserId(agentID);
        return r;
    }

    @Override
    public String toString() {
        return "agentID:" + agentID + ", number:" + number + ", domainID:" + domainID + ", campaignID:" + campaignID + ", recID:" + cdrSession.getUUID()
                + ", recordInG711:" + recordInG711 + "," + (stereoRecording ? ", stereoRecording" : "") + ", recordOnHold:" + recordOnHold;
    }

    public Long getAgentId() {
        return agentID;
    }

    public Long getDomainId() {
        return domainID;
    }

    public RecordParams createRecordParams(final NASFile nasFile) {
        final RecordParams recParams = new RecordParams(nasFile, -1, -1, -1, VoiceChannel.IGNORE_TERM_DIGITS, false);
        // The VM tone is disabled, and the base name is the CDR UUID, which matches the recID in
        // the RecordingValue.
        recParams.setDisableVmTone(true);
        recParams.setBaseName(getRecID());

        // Only the G.711 flag switches the codec to RECORD_PLAY_CODEC; otherwise RecordParams
        // keeps its own default codec.
        if (isRecordInG711()) {
            recParams.setCodecType(RecordParams.RecordCodecType.RECORD_PLAY_CODEC);
        }
        recParams.setStereoRecording(isStereoRecording());
        recParams.setUserId(getAgentId());
        return recParams;
    }
}
