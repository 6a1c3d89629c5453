package com.syratec.telecom;

public class NamedEventDispatcher {
}
