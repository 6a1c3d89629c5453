/*
 * Mutable pair of addresses, created from InetAddress objects or from strings resolved by
 * InetAddress.getByName, whose validate method checks that both are of one address family and that
 * the start is not above the end.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * IP range (from address and to address inerval)
 */
@EqualsAndHashCode
public class IPRange implements Serializable {

    @Getter
    @Setter
    private InetAddress fromAddress;
    @Getter
    @Setter
    private InetAddress toAddress;

    public IPRange(InetAddress from, InetAddress to) {
        this.fromAddress = from;
        this.toAddress = to;
    }

    public IPRange(String from, String to) throws UnknownHostException {
        this.fromAddress = InetAddress.getByName(from);
        this.toAddress = InetAddress.getByName(to);
    }

    // validates the range
    public void validate() throws IllegalIPRangeException {
        byte[] first = fromAddress.getAddress();
        byte[] last = toAddress.getAddress();

        // An IPv4 and an IPv6 address give 4 and 16 bytes, so mixed families are rejected before
        // any bytes are compared.
        if (first.length != last.length) {
            throw new IllegalIPRangeException("Adresses with different formats", this);
        }

        for (int i = 0; i < first.length; i++) {
            // char casts order the octets as unsigned values
            char fc = (char) first[i];
            char lc = (char) last[i];
            if (fc < lc) {
                break; // Address is correct
            } else if (fc > lc){
                throw new IllegalIPRangeException("Invalid IP range: first address is larger than last address", this);
            }
        }
    }

    @Override
    public String toString() {
        return "[" + fromAddress + " - " + toAddress + "]";
    }

}
