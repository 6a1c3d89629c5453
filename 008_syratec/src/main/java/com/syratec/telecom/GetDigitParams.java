package com.syratec.telecom;

public class GetDigitParams implements java.io.Serializable {
}
