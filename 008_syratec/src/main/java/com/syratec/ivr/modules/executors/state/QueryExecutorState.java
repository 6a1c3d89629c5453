/*
 * Keeps the request and response of one query for an executor, on top of the shared executor
 * state. The request side passes through to the `QueryRequestParams`: its headers, its URL and its
 * body bytes. The response side stores one `QueryResult` built from the status code, phrase and
 * body. `params` must be set before any request getter is called. `setResponseResult` must run
 * before the response getters or the expired-token accessors, because each of them reads that
 * result.
 */
package com.syratec.ivr.modules.executors.state;

import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.modules.data.QueryResponseData;
import com.syratec.ivr.modules.executors.QueryException;
import com.syratec.ivr.modules.executors.QueryRequestParams;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.VariableException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class QueryExecutorState extends BaseExecutorState{

    @Getter
    private QueryResult responseResult;
    @Getter
    @Setter
    private QueryRequestParams params;
    @Getter
    @Setter
    private QueryResponseData responseParsedData;

    public QueryExecutorState(ExecutorStateUpdateListener executorStateUpdateListener, Module module) {
        super(executorStateUpdateListener, module);
    }

    public Map<String, StringValue> getRequestHeaders() {
        return params.getHeaders();
    }

    /**
     * A `MalformedURLException` is rewrapped as a `QueryException` carrying `MALFORMED_URL`, so
     * callers handle a single query exception type with an error code.
     */
    public URL getUrl() throws QueryException {
        try {
            return params.getUrl();
        } catch (MalformedURLException e) {
            throw new QueryException("Failed to compose URL", IvrModuleSystemError.MALFORMED_URL, e);
        }
    }

    public byte[] getBytesToWriteInRequest() throws VariableException, IOException {
      return params.getBytesToWriteInRequest();
    }

    /**
     * Each call builds a fresh `QueryResult`, so an expired-token flag set on the previous
     * response is dropped and reads `false` again.
     */
    public void setResponseResult(int code, String phrase, String body) {
        responseResult = new QueryResult(code, phrase, body);
    }

    public int getResponseCode() {
        return responseResult.code;
    }

    public String getResponsePhrase() {
        return responseResult.phrase;
    }

    /**
     * Writes the flag on the current result only; a later `setResponseResult` replaces that result
     * and resets the flag.
     */
    public void setExpiredTokenError(boolean expiredTokenError) {
        responseResult.isExpiredTokenError = expiredTokenError;
    }

    public boolean isExpiredTokenError() {
        return responseResult.isExpiredTokenError;
    }

    /**
     * The code, phrase and body are final once built, and only the expired-token flag can change
     * afterwards.
     */
    @RequiredArgsConstructor
    @EqualsAndHashCode
    @ToString
    public static class QueryResult {

        @Getter
        private final int code;
        @Getter
        private final String phrase;
        @Getter
        private final String body;
        @Setter
        @Getter
        private boolean isExpiredTokenError = false;
    }

}
