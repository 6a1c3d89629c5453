package com.syratec.cc.datatype.common.formatter;

import java.io.Serializable;

public class PhoneFormatter implements Serializable {
}
