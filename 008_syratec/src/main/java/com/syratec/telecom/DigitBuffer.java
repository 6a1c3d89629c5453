package com.syratec.telecom;

public class DigitBuffer {
}
