package com.syratec.cti.verint.ris;

public enum SpecialAttributes {
}
