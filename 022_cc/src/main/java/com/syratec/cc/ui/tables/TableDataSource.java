package com.syratec.cc.ui.tables;

import com.syratec.inf.interfaces.UserFormatter;

import java.lang.ref.WeakReference;
import java.util.Collection;

/** Where the rows of a table come from; the listener (held weakly) hears when they change. */
public interface TableDataSource<T> {

    /**
     * The caller must keep the Runnable strongly reachable, or it may be garbage collected.
     */
    void addListener(WeakReference<Runnable> listener);

    Collection<T> getValues();

    /** How the times of the rows are shown. */
    UserFormatter getUserFormatter();
}
