/*
 * Immutable Lombok value holding the parameters of an AI transfer.
 */
package com.syratec.cc.interfaces;

import lombok.Value;

@Value
public class AiTransferParams {
    String provider;
    String moduleName;
    String projectName;
    int maxDuration;
    String dataToTransmit;
}
