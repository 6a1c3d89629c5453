package com.syratec.telecom.sdp;

public interface SdpConnection {
}
