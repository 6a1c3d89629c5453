package com.syratec.cti.verint.ris;

public class SessionManagementDispatcher implements SessionManagement {
}
