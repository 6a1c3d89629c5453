package com.syratec.telecom;

public class DialParams implements java.io.Serializable {
}
