/*
 * Runs the connectors attached to one call event. run() wraps each ConnectorValue as a
 * ConnectorExecutorData.ConnectorItem and hands the list, with the context and event, to a
 * ConnectorEventHandler that was built with this executor as its ConnectorExecutor. execute()
 * sends one HTTP GET or POST through a client from the shared ConnectionFactory and returns the
 * HTTP status, or a negative code when the request fails. complete() forwards a finished result to
 * the StatsManager. The manager queues instances of this class and uses getSessionId(),
 * doesExpired() and debugStrUrlOfConnectors() to log, expire and cancel them.
 */
package com.syratec.cc.connectors.manager;

import com.syratec.cc.connectors.ConnectorEvent;
import com.syratec.cc.connectors.ConnectorEventContext;
import com.syratec.cc.connectors.ConnectorEventHandler;
import com.syratec.cc.connectors.ConnectorExecutionResultInfo;
import com.syratec.cc.connectors.ConnectorExecutor;
import com.syratec.cc.connectors.ConnectorExecutorData;
import com.syratec.cc.connectors.manager.httpconnection.ConnectionFactory;
import com.syratec.cc.connectors.manager.httpconnection.HttpClientAdapter;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.inf.interfaces.FlagsUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.jboss.logging.Logger;

class ConnectorExecutorImpl implements ConnectorExecutor
{
	/**
	 * Body type for POST requests: the encoded answers are sent as a UTF-8 form body.
	 */
	private static final ContentType CONTENT_TYPE = ContentType.create("application/x-www-form-urlencoded", StandardCharsets.UTF_8);
	
    private final long domainId;
    private final Logger log;
    private final Collection<ConnectorValue> connectors;
    private final ConnectorEventContext context;
    private final ConnectorEvent event;
    private final ConnectorEventHandler connectorEventHandler;
    private final StatsManager statsManager;
    private final ConnectionFactory cf;
    /**
     * Set when the task is built, which is when the manager queues it, so expiry in doesExpired()
     * counts time spent waiting in the queue as well as run time.
     */
    private final long createTime = System.currentTimeMillis();

    public ConnectorExecutorImpl(long domainId, Collection<ConnectorValue> connectors, ConnectorEventContext context, ConnectorEvent event, ConnectionFactory cf, StatsManager statsManager, Logger log)
    {
        this.domainId = domainId;
        this.log = log;
        this.connectors = connectors;
        this.context = context;
        this.event = event;
        this.cf = cf;

        // The handler is given this executor as its ConnectorExecutor, which ties it to this
        // task's domain, connection factory and stats.
        this.connectorEventHandler = new ConnectorEventHandler(this, context.getNumberFormat());

        this.statsManager = statsManager;
    }

	/**
	 * The call session id serves as the task key in the manager's debug logs and in the FAILED
	 * results it reports on cancel.
	 */
	public String getSessionId()
    {
        return event.getCallSessionId();
    }

	public void run()
    {
        // Each item forwards every getter to its ConnectorValue on each call instead of copying
        // the values up front; the list is sized to the connector count.
        Collection<ConnectorExecutorData.ConnectorItem> connectorItems = new ArrayList<ConnectorExecutorData.ConnectorItem>(connectors.size());
        for (final ConnectorValue connector: connectors)
        {
            connectorItems.add(new ConnectorExecutorData.ConnectorItem()
            {

                @Override
				public Long getId()
                {
                    return connector.getId();
                }

                @Override
				public String getName()
                {
                    return connector.getName();
                }

                @Override
				public long getFlags()
                {
                    return connector.getFlags();
                }

                @Override
				public String getUrl()
                {
                    return connector.getUrl();
                }

                @Override
				public String getPostQuery()
                {
                    return connector.getPostQuery();
                }

                @Override
				public String getStartingConnectorMessage()
                {
                    return connector.getStartingConnectorMessage();
                }

                @Override
				public Collection<Long> getPDDispositions()
                {
                    return connector.getPDDispositions();
                }

                @Override
				public String toString()
                {
                    return "id=" + connector.getId() + ", name=" + connector.getName() + ", flags=" + connector.getFlags() + ", url=" + connector.getUrl() + ", postQuery=" + connector.getPostQuery();
                }
            });
        }

        try
        {
            // This runs on a pool worker thread; any Throwable that escapes is dropped here, so
            // the worker loop goes on to its next task.
            this.connectorEventHandler.processConnectors(connectorItems, context, event);
        }
        catch (Throwable e)
        {
            // !! ALL exceptions must be processed inside processConnectors() call !!
        }
    }

