package com.syratec.telecom.jsip;

import com.syratec.telecom.PstnChannel;

/**
 * What the SIP channels ask of the service that made them.
 */
public interface JSipServiceInterface {

    /** Gives a PSTN (ITSP) channel back to the channel service it came from. */
    void releasePstnChannel(PstnChannel chan) throws Exception;
}
