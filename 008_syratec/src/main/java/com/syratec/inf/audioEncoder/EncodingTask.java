/*
 * Base for queued encoding jobs. Subclasses name the input and output files and may add tags or
 * react to completion. This class carries the priority, a submission order and a callback, and
 * tasks sort by priority, then by order.
 */
package com.syratec.inf.audioEncoder;

import com.syratec.util.ObjectPlus;

import java.io.File;
import java.util.Properties;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

abstract class EncodingTask implements Comparable {
    public EncodingTask(int priority, long order, ObjectPlus callback) {
        this.priority = priority;
        this.order = order;
        this.callback = callback;
    }
    /**
     * Lower priority values sort first, so priority 1 order 5 precedes priority 2 order 1. With
     * equal priorities the smaller order wins, so order 3 precedes order 7.
     */
    public int compareTo(Object obj) throws ClassCastException {
        EncodingTask oth = (EncodingTask)obj;
        if (oth.priority != this.priority) {
            return this.priority - oth.priority;
        }
        else return order < oth.order ? -1 : 
            order > oth.order ? 1 : 0;
    }
    public abstract File getInputFile() throws FinderException; 
    public abstract File getOutputFile() throws FinderException;
    
    public Properties getFileTags() {
        Properties props = new Properties();
        props.setProperty("genre", "speech");
        return props;
    }
    
    public void onComplete(String encodedFile) {
        
    }
    
    public final ObjectPlus getCallback() { return callback; }
    public final long getOrder() { return order; }
    
    public String toString() {
        return "order " + order + ", priority " + priority;
    }
    
    private long order;
    private int priority;
    private ObjectPlus callback;
    
    protected static Logger log = Logger.getLogger(EncodingTask.class);
}
