package com.syratec.telecom;

public enum RtpCodec {
}
