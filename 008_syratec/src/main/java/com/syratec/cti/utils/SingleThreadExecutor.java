package com.syratec.cti.utils;

public class SingleThreadExecutor extends com.syratec.telecom.EventDispatcher {
}
