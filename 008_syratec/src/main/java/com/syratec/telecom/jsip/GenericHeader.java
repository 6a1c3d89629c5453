package com.syratec.telecom.jsip;

public class GenericHeader {
}
