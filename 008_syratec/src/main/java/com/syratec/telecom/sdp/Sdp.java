package com.syratec.telecom.sdp;

public interface Sdp {
}
