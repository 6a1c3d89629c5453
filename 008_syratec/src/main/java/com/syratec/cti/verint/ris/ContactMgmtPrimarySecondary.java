package com.syratec.cti.verint.ris;

public class ContactMgmtPrimarySecondary implements ContactManagement {
}
