package com.syratec.cc.datatype.common.formatter;

import java.io.Serializable;

public class SetFormatter<T> implements Serializable {
}
