/*
 * Keeps a thread-safe pool of serializable objects in three groups: a queue of free objects, a set
 * of busy ones, and a set of objects removed while still handed out. Callers can take any free
 * object through allocate. They can also claim a slot with reserve and later take the object
 * through allocateReserved, or wait for one specific object through get. release and
 * releaseReserved return objects and wake waiters. One ReentrantLock guards the collections and
 * counters, and the reservation counters plus a fixed or floating limit hold part of the free
 * objects back from plain allocate calls.
 */
package com.syratec.inf.maintenance.pool;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectStoragedQueuedImpl<TValue extends Serializable>
        implements
            ObjectStorage<TValue>,
            Serializable {
    private static final Logger log = LoggerFactory
            .getLogger(ObjectStoragedQueuedImpl.class);
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so after default deserialization lock and cond are null until updateLocks
     * rebuilds them.
     */
    private transient Lock lock = new ReentrantLock();
    private transient Condition cond = lock.newCondition();
    /**
     * Free objects in hand-out order; allocate and allocateReserved always take from the head.
     */
    private final LinkedList<TValue> available = Lists.newLinkedList();
    private final Collection<TValue> busy = Sets.newHashSet();
    /**
     * Objects removed while busy: releasing one drops it for good, and adding one again puts it
     * straight back into busy.
     */
    private final Collection<TValue> unregistered = Sets.newHashSet();
    /**
     * Kept equal to available.size() plus busy.size(); unregistered objects are not counted.
     */
    private int registeredNum = 0;
    /**
     * reserved counts slots claimed by reserve and not yet given back by unreserve; reservedBusy
     * counts how many of those are currently held through allocateReserved.
     */
    private int reserved = 0;
    private int reservedBusy = 0;
    /**
     * Number of free objects that must stay beyond outstanding reservations; when flimit is set,
     * this value is recomputed from it on every registration change.
     */
    private int limit = 0;
    private Float flimit = null;
    /**
     * True appends returned objects at the tail so objects rotate; false pushes them to the head
     * so the most recently returned one is handed out next.
     */
    private boolean isRoundRobin = true;

    /**
     * Recreates the transient lock and its condition, which default deserialization leaves null;
     * every waiter in get must share this one condition.
     */
    void updateLocks() {
        lock = new ReentrantLock();
        cond = lock.newCondition();
    }

    private void updateLimit() {
        if (flimit != null) {
            // The cast truncates toward zero: 7 registered objects with flimit 0.5 give limit 3.
            limit = (int) (registeredNum * flimit);
            log.info("new limit=" + limit);
        }
    }

    // must be locked befor
    private boolean addToAvailable(TValue value) {
        // Rejects duplicates so an object never sits twice in the queue; the contains scan is
        // linear in the queue length.
        if (available.contains(value)) {
            return false;
        }
        if (isRoundRobin) {
            available.addLast(value);
        } else {
            available.addFirst(value);
        }
        return true;
    }

    private String desc() {
        return String
                .format(" available=%d; busy=%d; reserved=%d; reservedBusy=%d; limit=%s(%s)",
                        available.size(), busy.size(), reserved, reservedBusy,
                        limit, flimit);
    }

    @Override
    public boolean add(TValue value) {
        log.info("add" + desc());
        lock.lock();
        try {
            // An object removed while busy is re-registered as busy, not queued, because its
            // holder has not returned it yet; its release will queue it later.
            if (unregistered.remove(value)) {
                busy.add(value);
                registeredNum++;
                updateLimit();
                return true;
            }
            // A busy object is still registered, so adding it again changes nothing.
            if (busy.contains(value)) {
                log.info("Already contains (busy) " + value);
                return false;
            }
            if (!addToAvailable(value)) {
                log.info("Already contains " + value);
                return false;
            }
            registeredNum++;
            updateLimit();
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        return registeredNum;
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    // must be locked before
    private int notAllocatedReservedSize() {
        // Reservations not yet turned into an allocation, i.e. free objects held back for reserve
        // callers.
        int result = reserved - reservedBusy;
        if (result < 0) {
            log.warn("too many reserved busy! ({} > {})"
                            + "please report." + "", reservedBusy,
                    reserved);
            result = 0;
        }
        return result;
    }

    // must be locked before
    private boolean isAvailable(int limit) {
        // Free objects minus held-back reservations must exceed the limit: 5 available, 2
        // reserved, 0 reservedBusy and limit 2 give 3 > 2, so true.
        return available.size() - notAllocatedReservedSize() > limit;
    }

    @Override
    public ObjectAllocResult<TValue> allocateReserved() {
        log.info("allocateReserved " + desc());
        lock.lock();
        try {
            if (isEmpty()) {
                log.info("empty. " + desc());
                return ObjectAllocResult.empty();
            }
            // Refuses when no reservation is outstanding or the queue holds no more than limit
            // objects; reservations are not subtracted here because this call consumes one of
            // them.
            if (reserved == 0 || available.size() <= limit) {
                log.info("allocateReserved busy. " + desc());
                return ObjectAllocResult.busy();
            }

            // Only logged; the allocation still proceeds.
            if (reservedBusy >= reserved) {
                log.warn("allocateReserved reservedBusy >= reserved" + desc());
            }
            TValue result = available.removeFirst();
            log.info("allocating " + result);
            busy.add(result);
            reservedBusy++;
            return new ObjectAllocResult<TValue>(result);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public ReserveResult get(TValue value, int timeout) {
        log.info("get " + value + desc());
        lock.lock();
        try {
            // awaitNanos returns the time left, so all waits together last at most timeout
            // milliseconds; a timeout of 0 checks once and returns BUSY if the object is held.
            long nanosToWait = TimeUnit.MILLISECONDS.toNanos(timeout);
            do {
                if (available.remove(value)) {
                    busy.add(value);
                    return ReserveResult.OK;
                }
                log.info("not availabe: {}", value);
                // Neither free nor busy means unknown or removed, so waiting cannot help.
                if (!busy.contains(value)) {
                    return ReserveResult.EMPTY;
                }

                // Releases the lock while waiting; releaseBase signals after every return, so each
                // wake-up re-checks this value.
                nanosToWait = cond.awaitNanos(nanosToWait);
            } while (nanosToWait > 0);

            return ReserveResult.BUSY;
        } catch (InterruptedException e) {
            // Restores the interrupt flag and reports BUSY instead of throwing.
            Thread.currentThread().interrupt();
            return ReserveResult.BUSY;
        } finally {
            lock.unlock();
        }
    }

    // @return true if the value had been unregistered while busy
    private boolean releaseBase(TValue value, boolean reserved) {
        // The parameter reserved shadows the field; true means the object came through
        // allocateReserved, so reservedBusy is decremented along with the return.
        lock.lock();
        try {
            if (busy.remove(value)) {
                addToAvailable(value);
                if (reserved) {
                    reservedBusy--;
                }
                // signalAll rather than signal, since each waiter in get wants one particular
                // object and only some of them may match.
                cond.signalAll();
                return false;
            } else {
                // An unregistered object is dropped for good rather than queued; an object in
                // neither set leaves the state unchanged and gives false.
                boolean rt = unregistered.remove(value);
                if (rt && reserved) {
                    reservedBusy--;
                }
                return rt;
            }

        } finally {
            lock.unlock();
        }
    }

    @Override
    public void unreserve() {
        log.info("unreserve " + desc());
        lock.lock();
        try {
            // Only reserved drops; a matching reservedBusy count is settled by releaseReserved.
            if (reserved > 0) {
                reserved--;
            } else {
                log.warn("unreserve: reserved < 0");
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public RemoveResult remove(TValue value) {
        log.info("remove " + value + desc());
        lock.lock();
        try {
            if (available.remove(value)) {
                registeredNum--;
                updateLimit();
                return RemoveResult.OK;
            } else if (busy.remove(value)) {
                registeredNum--;
                updateLimit();
                log.info("move {} to unregistered", value);
                // Kept so that release drops the object instead of queueing it, and so that add
                // can restore it as busy.
                unregistered.add(value);
                return RemoveResult.OK_BUSY;
            } else {
                return RemoveResult.NOT_REGISTERED;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public ReserveResult reserve() {
        log.info("reserve" + desc());
        lock.lock();
        try {
            if (isEmpty()) {
                return ReserveResult.EMPTY;
            }
            // With flimit 1.0, or a fixed limit equal to the count, every object is held back, so
            // the reservation is refused as RESERVED.
            if (limit == registeredNum) {
                return ReserveResult.RESERVED;
            }

            if (!isAvailable(limit)) {
                // LIMITED means the limit blocked the request; with limit 0 there is simply no
                // unreserved free object.
                return (limit != 0) ? ReserveResult.LIMITED : ReserveResult.BUSY;
            }
            // Only counts the claim; the object itself is taken later by allocateReserved.
            this.reserved++;
            return ReserveResult.OK;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public ObjectAllocResult<TValue> allocate() {
        log.info("allocate" + desc());
        lock.lock();
        try {
            if (isEmpty()) {
                return ObjectAllocResult.empty();
            }
            // Limit 0 here: plain allocation may use any free object not held back by a
            // reservation, so 2 available with 2 outstanding reservations give 0 > 0 and return
            // busy.
            if (!isAvailable(0)) {
                return ObjectAllocResult.busy();
            } else {
                TValue result = available.removeFirst();
                busy.add(result);
                return new ObjectAllocResult<TValue>(result);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setRoundRobin(boolean rr) {
        lock.lock();
        try {
            isRoundRobin = rr;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int availableSize() {
        lock.lock();
        try {
            return available.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int inUseSize() {
        lock.lock();
        try {
            // Busy objects plus reservations not yet allocated, so a reserved slot counts as in
            // use before its object is taken.
            return busy.size() + reserved - reservedBusy;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int unregisteredSize() {
        lock.lock();
        try {
            return unregistered.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void visit(StorageVisitor<TValue> visitor) {
        lock.lock();
        try {
            for (TValue value : available) {
                visitor.visitAvailable(value);
            }
            for (TValue value : busy) {
                visitor.visitBusy(value);
            }
            for (TValue value : unregistered) {
                visitor.visitUnregistered(value);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public void setFloatingLimit(float percents) {
        // percents is a fraction, so 0.25 keeps a quarter of the registered objects back.
        if (percents < 0 || percents > 1) {
            throw new IllegalArgumentException("not in [0,1] : " + percents);
        }
        flimit = percents;
        updateLimit();
    }

    @Override
    public void setLimit(int limit) {
        this.limit = limit;
        // Clearing flimit stops updateLimit from overwriting this fixed value on later add or
        // remove.
        this.flimit = null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("\ntotal: ").append(size()).append("; reserved: ")
                .append(reserved).append("\n");
        // Lists every object with a group tag: AV for free, B for busy, UNREG for unregistered.
        visit(new StorageVisitor<TValue>() {
            @Override
            public void visitAvailable(TValue value) {
                sb.append(value).append(" - AV\n");
            }

            @Override
            public void visitBusy(TValue value) {
                sb.append(value).append(" - B\n");
            }

            @Override
            public void visitUnregistered(TValue value) {
                sb.append(value).append(" - UNREG\n");
            }
        });
        return sb.toString();
    }

    @Override
    public boolean release(TValue value) {
        log.info("release " + value + desc());
        // Leaves reservedBusy untouched; objects from allocateReserved go back through
        // releaseReserved instead.
        return releaseBase(value, false);
    }

    @Override
    public boolean releaseReserved(TValue value) {
        log.info("releaseReserved " + value + desc());
        return releaseBase(value, true);
    }

    public void clear() {
        lock.lock();
        try {
            registeredNum = 0;
            reserved = 0;
            reservedBusy = 0;
            available.clear();
            busy.clear();
            unregistered.clear();
            // With a floating limit this resets limit to 0; a fixed limit is kept.
            updateLimit();
        } finally {
            lock.unlock();
        }
    }

}
