package com.syratec.cti.verint.datasources;

public class ApiKey implements java.io.Serializable {
}
