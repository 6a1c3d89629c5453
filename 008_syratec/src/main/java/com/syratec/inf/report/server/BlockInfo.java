/*
 * Pairs a long file position with an int length as public, reassignable fields; toString prints
 * both, e.g. "Filepos=100, length=20".
 */
package com.syratec.inf.report.server;

class BlockInfo {

    public long filepos;
    public int length;

    public BlockInfo(long filepos, int length) {
        this.filepos = filepos;
        this.length = length;
    }

    @Override
    public String toString() {
        return "Filepos=" + filepos + ", length=" + length;
    }
}
