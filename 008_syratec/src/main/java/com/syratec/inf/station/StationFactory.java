/*
 * Builds the Station implementation for the requested type: a SIP station for Softphone and VOIP,
 * a PSTN station wired to the dial registry and call log, or an empty station; any other type
 * leaves the result null. The type then validates the station name, and InvalidStation becomes
 * InvalidAccountException code 23. Construction comes first, so constructor errors surface before
 * name validation.
 */
package com.syratec.inf.station;

import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.dialreg.DialRegistryService;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;

public final class StationFactory {

    public static Station create(Long userID, StationListener listener, CallCenterService ccs, StationType type,
            String stationName, String label, PhoneUtils.NumberFormat nf) throws InvalidAccountException,
            ServerUnavailableException {
        
        Station station = null;
        
        DomainLocal domain = ccs.getDomainLocal();
        
        if (type == StationType.Softphone || type == StationType.VOIP) {
        	PartitionLocal part = ccs.getPartitionLocal();
        	station = new SipStation(userID, part, domain, ccs, listener, type, stationName, label);
        } else if (type == StationType.PSTN){
            
            DialRegistryService dialRegistry = ccs.getCallManager().getDialRegistryService();
            CallLog callLog = ccs.getCallLog();
            // PSTN names are reduced to digits under the given number format, and this filtered
            // name is also what checkStation validates.
            stationName = PhoneUtils.Dnis.filterDigits(stationName, nf);
            station = new PstnStation(userID, domain, dialRegistry, callLog, ccs, listener, stationName, label);
        } else if (type == StationType.EMPTY) {
            station = new EmptyStation(userID, stationName);
        } 
        try {
            type.checkStation(stationName, nf);
        } catch (InvalidStation e) {
            throw new InvalidAccountException(23);
        }
        return station;
    }
}
