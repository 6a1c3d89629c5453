package com.syratec.telecom.ac.interfaces;

import com.syratec.telecom.ac.TdmBus;

/**
 * The H.110 bus of the host's boards (time slots and bridges between boards).
 */
public interface H110BusProvider extends TdmBus {
}
