package com.syratec.telecom;

public class CodecProfile implements java.io.Serializable {
}
