/*
 * Holds a domain's L360 account and its two screen-pop flags in final fields that are set once by
 * the constructor and read through getters. Equality and hash code use all four fields, and the
 * password is compared by its bytes rather than by reference.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * The L360 account of a domain (user name and encrypted password) and whether its record is
 * assigned to the agent on screen pop, and again on each later screen pop.
 */
public class L360Settings implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String userName;
    /**
     * Compared and hashed by content in equals and hashCode; toString leaves it out.
     */
    private final byte[] password;
    private final boolean assignOnScreenPop;
    private final boolean reassignOnScreenPop;

    public L360Settings(String userName, byte[] password, boolean assignOnScreenPop, boolean reassignOnScreenPop) {
        this.userName = userName;
        this.password = password;
        this.assignOnScreenPop = assignOnScreenPop;
        this.reassignOnScreenPop = reassignOnScreenPop;
    }

    public String getUserName() {
        return userName;
    }

    public byte[] getPassword() {
        return password;
    }

    public boolean getAssignOnScreenPop() {
        return assignOnScreenPop;
    }

    public boolean getReassignOnScreenPop() {
        return reassignOnScreenPop;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof L360Settings)) {
            return false;
        }
        L360Settings other = (L360Settings) o;
        // Arrays.equals is true for two null passwords and for separate arrays holding the same
        // bytes, e.g. {1,2} and another {1,2}, where == would be false.
        return assignOnScreenPop == other.assignOnScreenPop && reassignOnScreenPop == other.reassignOnScreenPop
                && Objects.equals(userName, other.userName) && Arrays.equals(password, other.password);
    }

    @Override
    public int hashCode() {
        // The array's content hash is passed in, not the array, so passwords that equals treats as
        // the same also give the same hash.
        return Objects.hash(userName, Arrays.hashCode(password), assignOnScreenPop, reassignOnScreenPop);
    }

    @Override
    public String toString() {
        return "L360Settings[userName=" + userName + ", assignOnScreenPop=" + assignOnScreenPop
                + ", reassignOnScreenPop=" + reassignOnScreenPop + "]";
    }
}
