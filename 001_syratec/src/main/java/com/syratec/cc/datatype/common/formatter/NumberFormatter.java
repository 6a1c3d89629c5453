package com.syratec.cc.datatype.common.formatter;

import java.io.Serializable;

public class NumberFormatter implements Serializable {
}
