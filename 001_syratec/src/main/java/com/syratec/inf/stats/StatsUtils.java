/*
 * Sorts a finished call by its disposition id into handled, no-party-contact or rejected. A null
 * id makes each check return false.
 */
package com.syratec.inf.stats;

public class StatsUtils {

    /**
     * Handled means any id of zero or above, or one of three listed negative ids.
     */
    public static boolean isCallHandled( Long dispositionId) {
        if(dispositionId==null){
            return false;
        }
        return dispositionId > 0
           || dispositionId == 0
           || dispositionId == -9L
           || dispositionId == -16L
           || dispositionId == -23L;
    }

    public static boolean noPartyContact(CallProps call) {
        if(call.dispositionId==null){
            return false;
        }

        long dispId= call.dispositionId;
        return dispId == -4L ||
               dispId == -3L ||
               dispId == -7L ||
               dispId == -21L ||
               dispId == -2L ||
               dispId == -6L;
    }

    public static boolean isCallRejected(CallProps call) {
       if(call.dispositionId!=null && call.dispositionId==-35L) {
           return true;
       }
       return false;
    }
}
