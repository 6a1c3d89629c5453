package com.syratec.telecom.sdp.impl;

public class SdpFactoryImpl implements com.syratec.telecom.sdp.SdpFactory {
}
