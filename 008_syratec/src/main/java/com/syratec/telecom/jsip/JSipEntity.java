package com.syratec.telecom.jsip;

public interface JSipEntity {
}
