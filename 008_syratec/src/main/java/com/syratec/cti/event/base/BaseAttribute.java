package com.syratec.cti.event.base;

public class BaseAttribute {
}