    public boolean doesExpired()
    {
        // True once more than TASK_EXPIRATON_TIME (600000 ms) has passed since construction; for
        // example, a task created at 1000 ms expires once the clock passes 601000 ms.
        return createTime + ConnectorManagerImpl.TASK_EXPIRATON_TIME < System.currentTimeMillis();
    }

	@Override
	public void complete(ConnectorExecutionResultInfo connectorExecutionResult)
	{
		// Passes false as the second argument, as the manager's cancelTask() does, while
		// processExecutionResult() passes true.
		statsManager.onExecutionResult(connectorExecutionResult, false);
	}
	
    /**
     * Returns the HTTP status code from the response, or a negative code: -7 for a socket timeout,
     * -5 for another socket error, -6 for an unknown host, -4 for an SSL failure, -2 for a connect
     * timeout, and -3 for anything else, such as a malformed URL, a protocol error or any other
     * exception.
     */
    @Override
    public int execute(ConnectorExecutorData connectorExecutorData)
    {
        if (log.isDebugEnabled())
            log.debug("execute connector:" + connectorExecutorData);

        ConnectorExecutorData.ConnectorItem connector = connectorExecutorData.getConnector();
        long flags = connector.getFlags();
        String urlStringValue = connectorExecutorData.getUrl();
        // Default result for failures that have no code of their own; it is overwritten only once
        // a response status is read.
        int statusCode = -3;
        String statusLine = null;
        String queryParams = null;
        String postParams = null;
		// These stay as placeholders unless trace logging is on when the response arrives; they
		// are printed only in the trace line at the end.
		String responseHeaders = "no response";
		String responseContent = "no response";

        try
        {
            URL url = new URL(urlStringValue);
            // Null when the URL has no query part; it is kept only for the summary log.
            queryParams = url.getQuery();

            // The finally block returns the client with release() whatever the outcome, and this
            // happens before any catch below runs.
            HttpClientAdapter httpClient = cf.getHttpClient();
            try
            {
                if (log.isTraceEnabled())
                    log.trace("httpClient created");

				HttpResponse response;
                // Bit 28 of the connector flags selects a POST with the encoded answers as its
                // body; otherwise a GET is sent to the URL string as given.
                if (FlagsUtil.isSet(flags, 28))
                {
                    String urlExtForm = url.toExternalForm();
                    HttpPost httpPost = new HttpPost(urlExtForm);

                    postParams = connectorExecutorData.getEncodedAnswers();

                    // An empty answer string sends the POST with no body entity at all.
                    if (postParams.length() > 0)
                    {
                        StringEntity reqEntity = new StringEntity(postParams, CONTENT_TYPE);
                        
                        httpPost.setEntity(reqEntity);
                    }

                    if (log.isTraceEnabled())
                        log.trace("try to execute request " + urlStringValue);

                    response = httpClient.execute(httpPost);

                    if (log.isTraceEnabled())
                        log.trace("execution completed for request " + urlStringValue);
                }
                else
                {
                    HttpGet httpGet = new HttpGet(urlStringValue);

                    if (log.isTraceEnabled())
                        log.trace("try to execute request " + urlStringValue);

                    response = httpClient.execute(httpGet);

                    if (log.isTraceEnabled())
                        log.trace("execution completed for request " + urlStringValue);
                }

                HttpEntity entity = response.getEntity();

                // Headers and body are read only for trace output; an Error raised while reading
                // them is logged, and the status is still read afterwards.
                if (log.isTraceEnabled()) {
                    try {
                        Header[] headers = response.getAllHeaders();
                        StringBuilder sb = new StringBuilder();
                        for (Header h : headers) {
                            // Joins the headers as "Name = value" pairs separated by commas, for
                            // example "Content-Type = text/html, Server = x".
                            if (sb.length() != 0)
                                sb.append(", ");
                            sb.append(h.getName()).append(" = ").append(h.getValue());
                        }

                        responseHeaders = sb.toString();

                        if (entity != null)
                            responseContent = EntityUtils.toString(entity);
                    } catch (Error e) {
                        log.trace("Can't parse the response ", e);
                    }
                }
                // Drains any body that was not read, so the connection is left reusable before
                // release(); with trace on, EntityUtils.toString has already read it.
                if (entity != null)
                    entity.consumeContent();

                // The status is read only after the body is handled, so an exception there leaves
                // statusCode at -3 or at the code set by the matching catch.
                statusCode = response.getStatusLine().getStatusCode();
                statusLine = response.getStatusLine().getReasonPhrase();
            }
            finally
            {
                httpClient.release();
            }
        }
        catch (MalformedURLException me)
        {
            // A malformed URL fails before any client is taken, so no release() is involved and
            // the result stays -3.
            log.warn(me + " url=" + urlStringValue + ", connectorId=" +
                     connector.getId() + ", callSessionId=" + connectorExecutorData.getEvent().getCallSessionId());
        }
        catch (UnsupportedEncodingException une)
        {
            log.warn(une + " url=" + urlStringValue +  ", connectorId=" +
                    connector.getId() + ", callSessionId=" + connectorExecutorData.getEvent().getCallSessionId());
        }
        catch (ClientProtocolException cpe)
        {
           //more likely it is parsing error
            log.warn(cpe + " url=" + urlStringValue + ", connectorId=" +
                    connector.getId() + ", callSessionId=" + connectorExecutorData.getEvent().getCallSessionId());
        }
        catch (SocketTimeoutException ste)
        {
            statusCode = -7;
            log.warn(ste + " url=" + urlStringValue + ", connectorId=" +
                    connector.getId() + ", callSessionId=" + connectorExecutorData.getEvent().getCallSessionId());
        }
        catch (SocketException se)
        {
            statusCode = -5;
            log.warn(se + " url=" + urlStringValue + ", connectorId=" +
                    connector.getId() + ", callSessionId=" + connectorExecutorData.getEvent().getCallSessionId());
        }
        catch (UnknownHostException uhe)
        {
            statusCode = -6;
            log.warn(uhe + " url=" + urlStringValue + ", connectorId=" +
                    connector.getId() + ", callSessionId=" + connectorExecutorData.getEvent().getCallSessionId());
        }
        catch (SSLException ssle)
        {
            statusCode = -4;
            log.warn(ssle + " url=" + urlStringValue + ", connectorId=" +
                    connector.getId() + ", callSessionId=" + connectorExecutorData.getEvent().getCallSessionId());
        }
        catch (ConnectTimeoutException cpte)
        {
        	// apache.http.conn.ConnectTimeoutException, unlike SocketTimeoutException, is thrown when we fail to establish a connection
        	statusCode = -2;
            log.warn(cpte + " url=" + urlStringValue + ", connectorId=" +
                    connector.getId() + ", callSessionId=" + connectorExecutorData.getEvent().getCallSessionId());
        }
        catch (IOException ioe)
        {
            // Reached for IOExceptions not matched above, for example an error while draining the
            // body; the subtype catches must stay above this one, because Java rejects a subclass
            // catch placed after its superclass.
            log.warn(ioe + " url=" + urlStringValue + ", connectorId=" +
                    connector.getId() + ", callSessionId=" + connectorExecutorData.getEvent().getCallSessionId());
        }
        catch (Throwable th)
        {
            // Catches runtime exceptions and errors from building or sending the request, so they
            // end as a -3 result instead of propagating into the handler.
            log.warn(th + " url=" + urlStringValue + ", connectorId=" +
                    connector.getId() + ", callSessionId=" + connectorExecutorData.getEvent().getCallSessionId());
        }
        
        // The info summary adds post_params only for POST connectors; the status printed here is
        // the same value returned below.
        if (log.isInfoEnabled())
		{	            
			log.info("Connector executed: domainId=" + domainId + ", URL=" + urlStringValue + ", query_params=" + queryParams + 
					(FlagsUtil.isSet(flags, 28) ? ", post_params=" + postParams : "") +
					", http_status=" + statusCode + ", connectorId=" + connector.getId() + ", callSessionId=" +
					connectorExecutorData.getEvent().getCallSessionId() + ", statusLine=" + statusLine);
		}
		if (log.isTraceEnabled())
		{
			String connectorInfo = "Connector executed: domainId=" + domainId + ", URL=" + urlStringValue + ", query_params=" + queryParams + 
						(FlagsUtil.isSet(flags, 28) ? ", post_params=" + postParams : "") +
						", http_status=" + statusCode + ", connectorId=" + connector.getId()	+ ", callSessionId=" +
						connectorExecutorData.getEvent().getCallSessionId() + ", statusLine=" + statusLine;
											
			// Trace adds the body and headers, which read "no response" when the request failed
			// before they were captured.
			log.trace(connectorInfo + ", content=" + responseContent + ", headers=" + responseHeaders);
		}

        return statusCode;
    }
    
	/**
	 * Builds a compact id/url list for the manager's cancel debug log; "}," is added before each
	 * entry after the first, so connectors 1 and 2 give "{id=1, url=A},{id=2, url=B".
	 */
	String debugStrUrlOfConnectors()
	{
		StringBuilder str = new StringBuilder();
		for (ConnectorValue connector : connectors)
		{
			if (str.length() > 0) str.append("},");
			str.append("{id=").append(connector.getId()).append(", url=").append(connector.getUrl());
		}
		return str.toString();
	}
}
