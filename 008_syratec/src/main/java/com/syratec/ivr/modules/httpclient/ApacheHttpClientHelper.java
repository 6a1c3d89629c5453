/*
 * Converts between this module's ApiRequest/response types and Apache HttpClient requests and
 * responses. toApacheRequest picks the Apache request class matching the request method, then
 * attaches the body and copies the headers. fromApacheResponse copies the status, headers and body
 * stream into a DefaultApiResponse whose close action releases the request's connection. The
 * remaining static helpers handle body and header conversion; the class is never instantiated.
 */
package com.syratec.ivr.modules.httpclient;

import com.syratec.ivr.modules.httpclient.api.ApiMessage;
import com.syratec.ivr.modules.httpclient.api.ApiRequest;
import com.syratec.util.CastUtils;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;

public class ApacheHttpClientHelper {

   private ApacheHttpClientHelper() {

   }

   /**
    * Only methods with an explicit case are supported; any other value reaches the default branch
    * and throws. A request carrying a body with a method whose Apache class cannot hold one fails
    * in setEntityFrom.
    */
   public static HttpRequestBase toApacheRequest(ApiRequest apiRequest) {
      String uri = apiRequest.getUri().toString();
      ApiRequest.Method method = apiRequest.getMethod();
      HttpRequestBase httpRequest;
      switch (method) {
         case GET:
            httpRequest = new HttpGet(uri);
            break;
         case POST:
            httpRequest = new HttpPost(uri);
            break;
         case PUT:
            httpRequest = new HttpPut(uri);
            break;
         case DELETE:
            httpRequest = new HttpDelete(uri);
            break;
         case PATCH:
            httpRequest = new HttpPatch(uri);
            break;
         case OPTIONS:
            httpRequest = new HttpOptions(uri);
            break;
         case HEAD:
            httpRequest = new HttpHead(uri);
            break;
         case TRACE:
            httpRequest = new HttpTrace(uri);
            break;
         default:
            throw new UnsupportedOperationException(method.toString());
      }
      if (apiRequest.hasEntity()) {
         setEntityFrom(apiRequest, httpRequest);
      }
      setHeadersFrom(apiRequest, httpRequest);
      return httpRequest;
   }

   /**
    * The body is handed over as a live stream rather than read here, so the connection stays in
    * use until the returned response is closed and its close action calls releaseConnection.
    */
   public static DefaultApiResponse fromApacheResponse(HttpResponse httpResponse, HttpRequestBase httpRequest) throws IOException {
      StatusLine status = httpResponse.getStatusLine();
      DefaultApiResponse.DefaultResponseBuilder responseBuilder = DefaultApiResponse.builder()
         .setStatusCode(status.getStatusCode()).setStatusText(status.getReasonPhrase());
      for (Header httpHeader : httpResponse.getAllHeaders()) {
         responseBuilder.setHeader(httpHeader.getName(), httpHeader.getValue());
      }
      HttpEntity entity = httpResponse.getEntity();
      // Apache leaves the entity null when the response has no body, so the response builder then
      // gets no stream.
      if (entity != null) {
         responseBuilder.setEntityStream(entity.getContent());
      }
      return responseBuilder.setActionOnClose(() -> httpRequest.releaseConnection())
         .build();
   }

   private static void setEntityFrom(ApiRequest apiRequest, HttpRequestBase toHttpRequest) {
      // Of the methods mapped above, only POST, PUT and PATCH extend
      // HttpEntityEnclosingRequestBase in Apache, so a body on GET, DELETE, OPTIONS, HEAD or TRACE
      // throws.
      if (toHttpRequest instanceof HttpEntityEnclosingRequestBase) {
         HttpEntityEnclosingRequestBase entityRequest = CastUtils.cast(toHttpRequest);
         entityRequest.setEntity(getHttpEntity(apiRequest));
      } else {
         throw new UnsupportedOperationException("HTTP method " + apiRequest.getMethod() +
            " does not support sending an entity");
      }
   }

   /**
    * Returns null when the message has no body.
    */
   private static HttpEntity getHttpEntity(ApiMessage request) {
      HttpEntity entity = null;
      if (request.hasEntity()) {
         InputStream entityStream = request.getEntityStream();
         // In-memory streams become a repeatable ByteArrayEntity; EntityByteArrayInputStream
         // supplies its bytes via getBytes instead of being read through.
         if (entityStream instanceof ByteArrayInputStream) {
            byte[] bytes;
            if (entityStream instanceof com.syratec.ivr.modules.httpclient.EntityByteArrayInputStream) {
               com.syratec.ivr.modules.httpclient.EntityByteArrayInputStream inputStream = CastUtils.cast(entityStream);
               bytes = inputStream.getBytes();
            } else {
               try {
                  // Reads whatever remains in the stream; the checked IOException is wrapped
                  // because none of the callers declare it.
                  bytes = ByteStreams.toByteArray(entityStream);
               } catch (IOException e) {
                  throw new RuntimeException(e);
               }
            }
            entity = new ByteArrayEntity(bytes);
         } else {
            // An absent length becomes -1, which Apache's InputStreamEntity treats as unknown;
            // this entity streams once and cannot be replayed.
            long contentLength = request.getContentLength().orElse(-1L);
            entity = new InputStreamEntity(entityStream, contentLength);
         }
      }
      return entity;
   }

   private static void setHeadersFrom(ApiMessage request, HttpMessage httpMessage) {
      for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
         // setHeader replaces any header of the same name already on the message rather than
         // adding a second one.
         httpMessage.setHeader(entry.getKey(), entry.getValue());
      }
   }

}
