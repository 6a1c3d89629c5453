/*
 * Holds a user profile's boolean flags and an optional SCC configuration on top of the inherited
 * id and name. The copy constructor shares the flags array but builds a new config object, and
 * equals/hashCode combine the base fields with element-wise flag comparison.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.SccUserConfigValue;

import java.util.Arrays;

/**
 * Stores user flags to be defined the same as for UserValue.
 * @see UserValue
 */
public class UserProfileValue extends UserProfileKeyValue {

	private boolean[] flags;

	private SccUserConfigValue sccConfig;

	public UserProfileValue() {
	    // sccConfig is left null here; only flags get defaults.
	    this.flags = UserAttributes.getDefaultUserFlags();
	}

    public UserProfileValue(Long id, String name, boolean[] flags) {
	    super(id, name);
        this.flags = flags;
    }

    public UserProfileValue(UserProfileValue otherValue) {
        super(otherValue);
        // Only the array reference is copied, so changing an element through either object changes
        // both.
        this.flags = otherValue.flags;
        // Builds a new SccUserConfigValue instead of sharing the reference; a null config stays
        // null.
        this.sccConfig = otherValue.sccConfig != null ? new SccUserConfigValue(otherValue.sccConfig) : null;
    }

	public boolean[] getFlags() {
		return flags;
	}

    public final void setFlags(boolean[] flags) {
		this.flags = flags;
	}

    public SccUserConfigValue getSccConfig() {
        return sccConfig;
    }

    public void setSccConfig(SccUserConfigValue sccConfig) {
        this.sccConfig = sccConfig;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Arrays.hashCode hashes by element content, matching the Arrays.equals check in equals.
        result = prime * result + Arrays.hashCode(flags);
        result = prime * result
                + ((sccConfig == null) ? 0 : sccConfig.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Base fields are compared first; the instanceof check below then guards the cast.
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof UserProfileValue))
            return false;
        UserProfileValue other = (UserProfileValue) obj;
        // Two null flag arrays compare equal here, while one null and one non-null array do not.
        if (!Arrays.equals(flags, other.flags))
            return false;
        if (sccConfig == null) {
            if (other.sccConfig != null)
                return false;
        } else if (!sccConfig.equals(other.sccConfig))
            return false;
        return true;
    }

}
