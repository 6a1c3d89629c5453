/*
 * Immutable position made of a file name and an offset within it, usable as a map key and
 * sortable; equality, hashing and ordering all use both fields.
 */
package com.syratec.inf;

import java.io.Serializable;

public final class ReplicationPos implements Comparable<ReplicationPos>, Serializable {

	private static final long serialVersionUID = 2948000057977435147L;

	private static final String RCSID = "$Id$";

    public final String file;

    public final long pos;

    /**
     * Rejects a null file with NullPointerException, so compareTo can call file.compareTo without
     * a null check.
     */
    public ReplicationPos(String file, long pos) {
        if (file == null) {
            throw new NullPointerException("file");
        }
        this.file = file;
        this.pos = pos;
    }

    public String getFile() {
        return file;
    }

    public long getPos() {
        return pos;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(96);
        sb.append("POS[");
        sb.append(file);
        sb.append(',');
        sb.append(pos);
        sb.append(']');
        return sb.toString();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof ReplicationPos) {
            final ReplicationPos that = (ReplicationPos) object;
            return pos == that.pos && (file == that.file || (file != null && file.equals(that.file)));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Folds the 64-bit pos into an int by XOR of its high and low halves before the file hash
        // is mixed in.
        result = 31 * result + (int) (pos ^ (pos >>> 32));
        result = 31 * result + (file == null ? 0 : file.hashCode());
        return result;
    }

    @Override
    public int compareTo(ReplicationPos that) {
        // Orders by file name as strings first, then by pos; for example ("a",9) sorts before
        // ("b",1), and ("a",5) sorts before ("a",7).
        int fileDiff = file.compareTo(that.file);
        if (fileDiff != 0) {
            return fileDiff;
        }
        if (pos < that.pos) {
            return -1;
        } else if (pos > that.pos) {
            return 1;
        } else {
            return 0;
        }
    }

    public boolean isValid() {
        return file != null;
    }
}
