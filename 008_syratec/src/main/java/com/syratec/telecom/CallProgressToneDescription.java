package com.syratec.telecom;

public class CallProgressToneDescription {
}
