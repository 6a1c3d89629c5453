/*
 * Constants shared with QueryType: zero-length arrays that its shorter constructors pass for
 * missing names, types and dependencies, plus the parameter-name strings used in its tuning lists.
 */
package com.syratec.cc.campaign.nlm.db;

public class QueryTypeConsts {
    /**
     * Their zero length is what leaves merged names unchanged and adds nothing to the argument
     * counts in checkParams.
     */
    public static final Class[] emptyTypes = new Class[0];
    public static final String[] emptyNames = new String[0];
    public static final QueryType[] emptyDepens = new QueryType[0];

    public static final String GEO_VERSION_PARAM_NAME = "geoVersion";
    public static final String GEO_META_PARAM_NAME = "geoMeta";
    public static final String STEP_TO_FUTURE_PARAM_NAME = "stepToFutureMinutes";

    public static final String FULL_CONTEXT_PARAM_NAME = "fullContext";
    public static final String EPOCH_SECONDS_NOW_PARAM_NAME = "epochSecondsNow";
    public static final String EPOCH_MILLISECONDS_NOW_PARAM_NAME = "epochMillisecondsNow";
    public static final String QUERY_FUNCTIONS_PARAM_NAME = "queryFunctions";
    public static final String NORMAL_QUEUE_CONSIDIRATION_TIME = "normalQueueConsidirationTime";
    public static final String RESTRICTIONS_PR_NAME = "restrictions";

}
