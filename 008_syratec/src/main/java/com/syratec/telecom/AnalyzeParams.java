package com.syratec.telecom;

public class AnalyzeParams implements java.io.Serializable {
}
