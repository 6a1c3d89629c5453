package com.syratec.telecom;

public class DialEvent implements java.io.Serializable {
}
