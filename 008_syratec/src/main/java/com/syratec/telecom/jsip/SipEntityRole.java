package com.syratec.telecom.jsip;

public enum SipEntityRole {
}
