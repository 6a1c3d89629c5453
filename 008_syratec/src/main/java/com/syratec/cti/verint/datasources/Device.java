package com.syratec.cti.verint.datasources;

public class Device implements java.io.Serializable {
}
