package com.syratec.telecom.jsip;

public class JSipRegistrationData {
}
