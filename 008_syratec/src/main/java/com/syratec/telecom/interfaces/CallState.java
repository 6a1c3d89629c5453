package com.syratec.telecom.interfaces;

public enum CallState {
}
