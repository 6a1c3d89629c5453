/*
 * Keeps backlog entries in a fixed-size array whose null slots are free; no method grows it, so
 * capacity equals the constructor argument. Every operation is a linear scan, and entries are
 * matched by their id.
 */
package com.syratec.filetransfer.common;

import com.syratec.cc.interfaces.FileExportQueueValue;

import java.util.Collection;

public class BacklogArray implements Backlog {
    FileExportQueueValue[] entries = null;

    public BacklogArray(int initSize) {
        entries = new FileExportQueueValue[initSize];
    }

    @Override
    public boolean add(FileExportQueueValue value) {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null && entries[i].getId() == value.getId()) {
                entries[i] = value;
                return false;
            }
        }

        for (int i = 0; i < entries.length; i++) {
            if (entries[i] == null) {
                entries[i] = value;
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean canAdd() {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] == null) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null) {
                return false;
            }
        }

        return true;
    }

    @Override
    public FileExportQueueValue peek(Collection<Long> blackList) {
        // Returns the first entry in slot order whose destination id is not in the blacklist,
        // without removing it; null when none qualify, including when the array is empty.
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null && !blackList.contains(entries[i].getFtpDestinationId())) {
                return entries[i];
            }
        }

        return null;
    }

    @Override
    public boolean remove(FileExportQueueValue value) {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null && entries[i].getId() == value.getId()) {
                entries[i] = null;
                return true;
            }
        }

        return false;
    }

    @Override
    public long size() {
        long result = 0;

        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null) {
                result++;
            }
        }

        return result;
    }
}
