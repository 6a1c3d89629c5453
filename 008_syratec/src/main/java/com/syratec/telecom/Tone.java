package com.syratec.telecom;

public class Tone implements java.io.Serializable {
}
