package com.syratec.telecom.jsip.impl;

public class JSipEntityImpl implements com.syratec.telecom.jsip.JSipEntity {
}
