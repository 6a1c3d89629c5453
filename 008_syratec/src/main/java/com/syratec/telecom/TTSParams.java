package com.syratec.telecom;

public class TTSParams implements java.io.Serializable {
}
