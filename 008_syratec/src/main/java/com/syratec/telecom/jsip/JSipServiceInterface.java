package com.syratec.telecom.jsip;

public interface JSipServiceInterface {
}
