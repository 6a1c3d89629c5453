/*
 * Tests a controller that drives an embedded browser page: requests become JavaScript calls, and
 * messages from the page become handler calls. A fake browser records the URL it is told to load,
 * the listener the controller registers, and every script it is asked to run. The tests fire page
 * loads and messages through that recorded listener. They check that requests wait for the page
 * and keep their order across a load, that a second load calls the reload callback, and that
 * unknown or non-JSON messages are dropped.
 */
package com.syratec.scc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.inf.SecureValue;
import com.syratec.scc.browser.Browser;
import com.syratec.scc.data.SccAgentStatus;
import com.syratec.scc.data.SccLoginType;
import com.syratec.scc.data.SccPage;
import com.syratec.scc.request.SccLoginRequest;
import com.syratec.scc.request.SccLoginRequestValue;
import com.syratec.scc.request.SccShowPageRequest;
import com.syratec.scc.request.SccShowPageValue;
import com.syratec.scc.response.SccActiveInteractionsTotalsResponse;
import com.syratec.scc.response.SccAgentStatisticsResponse;
import com.syratec.scc.response.SccCanAcceptItemNotification;
import com.syratec.scc.response.SccFlashNotification;
import com.syratec.scc.response.SccInteractionReturnToQueueNotification;
import com.syratec.scc.response.SccLoginResponse;
import com.syratec.scc.response.SccLogoutResponse;
import com.syratec.scc.response.SccNetworkIsDownNotification;
import com.syratec.scc.response.SccNetworkIsUpNotification;
import com.syratec.scc.response.SccNewAcdNotification;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class SccBrowserControllerTest {

    @Test
    void requestsWaitForThePageAndAReloadAsksForANewLogin() {
        FakeBrowser browser = new FakeBrowser();
        AtomicInteger reloads = new AtomicInteger();
        // Building the controller registers a listener and loads the URL at once; the counter
        // counts calls of the reload callback.
        SccBrowserController controller = new SccBrowserController(browser, "https://scc.local/", new Handler(),
                reloads::incrementAndGet);
        assertEquals("https://scc.local/", browser.url);

        // The page has not loaded yet, so this call returns without any script having run.
        controller.sendRequestSynchronously(new SccLoginRequest(new SccLoginRequestValue("tenant", "super",
                SecureValue.create(true, "hash"), SccLoginType.SUPERVISOR)), 5000);
        assertTrue(browser.scripts.isEmpty());

        // The first page load releases the held login request.
        browser.listener.onPageLoaded("https://scc.local/");
        controller.sendRequestSynchronously(new SccShowPageRequest(new SccShowPageValue(SccPage.SUPERVISOR)), 5000);
        // The held login comes first and is followed by the show-page request, so held requests
        // keep their order.
        assertEquals(2, browser.scripts.size());
        assertTrue(browser.scripts.get(0).contains("\"type\":\"login\""));
        // The script carries the password value given to SecureValue.create.
        assertTrue(browser.scripts.get(0).contains("\"password\":\"hash\""));
        assertTrue(browser.scripts.get(1).contains("\"page\":\"SUPERVISOR\""));
        // The first load of the page does not count as a reload.
        assertEquals(0, reloads.get());

        // A second load of the page counts as a reload and calls the callback once.
        browser.listener.onPageLoaded("https://scc.local/");
        assertEquals(1, reloads.get());
        controller.dispose();
    }

    @Test
    void requestsSentWhileThePageLoadsFollowTheOlderOnes() throws Exception {
        FakeBrowser browser = new FakeBrowser();
        SccBrowserController controller = new SccBrowserController(browser, "", new Handler(), () -> { });
        controller.sendRequest(new SccLoginRequest(new SccLoginRequestValue("tenant", "super",
                SecureValue.create(true, "hash"), SccLoginType.SUPERVISOR)));
        // The private sender executor is fetched so the test can hold it busy with its own task.
        Field field = SccBrowserController.class.getDeclaredField("sender");
        field.setAccessible(true);
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch gate = new CountDownLatch(1);
        ((ExecutorService) field.get(controller)).execute(() -> {
            busy.countDown();
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Waits until the blocking task is running, so the next send is queued behind it.
        busy.await();
        // Sent before the page loads, while the sender is still blocked.
        controller.sendRequest(new SccShowPageRequest(new SccShowPageValue(SccPage.SUPERVISOR)));
        // The page loads while the earlier request still waits in the sender.
        browser.listener.onPageLoaded("");
        gate.countDown();
        // The synchronous send lets the test wait until everything queued before it has run.
        controller.sendRequestSynchronously(new SccShowPageRequest(new SccShowPageValue(SccPage.SUPERVISOR)), 5000);

        // All three requests run, with the login that was sent first still at the front.
        assertEquals(3, browser.scripts.size());
        assertTrue(browser.scripts.get(0).contains("\"type\":\"login\""));
        controller.dispose();
    }

    @Test
    void agentStatisticsReachTheHandlerAndUnknownMessagesAreDropped() {
        FakeBrowser browser = new FakeBrowser();
        Handler handler = new Handler();
        // The controller is disposed at once; messages sent through the listener it registered
        // still reach the handler.
        new SccBrowserController(browser, "", handler, () -> { }).dispose();

        // The second agent has a null status, which must come through as null.
        browser.listener.onMessage("{\"type\":\"agentStatistics\",\"value\":{\"stats\":"
                + "[{\"agentId\":7,\"status\":\"Ready\"},{\"agentId\":8,\"status\":null}]}}");
        browser.listener.onMessage("{\"type\":\"somethingElse\"}");
        // Neither an unknown type nor text that is not JSON reaches the handler or throws.
        browser.listener.onMessage("not json");

        // Only the statistics message produced a handler call.
        assertEquals(1, handler.stats.size());
        List<SccAgentStatus> stats = new ArrayList<>(handler.stats.get(0));
        assertEquals(new SccAgentStatus(7, "Ready"), stats.get(0));
        assertEquals(new SccAgentStatus(8, null), stats.get(1));
    }

    /**
     * Records what the controller asks of the browser instead of showing a page.
     */
    private static class FakeBrowser implements Browser {
        Listener listener;
        String url;
        final List<String> scripts = new ArrayList<>();

        public JComponent getView() {
            return new JPanel();
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        public void loadURL(String url) {
            this.url = url;
        }

        /**
         * Synchronized because the controller may run scripts from its sender thread.
         */
        public synchronized void executeJavaScript(String script) {
            scripts.add(script);
        }

        public void dispose() {
        }
    }

    /**
     * Keeps the agent statistics it receives; every other message type is ignored.
     */
    private static class Handler implements SccResponseHandler {
        final List<Collection<SccAgentStatus>> stats = new ArrayList<>();

        public void handle(SccAgentStatisticsResponse message) {
            stats.add(message.getValue().getStats());
        }

        public void handle(SccNetworkIsUpNotification message) {
        }

        public void handle(SccNetworkIsDownNotification message) {
        }

        public void handle(SccCanAcceptItemNotification message) {
        }

        public void handle(SccFlashNotification message) {
        }

        public void handle(SccActiveInteractionsTotalsResponse message) {
        }

        public void handle(SccLogoutResponse message) {
        }

        public void handle(SccLoginResponse message) {
        }

        public void handle(SccInteractionReturnToQueueNotification message) {
        }

        public void handle(SccNewAcdNotification message) {
        }
    }
}
