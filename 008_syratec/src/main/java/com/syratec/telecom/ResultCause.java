package com.syratec.telecom;

public class ResultCause implements java.io.Serializable {
}
