package com.syratec.cti.verint.datasources;

public class MemberGroup implements java.io.Serializable {
}
