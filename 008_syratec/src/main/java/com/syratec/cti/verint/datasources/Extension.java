package com.syratec.cti.verint.datasources;

public class Extension implements java.io.Serializable {
}
