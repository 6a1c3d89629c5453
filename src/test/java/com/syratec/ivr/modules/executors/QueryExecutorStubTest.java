/*
 * Checks the voice path of a query: the prompt played while the web request runs is stopped only
 * when the request's future completes, not when processVoiceAsync returns. The stub is built from
 * mocks, and a spied executor swaps the real web request for a future that the test completes by
 * hand.
 */
package com.syratec.ivr.modules.executors;

import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.media.CallMediaHelper;
import com.syratec.ivr.modules.Query;
import com.syratec.ivr.modules.data.QueryData;
import com.syratec.ivr.modules.httpclient.api.factory.ApiHttpClientLoaner;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class QueryExecutorStubTest {

    /** The background prompt keeps playing while the query runs and is stopped when it ends. */
    @Test
    void promptIsStoppedOnlyWhenQueryCompletes() throws Exception {
        Query query = mock(Query.class);
        // A real, empty QueryData gives the executor default settings instead of the nulls a mock
        // would return.
        when(query.getData()).thenReturn(new QueryData());
        QueryExecutorStub stub = new QueryExecutorStub(QueryExecutorStub.Params.builder()
                .query(query)
                .owner(mock(IvrExecutor.class))
                .authService(mock(QueryModuleAuthService.class))
                .httpClientLoaner(mock(ApiHttpClientLoaner.class))
                .placeholderResolver(mock(QueryRequestParams.PlaceholderResolver.class))
                .queryToLogPresenter(mock(QueryRequestPresenter.class))
                .build());
        IvrFSM fsm = mock(IvrFSM.class);
        CallMediaHelper callMediaHelper = mock(CallMediaHelper.class);
        when(fsm.getCallMediaHelper()).thenReturn(callMediaHelper);
        // Spying keeps the executor's real logic while doWebQueryAsync is stubbed, and doReturn
        // avoids calling the real method during stubbing.
        QueryExecutorStub.QueryExecutor executor = spy(stub.createQueryExecutor(fsm));
        CompletableFuture<Void> webQuery = new CompletableFuture<>();
        doReturn(webQuery).when(executor).doWebQueryAsync();

        executor.processVoiceAsync();
        // The request is still pending at this point, so no stop may have been issued yet.
        verify(callMediaHelper, never()).stopAsyncOperation();

        webQuery.complete(null);
        // Completing the future with null triggers the stop right away, with no wait in the test.
        verify(callMediaHelper).stopAsyncOperation();
    }
}
