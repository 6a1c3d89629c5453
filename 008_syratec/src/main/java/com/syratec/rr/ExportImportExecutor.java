package com.syratec.rr;

import com.syratec.rr.context.ExecutionContext;

import lombok.extern.slf4j.Slf4j;

/**
 * Base class for export and import executors
 */
@Slf4j
public abstract class ExportImportExecutor<T extends ExecutionContext> {
    /**
     * Shared by every phase the executor registers; phases read settings and record warnings
     * through it.
     */
    protected final T context;

    protected ExportImportExecutor(T context) {
        this.context = context;
    }
}
