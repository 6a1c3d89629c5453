/*
 * Any value that can give the name of a row column.
 */
package com.syratec.cc.geo.data;

public interface Column {
	String column();
}
