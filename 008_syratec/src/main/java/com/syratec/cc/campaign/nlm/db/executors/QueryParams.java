package com.syratec.cc.campaign.nlm.db.executors;

import com.syratec.cc.campaign.nlm.db.QueryType;
import com.google.common.base.Verify;

/**
 * Immutable pairing of a query type with the full parameter array it is bound to.
 */
public class QueryParams {
    public final QueryType queryType;
    public final Object[] params;

    public QueryParams(QueryType queryType) {
        // With no params, the array holds only the tuning parameters.
        this(queryType, emptyArray, true);
    }

    /**
     * The params as given, without tuning params; e.g. {@code new QueryParams(type, listId)}.
     */
    public QueryParams(QueryType queryType, Object... otherParams) {
        this(queryType, otherParams, false);
    }

    /**
     *
     * @param queryType query type
     * @param params params without tuning params.
     * @param extendsByTuning flag indicated that params should be extended by tuning parameters.
     */
    public QueryParams(QueryType queryType, Object[] params, boolean extendsByTuning) {
        this.queryType = queryType;
        Object[] allParams;
        if (extendsByTuning) {
            allParams = QueryType.mergeParams(params, queryType.createTuningParams());
        } else {
            allParams = params;
        }
        // Parameter count must match the query type's parameter names exactly; with tuning, the
        // expected length is the caller's params plus the tuning params.
        Verify.verify(queryType.getParamsNames().length == allParams.length);
        // A copy is stored so that later changes to the caller's array are not seen here.
        this.params = QueryType.getCopyOfParams(allParams);
    }

    public QueryType getQueryType() {
        return queryType;
    }

    public Object[] getParams() {
        return params;
    }

    private static final Object[] emptyArray = new Object[0];
}
