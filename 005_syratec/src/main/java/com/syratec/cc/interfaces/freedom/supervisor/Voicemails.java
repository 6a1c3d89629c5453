/*
 * Serializable pair of a voicemail list and a separate total. The total is passed in on its own
 * and never checked against the list size, so it may count more entries than the list holds.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

import com.syratec.cc.interfaces.VoicemailValue;

import java.io.Serializable;
import java.util.List;

public class Voicemails implements Serializable {

    private final List<VoicemailValue> vmList;
    private final int total;

    public Voicemails(List<VoicemailValue> vmList, int total) {
        // The list reference is stored as given, so later changes the caller makes to it show
        // through getVmList.
        this.vmList = vmList;
        this.total = total;
    }

    public List<VoicemailValue> getVmList() {
        return vmList;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "Voicemails{" +
                "vmList=" + vmList +
                ", total=" + total +
                '}';
    }
}
