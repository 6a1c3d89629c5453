package com.syratec.inf.dc;

/**
 * Exception is notifying the invoker that the async. queue in DataController
 * is full. This exception is specially needed, so the invoker should has
 * a declare_required technical exception, when the base RMI frameworks usually
 * is not capable of doing that.
 * 
 * @see DataControllerService#notifyAsyncAboutDataModification
 * @see DCNotifier#notifyAsyncAboutDataModification
 * 
 */

public final class QueueFullException extends Exception {

    /**
     * The constructor is package-private, so only classes in this package can throw it.
     */
    QueueFullException(String message) {
        super(message);
    }
}
