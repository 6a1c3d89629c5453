package com.syratec.telecom;

public class MediaParams implements java.io.Serializable {
}
