package com.syratec.telecom.jsip;

public class JSipNotificationData {
}
