package com.syratec.telecom.jsip.impl;

public class AuthData {
}
