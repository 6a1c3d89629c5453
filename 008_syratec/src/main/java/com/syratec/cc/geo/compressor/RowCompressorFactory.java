/*
 * Creates a row compressor for a prefix and attribute column pair.
 */
package com.syratec.cc.geo.compressor;

public interface RowCompressorFactory {
    RowCompressor create(String prefixColumn, String attrColumn);
}
