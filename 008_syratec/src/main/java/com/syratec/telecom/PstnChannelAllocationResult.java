package com.syratec.telecom;

public class PstnChannelAllocationResult {
}
