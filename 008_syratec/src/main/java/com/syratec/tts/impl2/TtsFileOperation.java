/*
 * Operation that carries text to synthesize into a remote block file, with a file type that
 * defaults to WAV.
 */
package com.syratec.tts.impl2;

import com.syratec.inf.interfaces.RemoteBlockFile;

import java.io.Serializable;

public class TtsFileOperation extends TtsOperation implements Serializable{

    private static final long serialVersionUID = 1298685763455875002L;
    public static final int FILE_TYPE_WAV = 0;

    public String speech;
    public RemoteBlockFile file;
    public int fileType = FILE_TYPE_WAV;
    
    /**
     * Makes a new file operation holding only the base operation fields; speech, file and file
     * type stay at their defaults.
     */
    public TtsFileOperation copyBase(){
        TtsFileOperation copy = new TtsFileOperation();
        super.copy(copy);
        return copy;
    }

    @Override
    public String toString() {
        return "TtsFileOperation: domainId=" + domainId + " client ID=" + client_id + " server ID=" + server_id
                + "\", speech=\"" + speech + "\", OperResult=" + resultStr(result) + ", sessionId=" + sessionId;
    }
    
    
    
}
