package com.syratec.telecom;

public class CallData implements java.io.Serializable {
}
