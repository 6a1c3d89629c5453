/*
 * Persistent side of a text participant. The constructor copies media type, bill rate, call type,
 * address and campaign from the params, and prepares a participant row typed TEXT. On close it
 * posts that row with flags and campaign, then a text-details row holding the address and end
 * time.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.cdr.db.ParticipantDBValue;
import com.syratec.inf.cdr.db.TextParticipantDBValue;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.TextParticipant;
import com.syratec.inf.cdr.interfaces.TextParticipantParams;

public class TextParticipantImpl extends ChannelParticipantImpl implements TextParticipant {
    TextParticipantDBValue textDetailsValue;
    private String address;
    protected CallBillRate billRate;

    public TextParticipantImpl(CDRSessionImpl session, TextParticipantParams params) {
        super(session, params);
        mediaType = params.getMediaType();
        billRate = params.getBillRate();
        callType = params.getCallType();
        address = params.getAddress();
        campaignId = params.getCampaignId();
        partValue = new ParticipantDBValue(id, ParticipantType.TEXT.getId(), session.getId(), 0, 0, true);
    }

    /**
     * Leaves every field unset, including partValue, which onClose relies on.
     */
    public TextParticipantImpl() {
    }

    private void postTextParticipantValue() {
        partValue.setFlags(flags);
        partValue.setCampaignId(campaignId);
        partValue.close();

        post(partValue);
    }

    public CallBillRate getBillRate() {
        return billRate;
    }

    @Override
    public void disconnected(long disconnectTimeStamp, boolean farEndDisconnected) {
        // A nonzero disconnectTime means the disconnect was already handled, so repeated calls do
        // nothing.
        if (disconnectTime == 0) {
            super.disconnected(disconnectTimeStamp, farEndDisconnected);

            // Records are posted here only if the session is already closed; otherwise this method
            // posts nothing.
            if (session.closed) {
                onClose(disconnectTimeStamp);
            }
        }
    }

    @Override
    protected void onClose(long timeStamp) {
        super.onClose(timeStamp);

        if (log.isTraceEnabled())
            log.trace("IVRParticipantImpl.onClose()");

        // Created on first close with the participant's create time; an existing details row is
        // reused and updated.
        if (textDetailsValue == null)
            textDetailsValue = new TextParticipantDBValue(id, session.getId(), createTime);

        textDetailsValue.setAddress(address);
        textDetailsValue.setEndTime(disconnectTime);

        // The participant row is posted before the details row.
        postTextParticipantValue();
        textDetailsValue.close();
        post(textDetailsValue);
    }

    public String getAddress() {
        return address;
    }

}
