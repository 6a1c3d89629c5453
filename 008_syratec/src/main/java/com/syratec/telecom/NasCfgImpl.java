package com.syratec.telecom;

public class NasCfgImpl {
}
