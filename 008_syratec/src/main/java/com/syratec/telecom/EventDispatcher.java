package com.syratec.telecom;

public class EventDispatcher {
}
