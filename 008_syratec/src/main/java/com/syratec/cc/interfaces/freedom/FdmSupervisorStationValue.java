/*
 * Holds immutable supervisor station data: its id, the id, name and serial of its group, a MAC
 * address, and softphone and enabled flags. All fields are final and set once in the constructor.
 * Lombok supplies only toString, so equality stays object identity.
 */
package com.syratec.cc.interfaces.freedom;

import com.syratec.inf.interfaces.IdObject;

import java.io.Serializable;

import lombok.ToString;

@ToString
public class FdmSupervisorStationValue implements IdObject<Long>, Serializable {
    private final long id;
    private final long groupId;
    private final String groupName;
    private final String groupSerial;
    private final String macAddress;
    private final boolean softphoneAllowed;
    private final boolean enabled;

    /**
     * The primitive id is boxed on return to satisfy IdObject<Long>.
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Arguments are stored as given with no checks, so the String fields may be null.
     */
    public FdmSupervisorStationValue(long id, long groupId, String groupName, String groupSerial, String macAddress, boolean softphoneAllowed, boolean enabled) {
        this.id = id;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupSerial = groupSerial;
        this.macAddress = macAddress;
        this.softphoneAllowed = softphoneAllowed;
        this.enabled = enabled;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupSerial() {
        return groupSerial;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public boolean isSoftphoneAllowed() {
        return softphoneAllowed;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
