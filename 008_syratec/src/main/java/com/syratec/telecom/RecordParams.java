package com.syratec.telecom;

public class RecordParams implements java.io.Serializable {
}
