package com.syratec.telecom.asterisk;

public class AsteriskMediaChannelImpl {
}
