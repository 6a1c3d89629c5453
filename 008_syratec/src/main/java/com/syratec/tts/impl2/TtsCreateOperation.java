/*
 * Request that asks for a new resource channel, carrying local and remote RTP address and port
 * pairs plus secure and paid flags on top of the common operation fields.
 */
package com.syratec.tts.impl2;

import java.io.Serializable;
import java.net.InetAddress;

public class TtsCreateOperation extends TtsOperation implements Serializable{
    private static final long serialVersionUID = -1263897598957015170L;
    
    /**
     * Codes for the kind of resource to create, 200 to 205, kept apart from the MRCP method codes
     * that start at 100.
     */
    public static final int OPER_CREATE_SPEECHRECOG = 200;
    public static final int OPER_CREATE_DTMFRECOG = 201;
    public static final int OPER_CREATE_SPEECHSYNTH = 202;
    public static final int OPER_CREATE_BASICSYNTH = 203;
    public static final int OPER_CREATE_SPEAKVERIFY = 204;
    public static final int OPER_CREATE_RECORDER = 205;
    
    
    public InetAddress   localRtpIp = null;
    public int           localRtpPort = 0;
    
    public InetAddress  remoteRtpIp = null;
    public int          remoteRtpPort = 0;
    
    public boolean      secure = false;
    /**
     * Paid starts true while secure starts false, so a plain request is paid and not secure.
     */
    public boolean      paid = true;

    @Override
    public String toString() {
        return "TtsCreateOperation [" + resource + "]: domainId=" + domainId +", client ID=" + client_id + ", server ID=" + server_id
                + ", lRtp=" + localRtpIp + ":" + localRtpPort + ", rRtp=" + remoteRtpIp + ":" + remoteRtpPort
                + ", OperResult=" + resultStr(result) + ", sessionId=" + sessionId + ", secure=" + secure;
    }
    
    
    
}
