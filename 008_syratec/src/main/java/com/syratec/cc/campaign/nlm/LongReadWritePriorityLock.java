/*
 * Builds two priority read-write locks and exposes plain locks that use only the second level. Its
 * long locks combine the matching first-level and second-level locks into one Lock. A long write
 * lock therefore also holds the second-level write lock and excludes plain readers and writers.
 * Plain locks never touch the first level, so they only contend at the second level.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.concurrent.locks.ReentrantReadWritePriorityLock;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Read-write priority lock with two levels: plain locks use the second level only,
 * long locks (readLongLock, writeLongLock) take both levels.
 */
public class LongReadWritePriorityLock {

    private final ReentrantReadWritePriorityLock firstLock;
    private final ReentrantReadWritePriorityLock secondLock;
    private final Lock readLongLock;
    private final Lock writeLongLock;

    public LongReadWritePriorityLock(int firstPriority, int secondPriority) {
        // Defaults to non-fair underlying locks.
        this(firstPriority, secondPriority, false);
    }

    public LongReadWritePriorityLock(int firstPriority, int secondPriority, boolean fair) {
        firstLock = new ReentrantReadWritePriorityLock(firstPriority, new ReentrantReadWriteLock(fair), "NLM-FL");
        secondLock = new ReentrantReadWritePriorityLock(secondPriority, new ReentrantReadWriteLock(fair), "NLM-SL");

        // Long read pairs both read locks, while the long write lock below pairs both write locks.
        readLongLock = new TwoLevelLock(firstLock.readLock(), secondLock.readLock());
        writeLongLock = new TwoLevelLock(firstLock.writeLock(), secondLock.writeLock());
    }

    /**
     * @see java.util.concurrent.locks.ReadWriteLock#readLock()
     */
    public Lock readLock() {
        return secondLock.readLock();
    }

    /**
     * @see java.util.concurrent.locks.ReadWriteLock#writeLock()
     */
    public Lock writeLock() {
        return secondLock.writeLock();
    }

    public Lock longReadLock() {
        return readLongLock;
    }

    public Lock longWriteLock() {
        return writeLongLock;
    }





    @Override
    public String toString() {
        // The label differs from the class name but names both levels it prints.
        return "TwoLevelReadWritePriorityLock {" +
                "firstLock: {" + firstLock +
                "}, secondLock: {" + secondLock +
                "}}";
    }
}
