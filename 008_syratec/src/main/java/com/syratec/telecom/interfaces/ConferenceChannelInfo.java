package com.syratec.telecom.interfaces;

public class ConferenceChannelInfo implements java.io.Serializable {
}
