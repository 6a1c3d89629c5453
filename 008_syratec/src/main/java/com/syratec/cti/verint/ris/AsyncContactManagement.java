package com.syratec.cti.verint.ris;

public class AsyncContactManagement implements ContactManagement {
}
