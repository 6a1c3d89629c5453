package com.syratec.ivr.modules.data.query;

/**
 * A placeholder a Query module may write in its request, replaced by a value the server knows
 * when the query runs.
 */
public interface PlaceholderType {

    /**
     * The placeholder as written in the request.
     */
    String getPlaceholder();

    /**
     * The name of the placeholder.
     */
    String getVarName();
}
