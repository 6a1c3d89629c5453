package com.syratec.telecom.asterisk;

public class AsteriskPstnChannelImpl {
}
