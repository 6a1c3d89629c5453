package com.syratec.telecom;

public class NetworkEvent implements java.io.Serializable {
}
