package com.syratec.telecom;

public enum ToneType {
}
