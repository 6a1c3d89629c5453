package com.syratec.cc.interfaces.freedom;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.FlagsUtil;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A user of the domain as freedom (web) agents see it, e.g. for transfers and conferences.
 */
@Getter
@ToString
@EqualsAndHashCode
public class FdmUserValue implements NamedIdObject<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String name;
    private final String firstName;
    private final String lastName;
    private final String fullName;
    private final String email;
    private final String extension;
    /**
     * As an array, flags is compared by content in the Lombok equals and hashCode, while its
     * getter returns the array itself.
     */
    private final long[] flags;
    /** Id of the user's time zone, resolved by the server against the domain's zone. */
    @Setter
    private String timeZoneID;

    /**
     * user must not be null; every field except timeZoneID is taken from it.
     */
    public FdmUserValue(UserValue user) {
        this.id = user.getId();
        this.name = user.getName();
        this.firstName = user.getFirstName();
        this.lastName = user.getLastName();
        this.fullName = user.getFullName();
        this.email = user.getEMail();
        this.extension = user.getExtension();
        this.flags = FlagsUtil.castFlags(user.getFlags());
    }
}
