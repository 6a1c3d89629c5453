package com.syratec.cti.verint.ris.impl;

public class VerintProvider {
}
