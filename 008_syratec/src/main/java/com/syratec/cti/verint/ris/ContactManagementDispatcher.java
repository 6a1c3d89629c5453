package com.syratec.cti.verint.ris;

public class ContactManagementDispatcher implements ContactManagement {
}
