package com.syratec.cti.verint.ris;

public interface Attribute {
}
