package com.syratec.telecom;

public class IncomingNotificationResult implements java.io.Serializable {
}
