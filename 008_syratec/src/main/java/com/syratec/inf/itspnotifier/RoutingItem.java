/*
 * Immutable routing entry of two numbers, a group and two SIP strings, with null-safe equals and
 * hashCode over all five fields. ItspEndpoint relies on this value equality to find new or changed
 * items by set difference, so a change in any single field makes an item count as new.
 */
package com.syratec.inf.itspnotifier;

import com.syratec.util.FieldAppender;

final class RoutingItem {
    private final String number1;
    private final String number2;
    private final long group;

    private final String sip1;
    private final String sip2;

    RoutingItem(String number1, String number2, long group, String sip1, String sip2) {
        this.number1 = number1;
        this.number2 = number2;
        this.group = group;
        this.sip1 = sip1;
        this.sip2 = sip2;
    }

    public String getNumber1() {
        return number1;
    }

    public String getNumber2() {
        return number2;
    }

    public String getSip1() {
        return sip1;
    }

    public String getSip2() {
        return sip2;
    }

    public long getGroup() {
        return group;
    }

    @Override
    public String toString() {
        return FieldAppender.objectToString(this);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The long group is folded to an int by XOR of its upper and lower 32 bits; group 5 gives
        // 5. Each null field adds 0 before the next multiply by 31.
        result = prime * result + (int) (group ^ (group >>> 32));
        result = prime * result + ((number1 == null) ? 0 : number1.hashCode());
        result = prime * result + ((number2 == null) ? 0 : number2.hashCode());
        result = prime * result + ((sip1 == null) ? 0 : sip1.hashCode());
        result = prime * result + ((sip2 == null) ? 0 : sip2.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match; below, a null field equals only null, and all five fields must match,
        // the same set hashCode uses.
        if (getClass() != obj.getClass())
            return false;
        RoutingItem other = (RoutingItem) obj;
        if (group != other.group)
            return false;
        if (number1 == null) {
            if (other.number1 != null)
                return false;
        } else if (!number1.equals(other.number1))
            return false;
        if (number2 == null) {
            if (other.number2 != null)
                return false;
        } else if (!number2.equals(other.number2))
            return false;
        if (sip1 == null) {
            if (other.sip1 != null)
                return false;
        } else if (!sip1.equals(other.sip1))
            return false;
        if (sip2 == null) {
            if (other.sip2 != null)
                return false;
        } else if (!sip2.equals(other.sip2))
            return false;
        return true;
    }
}
