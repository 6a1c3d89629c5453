package com.syratec.inf.station;

import com.syratec.inf.SecureValue;
import com.syratec.telecom.CodecProfile;

import java.io.Serializable;

/**
 * What a softphone needs to register as a station: the station's password, its codec profile and
 * the softphone type.
 */
public class StationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public final SecureValue password;
    public final CodecProfile codecProfile;
    public final int softphoneType;

    /**
     * All fields are final. For serialization to succeed, SecureValue and CodecProfile must be
     * serializable as well.
     */
    public StationInfo(SecureValue password, CodecProfile codecProfile, int softphoneType) {
        this.password = password;
        this.codecProfile = codecProfile;
        this.softphoneType = softphoneType;
    }

    @Override
    public String toString() {
        return "StationInfo[password=" + password + ", codecProfile=" + codecProfile + ", softphoneType=" + softphoneType + "]";
    }
}
