package com.syratec.cc.geo.source;

import com.syratec.cc.geo.data.Row;

import java.util.Collection;
import java.util.Collections;

/**
 * Entry represents a data source. Data source may be a file, table in DB etc.
 */
public interface Entry {

    /**
     * Use to specify that we want to retrieve or store all columns
     */
    final Collection<String> ALL_COLUMNS = Collections.emptyList();

    /**
     * Create a source to read data.
     */
    Source<Row> getSource(Collection<String> requiredColumns);

    /**
     * Get a name.
     */
    String getName();

    /**
     * Provide an approximate size of current entry in bytes.
     */
    long getSizeInBytes();
}
