/*
 * Device seen on a call: its address and its DeviceType.
 */
package com.syratec.cti.calabrio.data;

public interface Device {
    String getAddress();

    DeviceType getType();
}
