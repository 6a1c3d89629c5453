package com.syratec.cti.verint.ris;

public enum SessionEvent {
}
