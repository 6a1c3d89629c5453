package com.syratec.cti.verint.ris;

public class AsyncSessionManagement implements SessionManagement {
}
