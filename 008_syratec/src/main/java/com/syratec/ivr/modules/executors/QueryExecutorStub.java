/*
 * Runs a Query module: it builds an HTTP request from the module data and the FSM variables, sends
 * it through a lent HTTP client within the module's fetch timeout, parses the reply and stores the
 * resulting rows so that iterator modules can walk them. processAsync chooses voice or visual
 * handling by the session media type and hands the work to a QueryExecutor built for that call,
 * which keeps request and response state in the FSM's QueryExecutorState. For voice sessions the
 * module prompt plays in the background while the query runs, and it is stopped once the query
 * ends. When auth headers were added and a 4xx response has a WWW-Authenticate header that
 * mentions a token, the auth headers are invalidated and the request is sent once more. Parsed
 * rows are kept in the FSM module data storage under the module name; the ModuleDataSource methods
 * read that list, and selectNext copies the current row's stored fields into FSM variables.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CannotPlayWhileAMDetectingException;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleError;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.IvrModuleUserError;
import com.syratec.ivr.common.iterable.IvrIterableList;
import com.syratec.ivr.common.iterable.IvrIteratorDoesNotExistException;
import com.syratec.ivr.common.iterable.IvrIteratorException;
import com.syratec.ivr.common.iterable.IvrIteratorFieldDoesNotExistException;
import com.syratec.ivr.common.iterable.ModuleDataSource;
import com.syratec.ivr.common.media.CallMediaHelper;
import com.syratec.ivr.common.media.ModuleVariable;
import com.syratec.ivr.common.media.PlayerListener;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.common.util.RemainingTimeSupplier;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.modules.Iterator;
import com.syratec.ivr.modules.Query;
import com.syratec.ivr.modules.data.QueryData;
import com.syratec.ivr.modules.data.QueryResponseData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.state.QueryExecutorState;
import com.syratec.ivr.modules.executors.visual.VisualExecUtils;
import com.syratec.ivr.modules.executors.voice.VoiceExecUtils;
import com.syratec.ivr.modules.httpclient.DefaultApiRequest;
import com.syratec.ivr.modules.httpclient.api.ApiRequest;
import com.syratec.ivr.modules.httpclient.api.ApiResponse;
import com.syratec.ivr.modules.httpclient.api.factory.ApiHttpClientLoaner;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;
import com.syratec.telecom.VoiceChannel;
import com.syratec.util.CastUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Besides executing the module, this class acts as the data source that iterator modules query for
 * the rows saved by the last successful run of this module.
 */
