package com.syratec.telecom;

public class SBCInfo implements java.io.Serializable {
}
