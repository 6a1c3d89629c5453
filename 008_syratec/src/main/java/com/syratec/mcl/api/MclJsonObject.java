/*
 * Wraps an org.json object holding one MCL event or request. Fields are read with opt* calls, so a
 * missing key gives an empty string, zero, false or null instead of an exception. Typed getters
 * turn raw fields into enums, numbers and characters. The put overrides return this type so calls
 * can be chained. The secureFlag and body fields decide how much getLog prints.
 */
package com.syratec.mcl.api;

import com.syratec.mcl.api.MclApi.MclCallStatus;
import com.syratec.mcl.api.MclApi.SpeechType;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.util.StrUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("unused")
public class MclJsonObject extends JSONObject {
    /**
     * Writes the flag only when true. Passing false leaves any earlier secureFlag in place, so the
     * flag can be set here but never cleared.
     */
    public void setSecure(boolean secureFlag) throws JSONException {
        if (secureFlag) {
            put("secureFlag", true);
        }
    }

    public void setRedirected() {
        try {
            put("redirected", true);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isRedirected() {
        return optBoolean("redirected", false);
    }

    public MclJsonObject(JSONTokener tk) throws JSONException {
        super(tk);
    }

    public MclJsonObject(MclJsonObject params) {
        super(params);
    }

    public MclJsonObject(JSONObject params) {
        super(params);
    }


    public MclJsonObject() {
    }


    public MclJsonObject(Map<?, ?> sipHeaders) {
        super(sipHeaders);
    }

    public MclJsonObject(String json) throws JSONException {
        super(json);
    }

    public String getFeAddress() {
        return optString("feVip");
    }

    public String getAmdResult() {
        return optString("status");
    }

    public String getAsrResult() {
        return optString("body");
    }

    public long getRecordMs() {
        // A missing key parses the default "0". A present non-numeric value makes parseLong throw
        // NumberFormatException to the caller.
        return Long.parseLong(optString("record_ms", "0"));
    }

    /**
     * Reads the same "name" field as getName.
     */
    public MclCallStatus getStatus() {
        return MclCallStatus.getByName(optString("name"));
    }

    public String getCallStatus() {
        return optString("status");
    }

    public SpeechType getSpeechType() {
        // A missing speechType passes an empty string to SpeechType.getByName.
        return SpeechType.getByName(optString("speechType", ""));
    }

    public String getCause() {
        return optString("cause");
    }

    public ChannelShutdownState getShutdownState() {
        // Compares against the enum from getName. For the maintenance event, a timeout of 0
        // (including a missing timeout) gives END, and any other value, e.g. 30000, gives START.
        // Every other event gives null.
        if (MclCallStatus.CHANNEL_MAINTENANCE.equals(getName())) {
            return getTimeout() == 0L ? ChannelShutdownState.END : ChannelShutdownState.START;
        }
        return null;
    }

    public MclCallStatus getName() {
        return MclCallStatus.getByName(optString("name"));
    }

    public String getCallId() {
        return optString("callId");
    }

    public String getEventId() {
        return optString("eventId");
    }

    public boolean match(MclJsonObject obj) {
        try {
            // Checks only the keys present in obj, so this object may hold extra keys. A key
            // absent here makes get throw, which is caught and reported as no match.
            // JSONObject.getNames returns null for an obj with no keys, so an empty obj also lands
            // in the catch and never matches.
            for (String key : getNames(obj)) {
                if (!get(key).equals(obj.get(key)))
                    return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public String getDnis() {
        return optString("dnis");
    }

    public boolean isNewIncomingCall() {
        // Both conditions must hold: api is inboundCall, and status equals the string form of
        // INIT.
        return "inboundCall".equals(optString("api")) && MclCallStatus.INIT.getStr().equals(optString("status"));
    }

    public String getAni() {
        return optString("ani");
    }

    public String getGroupName() {
        return optString("groupName");
    }

    public Character getDtmf() {
        // An absent dtmf reads as empty and yields null. Otherwise the value is URL-decoded and
        // its first character returned, so "%23" gives '#'.
        String code = optString("dtmf");

        try {
            return code.isEmpty() ? null : URLDecoder.decode(code, "UTF-8").charAt(0);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform, so this branch is not expected to run.
            return null;
        }
    }

    /**
     * The order number of an event in its event stream ("sequence"); 0 for an event outside any
     * order.
     */
    public int getSequenceNum() {
        return optInt("sequence", 0);
    }

    public long getTimeout() {
        // optLong returns 0 when the key is missing or not numeric, and getShutdownState treats 0
        // as END.
        return optLong("timeout");
    }

    public String getConfId() {
        return optString("confId");
    }

    public String getRegion() {
        return optString("region");
    }

    public String getConnectingCallId() {
        return optString("connectingCallId");
    }

    public JSONObject getSipHeadersObj() {
        return optJSONObject("sipHeaders");
    }

    public String getSipHeadersStr() {
        JSONObject sipHeaders = optJSONObject("sipHeaders");
        // Gives "{}" when sipHeaders is absent or not an object, so callers always receive JSON
        // text.
        return sipHeaders == null ? "{}" : sipHeaders.toString();
    }

    public int getSipCode() {
        try {
            // A missing key reads as "" and fails to parse, so the result is -1, as for any
            // non-integer. "486" gives 486.
            return Integer.parseInt(optString("sip_code"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }


    @Override
    public MclJsonObject put(String key, Object value) throws JSONException {
        super.put(key, value);
        return this;
    }

    @Override
    public MclJsonObject put(String key, long value) throws JSONException {
        super.put(key, value);
        return this;
    }

    @Override
    @SuppressWarnings("UnusedReturnValue")
    public MclJsonObject put(String name, boolean value) throws JSONException {
        super.put(name, value);
        return this;
    }

    public String getLog() {
        // When secureFlag is set or body is non-empty, the object is copied by reparsing its own
        // text. Body and ssml are then removed from the copy only, leaving this object intact. If
        // reparsing fails, the full text is returned.
        if (optBoolean("secureFlag", false) || StrUtils.isNotEmpty(getAsrResult())) {
            try {
                JSONObject obj = new JSONObject(this.toString());
                obj.remove("body");
                obj.remove("ssml");
                return obj.toString();
            } catch (JSONException e) {
                return this.toString();
            }
        } else {
            return this.toString();
        }
    }
}
