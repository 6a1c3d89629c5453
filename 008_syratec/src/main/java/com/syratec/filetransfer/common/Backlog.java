/*
 * Contract for a holding area of file export queue entries: add or replace by id, peek while
 * skipping blacklisted destinations, remove, and close.
 */
package com.syratec.filetransfer.common;

import com.syratec.cc.interfaces.FileExportQueueValue;

import java.util.Collection;

public interface Backlog {
    boolean add(FileExportQueueValue value);

    boolean canAdd();

    void close();

    boolean isEmpty();

    FileExportQueueValue peek(Collection<Long> blackList);

    boolean remove(FileExportQueueValue value);

    long size();
}
