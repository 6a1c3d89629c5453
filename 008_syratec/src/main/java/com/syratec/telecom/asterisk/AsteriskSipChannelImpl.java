package com.syratec.telecom.asterisk;

public class AsteriskSipChannelImpl {
}
