package com.syratec.telecom;

public class DetectionSummary implements java.io.Serializable {
}
