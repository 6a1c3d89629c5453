package com.syratec.telecom.jsip;

public class JSipUtils {
}
