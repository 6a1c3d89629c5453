/*
 * Checks that running a manual connector with flag bit 29 set adds the call's worksheet answers to
 * the data sent to the executor. Each answer is named by its campaign question. The answers come
 * from the task's saved worksheet, the names from the campaign manager's worksheet request. The
 * result appears in the executor's encoded answers.
 */
package com.syratec.cc.ui.agent.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.connectors.ConnectorEventHandler;
import com.syratec.cc.connectors.ConnectorExecutor;
import com.syratec.cc.connectors.ConnectorExecutorData;
import com.syratec.cc.interfaces.CallAttachedData;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.interfaces.agent.AgentConnectorValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.agent.AgentObjectsCache;
import com.syratec.cc.ui.agent.model.AgentConnection;
import com.syratec.cc.ui.agent.model.AgentInfoImpl;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskInfo;
import com.syratec.cc.ui.agent.model.CampaignManager;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.util.FlagsUtil;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class ConnectorsControllerTest {

    /** A connector flagged to add the worksheet (bit 29) sends the answers under the campaign's question names. */
    @Test
    void manualConnectorAddsTheCampaignWorksheetAnswers() {
        AgentConnection connection = mock(AgentConnection.class);
        AgentObjectsCache cache = mock(AgentObjectsCache.class);
        // Stubbed so the controller gets a storage object rather than Mockito's default null.
        when(cache.getCavs()).thenReturn(mock(ObjectStorage.class));
        when(connection.getObjectsCache()).thenReturn(cache);
        when(connection.getPersonalInfo()).thenReturn(mock(AgentInfoImpl.class));
        CampaignManager campaigns = mock(CampaignManager.class);
        when(connection.getCampaignManager()).thenReturn(campaigns);
        PDQuestionValue question = new PDQuestionValue();
        question.setId(5L);
        question.setName("Rating");
        // Answers the worksheet request for campaign 3 at once by calling the listener passed as
        // the second argument with the single question, id 5 named "Rating".
        doAnswer(i -> {
            i.<RequestListener<Object>>getArgument(1).done(Collections.singletonList(question));
            return null;
        }).when(campaigns).requestWorksheet(eq(3L), any());
        CallInfo info = new CallInfo("c1", 2, "4155550101", "800");
        // Campaign 3 ties the call to the stubbed worksheet request above.
        info.setCampaignId(3L);
        CallTask task = mock(CallTask.class);
        when(task.getTaskInfo()).thenReturn(new CallTaskInfo(info));
        // The saved worksheet holds the answer "good" for question id 5, which the question list
        // turns into "Rating".
        when(task.getWorksheetToSave()).thenReturn(new CallAttachedData.Worksheet(3L, 0L, 0L,
                Collections.singletonMap(5L, "good"), true));
        ConnectorExecutor executor = mock(ConnectorExecutor.class);

        // The connector's parameter string is "a=1", and its flags have only bit 29 set.
        new ConnectorsController(connection, new ConnectorEventHandler(executor, null)).processManualConnector(
                new AgentConnectorValue(1L, FlagsUtil.set(0L, 29), "CRM", null, "http://127.0.0.1/crm", "a=1", null, null), task);

        ArgumentCaptor<ConnectorExecutorData> data = ArgumentCaptor.forClass(ConnectorExecutorData.class);
        // timeout waits up to five seconds, so the check also passes when execute is called from
        // another thread.
        verify(executor, timeout(5000)).execute(data.capture());
        // The connector's own parameters come first, then each answer as name=value, joined with
        // &.
        assertEquals("a=1&Rating=good", data.getValue().getEncodedAnswers());
    }
}
