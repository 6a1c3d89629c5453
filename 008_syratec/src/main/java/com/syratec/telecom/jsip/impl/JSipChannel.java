package com.syratec.telecom.jsip.impl;

public class JSipChannel {
}
