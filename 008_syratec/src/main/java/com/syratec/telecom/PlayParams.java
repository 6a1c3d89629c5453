package com.syratec.telecom;

public class PlayParams implements java.io.Serializable {
}
