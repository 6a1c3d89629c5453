/*
 * Holds supervisor-wide settings: per-user boolean flags, whether the client app type is
 * overridden and with which value, whether plus supervisors are allowed, and softphone default
 * flags. The constructor fixes every field except softphoneDefaultFlags, which is set afterwards
 * through its setter. equals and hashCode cover all five fields and compare the flag array by
 * content, so the value can be compared or hashed as a whole.
 */
package com.syratec.cc.interfaces.supervisor;

import com.syratec.cc.interfaces.ClientAppType;

import java.io.Serializable;
import java.util.Arrays;

public class SupervisorMiscConfig implements Serializable {

    private final boolean isSupervisortAppTypeOverloaded;
    private final ClientAppType supervisorAppTypeOverload;
    private final boolean isPlusSupervisorsAllowed;
    /**
     * The only non-final field, 0 until setSoftphoneDefaultFlags is called; because it feeds
     * hashCode, set it before the object is used as a key in a hash-based collection.
     */
    private long softphoneDefaultFlags;
    /**
     * Stored as given, not copied, and getUserFlags returns this same array, so writes through the
     * caller's array or the returned one change this object's equals and hashCode.
     */
    private final boolean[] userFlags;
    
    public SupervisorMiscConfig(boolean[] userFlags, 
                                boolean isSupervisortAppTypeOverloaded,
                                ClientAppType supervisorAppTypeOverload, 
                                boolean isPlusSupervisorsAllowed) {
        this.userFlags = userFlags;
        this.isSupervisortAppTypeOverloaded = isSupervisortAppTypeOverloaded;
        this.supervisorAppTypeOverload = supervisorAppTypeOverload;
        this.isPlusSupervisorsAllowed = isPlusSupervisorsAllowed;
    }

    public void setSoftphoneDefaultFlags(long softphoneDefaultFlags) {
        this.softphoneDefaultFlags = softphoneDefaultFlags;
    }

    public boolean isSupervisortAppTypeOverloaded() {
        return isSupervisortAppTypeOverloaded;
    }

    public ClientAppType getSupervisorAppTypeOverload() {
        return supervisorAppTypeOverload;
    }

    public boolean isPlusSupervisorsAllowed() {
        return isPlusSupervisorsAllowed;
    }

    public long getSoftphoneDefaultFlags() {
        return softphoneDefaultFlags;
    }

    public boolean[] getUserFlags() {
        return userFlags;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false; the long is
        // folded to an int by XOR of its high and low halves, and a null app type adds 0.
        result = prime * result + (isPlusSupervisorsAllowed ? 1231 : 1237);
        result = prime * result + (isSupervisortAppTypeOverloaded ? 1231 : 1237);
        result = prime * result + (int) (softphoneDefaultFlags ^ (softphoneDefaultFlags >>> 32));
        result = prime * result + ((supervisorAppTypeOverload == null) ? 0 : supervisorAppTypeOverload.hashCode());
        result = prime * result + Arrays.hashCode(userFlags);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SupervisorMiscConfig other = (SupervisorMiscConfig) obj;
        if (isPlusSupervisorsAllowed != other.isPlusSupervisorsAllowed)
            return false;
        if (isSupervisortAppTypeOverloaded != other.isSupervisortAppTypeOverloaded)
            return false;
        if (softphoneDefaultFlags != other.softphoneDefaultFlags)
            return false;
        // App type overloads are compared by reference, and null on both sides counts as equal.
        if (supervisorAppTypeOverload != other.supervisorAppTypeOverload)
            return false;
        if (!Arrays.equals(userFlags, other.userFlags))
            return false;
        return true;
    }
    
    @Override
    public String toString() {
        return "SupervisorMiscConfig [isSupervisortAppTypeOverloaded=" + isSupervisortAppTypeOverloaded + ", supervisorAppTypeOverload="
                + supervisorAppTypeOverload + ", isPlusSupervisorsAllowed=" + isPlusSupervisorsAllowed + ", softphoneDefaultFlags="
                + softphoneDefaultFlags + ", userFlags=" + Arrays.toString(userFlags) + "]";
    }
}