public class QueryExecutorStub
        extends AbstractModuleExecutorBase
        implements ModuleDataSource<String, ModuleVariable> {

    /**
     * Upper bound, in bytes, on the response body that writeResponseToState will read. It is
     * static and not final because the static block below may replace it.
     */
    private static int maxDataSize = 3145728;
    /**
     * Name of the system property that can override maxDataSize, derived from the fully qualified
     * class name.
     */
    private static final String MAX_DATA_SIZE_KEY = QueryExecutorStub.class.getName() + ".MAX_DATA_SIZE";
    /**
     * Log messages of this many characters or more are cut to this length by truncateLogMessage.
     */
    private static final int MAX_DATA_SIZE_FOR_LOGGER = 8192; //if response data is larger, truncate it for log file
    static {
        // Read only once, when the class loads, so later changes to the property have no effect on
        // a running JVM.
        String maxSizeValue = System.getProperty(MAX_DATA_SIZE_KEY);
        // An absent property leaves the default in place.
        if (null != maxSizeValue) {
            try {
                // A value that cannot be parsed is ignored by the catch below. A parsed value,
                // including zero or a negative number, is used as it stands.
                maxDataSize = Integer.parseInt(maxSizeValue);
            } catch (NumberFormatException nfe) {
                // keep the default size
            }
        }
    }

    /**
     * Adds auth headers to outgoing requests and invalidates them when the server reports an
     * expired or invalid token.
     */
    private final QueryModuleAuthService authService;
    /**
     * Lends an HTTP client for the duration of one request and its response handling.
     */
    private final ApiHttpClientLoaner httpClientLoaner;
    /**
     * Passed to QueryRequestParams.create to fill placeholders when request parameters are built.
     */
    private final QueryRequestParams.PlaceholderResolver placeholderResolver;
    /**
     * Supplies the light and full text forms of a request that logQueryRequest writes at debug
     * level.
     */
    private final QueryRequestPresenter queryToLogPresenter;

    @Getter
    @ToString
    @EqualsAndHashCode
    @Builder(builderClassName = "ParamsBuilder")
    public static final class Params {
        @NonNull private final Query query;
        @NonNull private final IvrExecutor owner;
        @NonNull private final QueryModuleAuthService authService;
        @NonNull private final ApiHttpClientLoaner httpClientLoaner;
        @NonNull private final QueryRequestParams.PlaceholderResolver placeholderResolver;
        @NonNull private final QueryRequestPresenter queryToLogPresenter;
    }

    /**
     * Both the module and its owner go to the base class; the four collaborators are copied into
     * final fields shared by every QueryExecutor this stub creates.
     */
    public QueryExecutorStub(Params params) {
        super(params.getQuery(), params.getOwner());
        this.authService = params.getAuthService();
        this.httpClientLoaner = params.getHttpClientLoaner();
        this.placeholderResolver = params.getPlaceholderResolver();
        this.queryToLogPresenter = params.getQueryToLogPresenter();
    }

    @Override
    public Query getModule() {
        // The base class stores the module untyped; the constructor always receives a Query, so
        // this cast holds.
        return (Query)module;
    }

    @Override
    public CompletableFuture<Branch> processAsync(IvrFSM fsm) throws Exception {
        // VOICE runs the prompt alongside the query, and the seven text-based media types share
        // the visual path. Any other media type fails at once with a RuntimeException.
        switch (fsm.getSession().getMediaType()) {
            case VOICE:
                return createQueryExecutor(fsm).processVoiceAsync();
            case VISUAL:
            case CHAT:
            case EMAIL:
            case SMS:
            case EMAIL_OFFLINE_THIRD_PARTY:
            case CHAT_ONLINE_THIRD_PARTY:
            case CASE:
                return createQueryExecutor(fsm).processVisualAsync();
            default:
                throw new RuntimeException("Failed to handle media type " + fsm.getSession().getMediaType());
        }
    }

    @VisibleForTesting
    QueryExecutor createQueryExecutor(IvrFSM fsm) {
        return new QueryExecutor(fsm);
    }

    @Override
    public boolean checkIsObjectInUse(NamedObject object) {
        // The base class check comes first, so this override only adds the auth profile case.
        if (super.checkIsObjectInUse(object)) {
            return true;
        }

        QueryData data = getModule().getData();
        if (object instanceof AuthProfileValue) {
            AuthProfileValue authProfileValue = (AuthProfileValue) object;

            // A profile counts as in use only when the module holds a fixed profile (not one
            // chosen from a variable) whose id equals the given profile's id. Guava's
            // Objects.equal also treats two null ids as equal.
            return (data.authProfileHolder != null
                    && !data.authProfileHolder.isVarSelected()
                    && Objects.equal(authProfileValue.getId(), data.authProfileHolder.getId()));
        }

        return false;
    }

    @Override
    public void selectNext(IvrFSM fsm, Iterator.IteratorOperation operation, int idxToSelect) throws IvrIteratorException {
        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("Performing selectNext for module " + getModule().getModuleLogName() + ", operation=" + operation + ", idxToSelect=" + idxToSelect);
        }
        // Throws IvrIteratorDoesNotExistException when this module has stored no rows, for example
        // after a response with an empty data list, since acceptQueryResponseResult stores nothing
        // in that case.
        IvrIterableList<Map<String, String>> iData = getIvrIterableData(fsm);
        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("Data before selectNext: " + iData);
        }
        iData.selectNextItem(operation, idxToSelect);
        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("Data after selectNext: " + iData);
        }

        // The list is fetched again after the move. extractStoredData reduces the current row to
        // the fields the module data marks for storing, keyed by variable name.
        Map<String, String> stored = QueryResponseParser.extractStoredData(getIvrIterableData(fsm).getCurrentItem(), getModule().getData());

        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("Data for assign: " + stored);
        }
        // store processed fields to variables
        for (Map.Entry<String, String> entry : stored.entrySet()) {
            try {
                // A null field value clears the variable with setValue(null); a non-null string
                // goes through VariableUtils.setFromString, which converts it to the variable's
                // type.
                if (entry.getValue() != null) {
                    VariableUtils.setFromString(fsm.getVariables(), entry.getKey(), entry.getValue());
                } else {
                    fsm.getVariables().setValue(entry.getKey(), null);
                }
            } catch (VariableException e) {
                // A variable that cannot be set is reported as a missing iterator field, and any
                // fields not yet handled in this loop are left unassigned.
                throw new IvrIteratorFieldDoesNotExistException("Cannot assign entry: " + entry, e);
            }
        }
    }

    @Override
    public String getSelectedValue(IvrFSM fsm, String fieldName) throws IvrIteratorException {
        IvrIterableList<Map<String, String>> data = getIvrIterableData(fsm);
        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("Performing getSelectedValue for module " + getModule().getModuleLogName() + ", data: " + data);
        }
        // A missing key and a key mapped to null both give null here, and both are reported as a
        // field that does not exist.
        String value = data.getCurrentItem().get(fieldName);
        if (value == null) {
            throw new IvrIteratorFieldDoesNotExistException("Cannot get data of field " + fieldName + " from array of module " + getModule().getModuleLogName());
        }

        return value;
    }

    @Override
    public List<String> getAllValues(IvrFSM fsm, String fieldName) throws IvrIteratorException {
        List<Map<String, String>> data = getIvrIterableData(fsm).getAllItems();
        List<String> result = new ArrayList<>(data.size());
        for (Map<String, String> item : data) {
            String fieldValue = item.get(fieldName);
            if (fieldValue == null) {
                throw new IvrIteratorFieldDoesNotExistException("Field " + fieldName + " does not exist");
            }
            result.add(fieldValue);
        }
        return result;
    }

    @Override
    public List<Map<ModuleVariable, String>> getAllValues(IvrFSM fsm, Set<ModuleVariable> fieldNames)
            throws IvrIteratorException {
        List<Map<String, String>> data = getIvrIterableData(fsm).getAllItems();
        List<Map<ModuleVariable, String>> valueForSomeVariables = new ArrayList<>();
        for (Map<String, String> item : data) {
            Map<ModuleVariable, String> map = new HashMap<>();
            for (ModuleVariable fieldName : fieldNames) {
                String fieldValue = item.get(fieldName.getVariableName());
                if (fieldValue == null) {
                    throw new IvrIteratorFieldDoesNotExistException("Field " + fieldName + " does not exist");
                }
                map.put(fieldName, fieldValue);
            }
            valueForSomeVariables.add(map);
        }
        return valueForSomeVariables;
    }

    @Override
    public int getSelectedIndex(IvrFSM fsm) throws IvrIteratorDoesNotExistException {
        // The index is the list's own cursor, which becomes 0 after acceptQueryResponseResult
        // selects the first row.
        return getIvrIterableData(fsm).getCurrentIdx();
    }

    private IvrIterableList<Map<String, String>> getIvrIterableData(IvrFSM fsm)
            throws IvrIteratorDoesNotExistException {
        @SuppressWarnings("unchecked")
        IvrIterableList<Map<String, String>> array =
                (IvrIterableList<Map<String, String>>) fsm.getModulesDataStorage().getTyped(getModule().getModuleName());
        if (null == array) {
            throw new IvrIteratorDoesNotExistException("Cannot find module result for module " + getModule().getModuleLogName());
        }
        return array;
    }

    /**
     * Inner class, so each instance can use the enclosing stub's module, auth service, HTTP client
     * loaner and presenters while being bound to one FSM and its logger.
     */
    class QueryExecutor {

        private final IvrFSM fsm;
        private final LogWrapper logger;

        /**
         * Sets only the logger and leaves fsm null.
         */
        QueryExecutor(LogWrapper logger) {
            this.fsm = null;
            this.logger = logger;
        }

        QueryExecutor(IvrFSM fsm) {
            this.fsm = fsm;
            this.logger = fsm.getLogger();
        }

        /**
         * Blocking voice flow: start the prompt, run the query synchronously, stop the prompt,
         * then choose a branch from the play result or the module's descendant.
         */
        public Branch processVoice() throws Exception {
            CallMediaHelper callMediaHelper = null;
            PlayerListener.PlayerResult playResult = null;

            // On a hangup entry no prompt is played; callMediaHelper stays null and the finally
            // block below has nothing to stop.
            if (!fsm.isEnteredOnHangup())
                try {
                    callMediaHelper = fsm.getCallMediaHelper();
                    callMediaHelper.playAsync(getModule().getData().prompt, -1,
                                              VoiceChannel.IGNORE_TERM_DIGITS, false);
                } catch (CannotPlayWhileAMDetectingException cpe) {
                    logger.trace("CannotPlayWhileAMDetectingException", cpe);
                    // Playback cannot start during answering machine detection. Because the helper
                    // was already assigned before playAsync threw, the finally block's
                    // getPlayAsyncResult replaces this value.
                    playResult = PlayerListener.PlayerResult.CANNOT_PLAY_WHILE_AM_DETECTING;
                }

            try {
                doWebQuery();
            } finally {
                // The prompt is stopped whether the query succeeded or threw, so it never keeps
                // playing after the query ends.
                if (callMediaHelper != null) {
                    callMediaHelper.stopAsyncOperation();
                    playResult = callMediaHelper.getPlayAsyncResult();
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Background play result is: " + playResult);
            }
            // Any play result goes to handlePlayResult; a non-null branch it returns takes
            // precedence over normal flow to the descendant.
            Branch errorBranch = playResult == null ? null
                    : VoiceExecUtils.handlePlayResult(fsm, playResult, getModule(), null);
            if (errorBranch != null) {
                return errorBranch;
            }

            // With no descendant the method returns null instead of a branch.
            if (getModule().getDescendant() == null) {
                return null;
            }

            return new Branch(null, getModule().getDescendant());
        }

        /**
         * Non-blocking counterpart of processVoice. The helper and play result are held in
         * AtomicReferences so that the completion callbacks and stopPromptPlaying can read and
         * update them after this method returns.
         */
        public CompletableFuture<Branch> processVoiceAsync() throws Exception {
            AtomicReference<CallMediaHelper> callMediaHelperRef = new AtomicReference<>();
            AtomicReference<PlayerListener.PlayerResult> playResultRef = new AtomicReference<>();

            // Skipped when the module is entered on hangup, so the references stay empty and
            // stopPromptPlaying does nothing.
            if (!fsm.isEnteredOnHangup()) {
                try {
                    callMediaHelperRef.set(fsm.getCallMediaHelper());
                    callMediaHelperRef.get().playAsync(getModule().getData().prompt, -1,
                                                       VoiceChannel.IGNORE_TERM_DIGITS, false);
                } catch (CannotPlayWhileAMDetectingException cpe) {
                    logger.trace("CannotPlayWhileAMDetectingException", cpe);
                    playResultRef.set(PlayerListener.PlayerResult.CANNOT_PLAY_WHILE_AM_DETECTING);
                }
            }

            try {
                // This call can throw before any future exists, for example while request
                // parameters are built; the catch then stops the prompt itself, because the
                // whenComplete stage that would normally stop it was never attached.
                return processWebQueryForVoice(callMediaHelperRef, playResultRef);
            } catch (Exception e) {
                stopPromptPlaying(callMediaHelperRef, playResultRef);
                throw e;
            }
        }

        private CompletableFuture<Branch> processWebQueryForVoice(AtomicReference<CallMediaHelper> callMediaHelperRef,
                                                                  AtomicReference<PlayerListener.PlayerResult> playResultRef) throws Exception {
            // whenComplete runs before thenApply, so the prompt is stopped and the final play
            // result recorded before a branch is chosen, on both success and failure. On failure
            // thenApply is skipped and the error passes on unchanged.
            return doWebQueryAsync()
                    .whenComplete((ignored, throwable) -> stopPromptPlaying(callMediaHelperRef, playResultRef))
                    .thenApply(ignored -> {
                        // This value may differ from the one set in processVoiceAsync because
                        // stopPromptPlaying overwrites it with the helper's final result.
                        PlayerListener.PlayerResult playerResult = playResultRef.get();

                        if (logger.isDebugEnabled()) {
                            logger.debug("Background play result is: " + playerResult);
                        }

                        // Same branch rules as processVoice: a play-result error branch wins, then
                        // the descendant, else null.
                        Branch errorBranch = playerResult == null ? null
                                : VoiceExecUtils.handlePlayResult(fsm, playerResult, getModule(), null);
                        if (errorBranch != null) {
                            return errorBranch;
                        }

                        if (getModule().getDescendant() == null) {
                            return null;
                        }

                        return new Branch(null, getModule().getDescendant());
                    });
        }

        private void stopPromptPlaying(AtomicReference<CallMediaHelper> callMediaHelperRef,
                                       AtomicReference<PlayerListener.PlayerResult> playResultRef) {
            // Clearing the reference after stopping makes a second call do nothing, so the prompt
            // is stopped at most once even if more than one path reaches here.
            CallMediaHelper callMediaHelper = callMediaHelperRef.get();

            if (callMediaHelper != null) {
                callMediaHelper.stopAsyncOperation();
                // The helper's own result replaces any earlier value in playResultRef, including
                // the one set when playback could not start.
                playResultRef.set(callMediaHelper.getPlayAsyncResult());
                callMediaHelperRef.set(null);
            }
        }

        @VisibleForTesting
        void doWebQuery()
                throws Exception {
            long startTime = System.currentTimeMillis();

            QueryData data = getModule().getData();

            try {
                QueryExecutorState executorState = (QueryExecutorState) fsm.getExecutorState();

                // The parameters are stored in the executor state before the request because
                // readDataFromServer takes the URL, body and headers from that state, and logging
                // reads them from it as well.
                executorState.setParams(QueryRequestParams.create(
                        data,
                        buildContext(),
                        placeholderResolver));

                // do query
                QueryResponseData result = doQuery(executorState);
                acceptQueryResponseResult(result, executorState, data);
            } catch (Exception e) {
                // Turns QueryException and QueryTimeoutException into IvrExecutionException
                // carrying the module error, and rethrows other exceptions unchanged.
                throw translateQueryError(e);
            } finally {
                // The timing is reported even when the query fails.
                fsm.getFlowListener().onWebQuery(System.currentTimeMillis() - startTime);
            }
        }

        private void acceptQueryResponseResult(QueryResponseData result, QueryExecutorState executorState, QueryData data) throws QueryException, VariableException {
            // The parsed result is recorded before the error check, so it stays in the state even
            // when a custom error is then thrown.
            executorState.setResponseParsedData(result);

            // handle return code
            if (result.hasError()) {
                // A custom error in the response throws before any rows or the row count are
                // stored.
                processCustomError(result.getErrorCode(), result.getErrorDescription());
            }

            // Rows are stored only when there are some; with an empty list the storage is not
            // written and the iterator methods of this class throw
            // IvrIteratorDoesNotExistException.
            if (!result.getData().isEmpty()) {
                try {
                    // store data
                    IvrIterableList<Map<String, String>> array = new IvrIterableList<>(result.getData());
                    fsm.getModulesDataStorage().put(getModule().getModuleName(), array);

                    // select first array element
                    selectNext(fsm, Iterator.IteratorOperation.WITH_NUMBER_SPECIFIED, 0);
                } catch (IvrIteratorException e) {
                    // Iterator failures here include a row field that cannot be assigned to its
                    // variable, and they are reported as an invalid response.
                    throw new QueryException("Error parsing web response: " + e, IvrModuleSystemError.INVALID_RESPONSE);
                }
            }

            // save rows number
            if (data.storeNumberOfArrayElementsInVariable) {
                // The count is written even when it is zero, for example 0 for an empty response
                // and 3 for three rows.
                fsm.getVariables().setValue(data.variableNameToStoreNumberOfArrayElements,
                                            new IntegerValue(false, result.getData().size()));
            }
        }

        @VisibleForTesting
        CompletableFuture<Void> doWebQueryAsync()
                throws Exception {

            // One clock supplies both the start time and the end time, so overriding
            // getCurrentTimeSupplier keeps the reported duration consistent.
            LongSupplier currentTimeSupplier = getCurrentTimeSupplier();
            long startTime = currentTimeSupplier.getAsLong();

            QueryData data = getModule().getData();
            // Ensures onWebQuery is reported exactly once: by the whenComplete stage when the
            // chain was built, and by the finally block only when setup failed before that.
            boolean startedAsyncExecution = false;

            try {
                QueryExecutorState executorState = (QueryExecutorState) fsm.getExecutorState();

                executorState.setParams(QueryRequestParams.create(
                        data,
                        buildContext(),
                        placeholderResolver));

                // fetchTimeout is given in seconds; the long multiplication avoids int overflow,
                // so for example 30 becomes 30000 ms.
                long fetchTimeoutMillis = data.fetchTimeout * 1000L;
                RemainingTimeSupplier<QueryException> remainingTimeSupplier = createRemainingTimeSupplier(fetchTimeoutMillis);

                // Allows a single resend after an expired-token response; doQueryAsync counts this
                // down to zero on its recursive call.
                int numOfRetryAttempts = 1;

                CompletableFuture<Void> queryResult =
                        doQueryAsync(executorState, numOfRetryAttempts, remainingTimeSupplier)
                                .thenAccept(result -> {
                                    try {
                                        acceptQueryResponseResult(result, executorState, data);
                                    } catch (QueryException | VariableException e) {
                                        // Checked exceptions cannot leave a lambda directly, so
                                        // they are wrapped here and unwrapped again in the
                                        // exceptionally stage below.
                                        throw CompletableFutureUtil.wrap(e);
                                    }
                                })
                                .exceptionally(throwable -> {
                                    // Failures from the request, parsing or storing are unwrapped,
                                    // translated just as in the synchronous path, and wrapped
                                    // again so the future keeps failing with the translated error.
                                    Throwable error = CompletableFutureUtil.unwrap(throwable);
                                    if (error instanceof Exception) {
                                        try {
                                            throw translateQueryError((Exception) CastUtils.cast(error));
                                        } catch (Exception e) {
                                            throw CompletableFutureUtil.wrap(e);
                                        }
                                    } else {
                                        // Errors that are not Exceptions are passed on without
                                        // translation.
                                        throw CompletableFutureUtil.wrap(error);
                                    }
                                })
                                .whenComplete((result, throwable) ->
                                        fsm.getFlowListener().onWebQuery(currentTimeSupplier.getAsLong() - startTime));

                startedAsyncExecution = true;
                return queryResult;
            } catch (Exception e) {
                // Setup failures, such as building the parameters, are translated here just as
                // asynchronous failures are.
                throw translateQueryError(e);
            } finally {
                if (!startedAsyncExecution) {
                    fsm.getFlowListener().onWebQuery(currentTimeSupplier.getAsLong() - startTime);
                }
            }
        }

        /**
         * QueryTimeoutException is tested first because it extends QueryException; in the other
         * order a timeout would take the generic branch and onWebQueryTimeout would not be
         * reported.
         */
        private Exception translateQueryError(Exception error) {
            if (error instanceof QueryTimeoutException) {
                QueryTimeoutException qte = (QueryTimeoutException) CastUtils.cast(error);
                logger.info("query timeout exception during web query processing");
                fsm.getFlowListener().onWebQueryTimeout();
                return new IvrExecutionException(qte.getIvrModuleError(), qte);
            } else if (error instanceof QueryException) {
                QueryException qe = (QueryException) CastUtils.cast(error);
                IvrModuleError ivrModuleError = qe.getIvrModuleError();
                logger.info("exception during web query processing:"
                        + qe.getMessage() + ";"
                        + " code: " + ivrModuleError.getErrorCode()
                        + "; description:" + ivrModuleError.getDescription());
                return new IvrExecutionException(ivrModuleError, qe);
            }
            // Anything else, including an IvrExecutionException already built elsewhere, is
            // returned unchanged.
            return error;
        }

        private CompletableFuture<Branch> processVisualAsync() throws Exception {
            // When the module has no visual prompts for this media type, the query runs alone and
            // the module then exits normally. Otherwise VisualExecUtils shows the prompts and runs
            // the blocking doWebQuery in the background.
            if (!getModule().getData().hasAnyVisualIVRPrompts(fsm.getSession().getMediaType())) {
                return doWebQueryAsync().thenApply(aVoid -> fsm.normalExit(getModule(), null));
            }

            return VisualExecUtils.processVisualModuleInBackgroundAsync(fsm, getModule(), this::doWebQuery);
        }

        // validates the custom error code returned in the response
        private void processCustomError(String code, String description) throws QueryException {
            logger.debug("Entering processCustomError");
            int errCode;
            try {
                errCode = Integer.parseInt(code);
            } catch (NumberFormatException e) {
                throw new QueryException("Cannot parse custom error:" + code, IvrModuleSystemError.INVALID_RESPONSE);
            }

            if (!IvrModuleUserError.isErrorCode(errCode)) {
                throw new QueryException("Custom error is out of range:" + code, IvrModuleSystemError.INVALID_RESPONSE);
            }
            
            // This is checked after the range test, so the SUCCESS code passes only if isErrorCode
            // also accepts it.
            if (errCode != IvrModuleSystemError.SUCCESS.getErrorCode()) {
                throw new QueryException("Custom error returned",
                        new IvrModuleUserError(errCode, description));
            }
        }

        /**
         * Both the first request and the resend share one time budget, so a retry cannot extend
         * the total time beyond fetchTimeout.
         */
        private QueryResponseData doQuery(QueryExecutorState executorState) throws QueryException {
            logger.trace("Entering doQuery");

            long fetchTimeoutMillis = getModule().getData().fetchTimeout * 1000L;
            RemainingTimeSupplier<QueryException> remainingTimeSupplier = createRemainingTimeSupplier(fetchTimeoutMillis);

            // read server response
            readDataFromServer(executorState, remainingTimeSupplier);

            // retry after refresh on expired token error
            if (executorState.isExpiredTokenError()) {
                logger.info("Trying to invalidate auth headers and retry getDataFromServer");
                authService.invalidateAuthHeaders(getModule().getData().authProfileHolder, buildContext());
                // Only one resend is made; if it also reports an expired token, the response is
                // still processed.
                readDataFromServer(executorState, remainingTimeSupplier);
            }

            return processResponse(executorState);
        }

        /**
         * The status code and reason phrase are saved before parsing, so they are set in their
         * variables even when the body then fails to parse.
         */
        private QueryResponseData processResponse(QueryExecutorState executorState) throws QueryException {
            QueryData data = getModule().getData();

            // save status code to ivr variable if required
            if (data.isSaveStatusCode()) {
                saveStatusCode(data.getSaveStatusCodeVar(), executorState.getResponseCode());
            }

            // save Phrase to ivr variable if required
            if (data.isSaveReasonPhrase()) {
                saveReasonPhrase(data.getSaveReasonPhraseVar(), executorState.getResponsePhrase());
            }

            // parse response
            return parseResponse(executorState.getResponseResult());
        }

        private CompletableFuture<QueryResponseData> doQueryAsync(
                QueryExecutorState executorState, int numOfRetryAttempts,
                RemainingTimeSupplier<QueryException> remainingTimeSupplier) {
            logger.trace("Entering doQueryAsync");

            return readDataFromServerAsync(executorState, remainingTimeSupplier)
                    .thenCompose(aVoid -> {
                        try {
                            if (numOfRetryAttempts > 0 && executorState.isExpiredTokenError()) {
                                logger.info("Retry the same query but with fresh oauth2 token");
                                authService.invalidateAuthHeaders(getModule().getData().authProfileHolder, buildContext());

                                return CompletableFutureUtil.recursiveTailCall(
                                        () -> doQueryAsync(executorState, numOfRetryAttempts - 1, remainingTimeSupplier),
                                        fsm.getExecutorService());
                            }

                            // Processing errors come out as QueryException and are wrapped so they
                            // can leave the thenCompose lambda.
                            return CompletableFuture.completedFuture(processResponse(executorState));
                        } catch (QueryException e) {
                            throw CompletableFutureUtil.wrap(e);
                        }
                    });
        }

        void readDataFromServer(QueryExecutorState executorState,
                                RemainingTimeSupplier<QueryException> remainingTimeSupplier)
                throws QueryException {
            logger.debug("Entering getDataFromServer");

            // Throws QueryTimeoutException at once if the budget is already used up; otherwise the
            // remaining time becomes the HTTP request timeout.
            Long remainingTimeMillis = remainingTimeSupplier.checkAndGetRemainingTimeMillis();

            boolean querySentOk = false;
            try {

                URL url = executorState.getUrl();

                // check url protocol: only HTTP/HTTPS is supported
                String protocol = url.getProtocol();
                // Schemes such as ftp or file fail with MALFORMED_URL before any connection is
                // made.
                if (!protocol.equalsIgnoreCase("http") && !protocol.equalsIgnoreCase("https")) {
                    throw new QueryException("Protocol not supported", IvrModuleSystemError.MALFORMED_URL);
                }

                byte[] bytes = executorState.getBytesToWriteInRequest();
                int length = bytes == null ? 0 : bytes.length;

                Map<String, StringValue> headers = executorState.getRequestHeaders();

                //add auth headers
                QueryData queryData = getModule().getData();
                // The auth service writes its headers into the same map that is sent; the result
                // tells handleResponse whether to check for token expiry.
                boolean authHeadersAdded = authService.addAuthHeaders(headers, queryData, buildContext());

                // The size check counts body bytes plus header value characters; header names are
                // not counted. Example: a 1,000,000 byte body with 50,000 characters of header
                // values reaches 1,050,000 and fails as REQUEST_TOO_BIG.
                for (StringValue header : headers.values()) {
                    length += header.getValue().length();
                    if (length > 1048576) {
                        throw new IvrExecutionException(IvrModuleSystemError.REQUEST_TOO_BIG);
                    }
                }

                ApiRequest apiRequest =
                        DefaultApiRequest.builder()
                                .setUri(UrlUtils.toURI(executorState.getUrl()))
                                .setMethod(translateMethod(queryData.method))
                                .setHeaders(translateHeaders(headers))
                                .setEntity(bytes)
                                .setRequestTimeout(remainingTimeMillis, TimeUnit.MILLISECONDS)
                                .build();

                // get() blocks until handleResponse has finished reading the body, so a failure in
                // that handler, such as a timeout or the size limit, also ends up in the catch
                // below.
                httpClientLoaner.loan(
                        httpClient -> httpClient.handleResponseFor(
                                apiRequest,
                                apiResponse -> handleResponse(
                                        apiResponse, executorState, remainingTimeSupplier, authHeadersAdded)
                        )
                ).get();

                // Set only after the response has been fully handled, so the finally block logs
                // the full request for a failure at any earlier point.
                querySentOk = true;
            } catch (Exception e) {
                Throwable unwrap = CompletableFutureUtil.unwrap(e);
                // Failures wrapped by the future are unwrapped before translation, so timeouts and
                // I/O errors are recognised by their actual type.
                throw translateReadDataFromServerError(unwrap, executorState);
            } finally {
                if (!querySentOk) {
                    logQueryRequest("Failed to execute query: ", executorState.getParams(), queryToLogPresenter::getFullPresentation);
                }
            }
        }

        /**
         * Runs inside the lent client: logs the request, copies status, reason and body into
         * executorState, and records whether the token expired. It returns a completed null future
         * once this is done.
         */
        private CompletableFuture<Void> handleResponse(
                ApiResponse apiResponse,
                QueryExecutorState executorState,
                RemainingTimeSupplier<QueryException> remainingTimeSupplier,
                boolean authHeadersAdded) throws IOException, QueryException {

            if (apiResponse.isSuccessful()) {
                // Successful responses log the light presentation of the request, and unsuccessful
                // ones log the full presentation together with the response.
                logQueryRequest("Executed query: ", executorState.getParams(), queryToLogPresenter::getLightPresentation);
            } else {
                logQueryRequest("Not successful " + apiResponse + " for query: ", executorState.getParams(), queryToLogPresenter::getFullPresentation);
            }

            // read response content
            writeResponseToState(apiResponse, executorState, remainingTimeSupplier);

            // Only when auth headers were added is the flag written, so a plain request never
            // triggers a token retry.
            if (authHeadersAdded) {
                // check oauth2 errors in response
                executorState.setExpiredTokenError(isExpiredTokenError(apiResponse, executorState.getResponseCode()));
            }

            return CompletableFutureUtil.nullFuture();
        }

        /**
         * Non-blocking version of readDataFromServer. It returns a failed future instead of
         * throwing for both setup and response failures.
         */
        CompletableFuture<Void> readDataFromServerAsync(QueryExecutorState executorState,
                                                        RemainingTimeSupplier<QueryException> remainingTimeSupplier) {
            logger.debug("Entering readDataFromServerAsync");

            boolean querySentOk = false;

            try {

                // Unlike the blocking version, the budget check sits inside the try, so a timeout
                // here comes back as a failed future.
                Long remainingTimeMillis = remainingTimeSupplier.checkAndGetRemainingTimeMillis();

                URL url = executorState.getUrl();

                // check url protocol: only HTTP/HTTPS is supported
                String protocol = url.getProtocol();
                if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                    throw new QueryException("Protocol not supported", IvrModuleSystemError.MALFORMED_URL);
                }

                byte[] bytes = executorState.getBytesToWriteInRequest();
                int length = bytes == null ? 0 : bytes.length;

                Map<String, StringValue> headers = executorState.getRequestHeaders();

                //add auth headers
                QueryData queryData = getModule().getData();
                boolean authHeadersAdded = authService.addAuthHeaders(headers, queryData, buildContext());

                for (StringValue header : headers.values()) {
                    length += header.getValue().length();
                    if (length > 1048576) {
                        throw new IvrExecutionException(IvrModuleSystemError.REQUEST_TOO_BIG);
                    }
                }

                ApiRequest apiRequest =
                        DefaultApiRequest.builder()
                                .setUri(UrlUtils.toURI(executorState.getUrl()))
                                .setMethod(translateMethod(queryData.method))
                                .setHeaders(translateHeaders(headers))
                                .setEntity(bytes)
                                .setRequestTimeout(remainingTimeMillis, TimeUnit.MILLISECONDS)
                                .build();

                CompletableFuture<Void> responseFuture =
                        httpClientLoaner.loan(
                                httpClient -> httpClient.handleResponseFor(
                                        apiRequest,
                                        apiResponse -> handleResponse(
                                                apiResponse, executorState, remainingTimeSupplier, authHeadersAdded)
                                )
                        );

                // Marks only that the request was handed to the client; failures after this point
                // are logged by the exceptionally stage, not by the finally block.
                querySentOk = true;

                return responseFuture
                        .exceptionally(throwable -> {
                            logQueryRequest("Failed to execute query: ", executorState.getParams(), queryToLogPresenter::getFullPresentation);
                            Throwable error = CompletableFutureUtil.unwrap(throwable);
                            try {
                                // translateReadDataFromServerError returns the exception; throwing
                                // it and catching it again is how the result gets wrapped for the
                                // future.
                                throw translateReadDataFromServerError(error, executorState);
                            } catch (QueryException e) {
                                throw CompletableFutureUtil.wrap(e);
                            }
                        });
            } catch (Exception e) {
                try {
                    // Synchronous setup failures come back as a failed future with the translated
                    // QueryException.
                    return CompletableFutureUtil.failedFuture(translateReadDataFromServerError(e, executorState));
                } catch (QueryException qe) {
                    return CompletableFutureUtil.failedFuture(qe);
                }
            } finally {
                if (!querySentOk) {
                    logQueryRequest("Failed to execute query: ", executorState.getParams(), queryToLogPresenter::getFullPresentation);
                }
            }
        }

        /**
         * Reduces any failure to a QueryException: an existing one is kept, a socket timeout
         * becomes a QueryTimeoutException, other I/O errors become FAILED_TO_CONNECT, and anything
         * else becomes SYSTEM_ERR carrying the original message.
         */
        private QueryException translateReadDataFromServerError(
                Throwable error, QueryExecutorState executorState) throws QueryException {
            if (error instanceof QueryException) {
                return (QueryException) CastUtils.cast(error);
            }
            //parsing exceptions will be wrapped to system exception
            else if (error instanceof SocketTimeoutException) {
                //wrap to local IOException
                SocketTimeoutException sex = (SocketTimeoutException) CastUtils.cast(error);
                // The message is rebuilt with secure query parameters masked, while the original
                // cause and stack trace are kept.
                IOException e = new IOException(maskSecureVariables(sex.getMessage(), executorState.getUrl()), sex.getCause());
                e.setStackTrace(sex.getStackTrace()); //preserve stacktrace if we see in logs
                // As a QueryTimeoutException, this later makes translateQueryError report
                // onWebQueryTimeout.
                return new QueryTimeoutException(null, IvrModuleSystemError.FAILED_TO_CONNECT, e);
            } else if (error instanceof IOException) {
                //wrap to local IOException
                IOException e = new IOException(maskSecureVariables(
                        error.getMessage(), executorState.getUrl()), error.getCause());
                e.setStackTrace(error.getStackTrace()); //preserve stacktrace if we see in logs
                return new QueryException(null, IvrModuleSystemError.FAILED_TO_CONNECT, e);
            }
            return new QueryException(error.getMessage(), IvrModuleSystemError.SYSTEM_ERR, error);
        }

        private Map<String, String> translateHeaders(Map<String, StringValue> headers) {
            Validate.notNull(headers, "headers");
            // Header names are kept as they are and each StringValue is unwrapped to its plain
            // string for the HTTP request.
            return headers.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getValue()));
        }

        private ApiRequest.Method translateMethod(QueryData.DataAccessMethodType method) {
            Validate.notNull(method, "method");
            // A visitor callback cannot assign a local variable, so the chosen method is held in
            // an AtomicReference. Each of the five access methods maps to the HTTP method of the
            // same name.
            AtomicReference<ApiRequest.Method> httpMethod = new AtomicReference<>();
            method.accept(new QueryData.DataAccessMethodVisitor() {
                @Override
                public void visitGet() {
                    httpMethod.set(ApiRequest.Method.GET);
                }

                @Override
                public void visitPost() {
                    httpMethod.set(ApiRequest.Method.POST);
                }

                @Override
                public void visitPut() {
                    httpMethod.set(ApiRequest.Method.PUT);
                }

                @Override
                public void visitPatch() {
                    httpMethod.set(ApiRequest.Method.PATCH);
                }

                @Override
                public void visitDelete() {
                    httpMethod.set(ApiRequest.Method.DELETE);
                }
            });
            return httpMethod.get();
        }

        private void logQueryRequest(String title, QueryRequestParams params, Function<QueryRequestParams, String> presenter) {
            // Building the presentation is skipped entirely unless debug logging is on. Any
            // exception while building it is logged at error level and never breaks the query.
            if (logger.isDebugEnabled()) {
                try {
                    String message = title + presenter.apply(params);
                    logger.debug(truncateLogMessage(message));
                } catch (Exception e) {
                    logger.error("Failed to log request for " + params.getQueryContext().getModuleName(), e);
                }
            }
        }

        private String truncateLogMessage(String message) {
            // Example: a 10,000 character message is cut to its first 8192 characters, while an
            // 8191 character message is logged whole.
            return message.length() < MAX_DATA_SIZE_FOR_LOGGER ? message
                    : message.substring(0, MAX_DATA_SIZE_FOR_LOGGER);
        }

        private QueryModuleAuthService.QueryContext buildContext() {
            // A new context is built on every call, so it always carries the module log name, the
            // FSM's current variables and this executor's logger.
            return QueryModuleAuthService.QueryContext.builder()
                    .moduleName(getModule().getModuleLogName())
                    .variables(fsm.getVariables())
                    .logger(logger)
                    .build();
        }

        private boolean isExpiredTokenError(ApiResponse apiResponse, int code) {
            // Only 4xx responses are examined. Example: 401 with a header containing invalid_token
            // returns true, while a 500 response or a missing header returns false, since
            // commons-lang's containsIgnoreCase returns false for null.
            if (code >= 400 && code < 500) {
                String wwwAuthHeader = apiResponse.getHeader("WWW-Authenticate");
                logger.info("WWW-Authenticate: " + wwwAuthHeader);
                return StringUtils.containsIgnoreCase(wwwAuthHeader, "token"); // 'invalid_token', 'expired token'
            }

            return false;
        }

        private void writeResponseToState(ApiResponse apiResponse, QueryExecutorState executorState,
                                          RemainingTimeSupplier<QueryException> remainingTimeSupplier)
                throws IOException, QueryException {

            // remaining time of connection when response receive
            remainingTimeSupplier.checkAndGetRemainingTimeMillis();

            long contentLength = apiResponse.getContentLength().orElse(-1L);
            // A known positive content length within maxDataSize presizes the buffer; a missing
            // (-1), zero or larger length falls back to 1024, and the read loop stops at
            // maxDataSize.
            int initSize = contentLength > 0 && contentLength <= maxDataSize ? (int) contentLength : 1024;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(initSize);
            int packetsNum = 0;
            int total = 0;

            InputStream entityStream = apiResponse.getEntityStream();
            if (entityStream != null) {
                // Reads in fixed 1024-byte chunks whatever buffer size was chosen above.
                byte[] b = new byte[1024]; //don't use initSize > contentLength can be -1
                int current;
                while ((current = entityStream.read(b)) != -1) {
                    buffer.write(b, 0, current);
                    total += current;
                    packetsNum++;
                    if (logger.isTraceEnabled()) {
                        logger.trace("Received packet " + current + " bytes length");
                    }

                    // check remaining time after read got some data
                    remainingTimeSupplier.checkAndGetRemainingTimeMillis();

                    // Prevent buffer overflow
                    if (total > maxDataSize) {
                        throw new IOException("Max data size " + "(" + maxDataSize + ")" + " has been reached.");
                    }

                }
            }

            // ByteArrayOutputStream.toString() decodes with the platform default charset. A
            // missing entity stream gives an empty body.
            String response = buffer.toString();

            int code = apiResponse.getStatusCode();
            // A status code of -1 is treated as a response that is not valid HTTP and fails as an
            // IOException.
            if (code == -1) {
                throw new IOException("Response is not valid HTTP.");
            }

            String reasonPhrase = apiResponse.getStatusText();
            logger.info("Read " + total + " bytes in " + packetsNum + " packets. Status code '" + code + "', reason phrase '" + reasonPhrase + "'");

            // Status, reason and body are stored together; processResponse and parseResponse later
            // read them from this state.
            executorState.setResponseResult(code, reasonPhrase, response);
        }

        private QueryResponseData parseResponse(QueryExecutorState.QueryResult response) throws QueryException {
            logger.trace("Entering parseResponse");

            try {
                // QueryResponseParser turns the body into rows and error fields, using the module
                // data and the FSM.
                return QueryResponseParser.parse(getModule().getData(), logger, response, fsm);
            } catch (QueryException e) {
                // The body is logged, cut to the log limit, only when parsing fails, and the
                // exception is then rethrown unchanged.
                if (logger.isInfoEnabled()) {
                    String responseBody = response.getBody();
                    logger.info("Cannot parse response " + truncateLogMessage(responseBody));
                }
                throw e;
            }
        }

        private void saveStatusCode(String variable, int code) throws QueryException {
            try {
                // Saves the HTTP status code as an integer variable; a failing variable write
                // becomes a VARIABLE_ERROR QueryException.
                fsm.getVariables().setValue(variable, new IntegerValue(false, code));
            } catch (VariableException e) {
                throw new QueryException("Failed to save status code to variable '" + code + "'", IvrModuleSystemError.VARIABLE_ERROR, e);
            }
        }

        private void saveReasonPhrase(String variable, String phrase) throws QueryException {
            try {
                // Saves the reason phrase as a string variable, with the same VARIABLE_ERROR
                // handling as saveStatusCode.
                fsm.getVariables().setValue(variable, new StringValue(false, phrase));
            } catch (VariableException e) {
                throw new QueryException("Failed to save response phrase to variable '" + phrase + "'", IvrModuleSystemError.VARIABLE_ERROR, e);
            }
        }

        /**
         * For each module parameter bound to a secure variable, the first query segment that
         * contains the parameter name is replaced by name=######, and the masked query then
         * replaces the original query wherever it appears in the message. Example: query
         * user=bob&pin=1234 with pin bound to a secure variable gives user=bob&pin=######.
         */
        private String maskSecureVariables(String message, URL url) {
            Variables all = fsm.getVariables();
            String queryPart = url.getQuery();

            // A URL without a query string leaves the message unchanged.
            if (queryPart != null) {
                final String urlParams[] = queryPart.split("&");
                final StringBuilder sb = new StringBuilder(queryPart);
                for (Map.Entry<String, ValueHolder> entry : getModule().getData().parameters.entrySet()) {
                    ValueHolder variable = entry.getValue();
                    String variableName = variable.getVariableName();
                    try {
                        if (variableName != null && all.getVariable(variableName).isSecure()) {
                            String parameterName = entry.getKey();
                            for (String param : urlParams) {
                                if (param.contains(parameterName)) {
                                    int start = sb.indexOf(param);
                                    if (start >= 0) {
                                        sb.replace(start, start + param.length(), parameterName + "=######");
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (VariableException e) {
                        // A variable that cannot be looked up is logged and its parameter is left
                        // unmasked; the remaining parameters are still processed.
                        logger.warn(e);
                    }
                }

                return message.replace(queryPart, sb.toString());
            }

            return message;
        }

        private RemainingTimeSupplier<QueryException> createRemainingTimeSupplier(long fetchTimeoutMillis) {
            // The budget starts when this is called. Once it is used up,
            // checkAndGetRemainingTimeMillis throws a QueryTimeoutException that states the
            // elapsed and allowed milliseconds.
            return RemainingTimeSupplier.createForTimeout(
                    fetchTimeoutMillis,
                    processingTime -> new QueryTimeoutException(
                            "Processing time [" + processingTime + " ms] has exceeded timeout [" + fetchTimeoutMillis + " ms].",
                            IvrModuleSystemError.FAILED_TO_CONNECT,
                            null),
                    getCurrentTimeSupplier());
        }

        @VisibleForTesting
        LongSupplier getCurrentTimeSupplier() {
            // Both the time budget and the duration reported to the flow listener use this clock.
            return System::currentTimeMillis;
        }
    }

    @Override
    public void accept(ExecutorVisitor visitor) {
        // Double dispatch: the visitor receives this executor with its concrete type.
        visitor.visit(this);
    }

    /**
     * Kept as a subtype so the code that handles QueryException also handles it, while
     * translateQueryError can still tell a timeout apart and report it separately.
     */
    static class QueryTimeoutException extends QueryException {
        public QueryTimeoutException(String message, IvrModuleError error, Throwable cause) {
            super(message, error, cause);
        }
    }
}
