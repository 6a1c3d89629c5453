package com.syratec.ivr.modules.httpclient.api;

import java.net.URI;
import java.util.OptionalLong;
import java.util.concurrent.TimeUnit;

/**
 * Outgoing request; the timeout and content length stay empty unless set.
 */
public interface ApiRequest extends ApiMessage {

    /**
     * Empty means the client decides the timeout.
     */
    OptionalLong getRequestTimeoutMillis();

    URI getUri();

    /**
     * May be null when no Accept header was set.
     */
    String getAccept();

    Method getMethod();

    /**
     * Narrows CommonBuilder to request-specific fields.
     */
    interface Builder extends CommonBuilder<Builder>, Buildable<ApiRequest> {
        Builder setRequestTimeout(long timeout, TimeUnit timeUnit);

        Builder setUri(URI uri);

        Builder setAccept(String accept);

        Builder setContentLength(long contentLength);
    }

    /**
     * HTTP methods the client can send.
     */
    enum Method {

        /**
         * The GET method means retrieve whatever information (in the form of an
         * entity) is identified by the Request-URI.
         * The GET method MAY be conditional or partial; both kinds of GET require additional information to be provided in the request headers.
         */
        GET,
        /**
         * The POST method is used to request that the origin server accept the entity enclosed in the request as a new subordinate of the resource identified by the Request-URI in the Request-Line.
         * <br>
         * POST is designed to allow a uniform method to cover the following functions:
         * <ul>
         *     <li>Annotation of existing resources;
         *     <li>Posting a message to a bulletin board, newsgroup, mailing list, or similar group of articles;
         *     <li>Providing a block of data, such as the result of submitting a form, to a data-handling process;
         *     <li>Extending a database through an append operation.
         * </ul>
         * <br>
         * If a resource has been created on the origin server, the response SHOULD be 201 (Created) and contain an entity which describes the status of the request and refers to the new resource, and a Location header.
         */
        POST,
        /**
         * The PUT method requests that the enclosed entity be stored under the supplied Request-URI.
         * If the Request-URI refers to an already existing resource, the enclosed entity SHOULD be considered as a modified version of the one residing on the origin server.
         * If the Request-URI does not point to an existing resource, and that URI is capable of being defined as a new resource by the requesting user agent,
         * the origin server can create the resource with that URI.
         * <br>
         * The fundamental difference between the POST and PUT requests is reflected in the different meaning of the Request-URI.
         * The URI in a POST request identifies the resource that will handle the enclosed entity.
         * That resource might be a data-accepting process, a gateway to some other protocol, or a separate entity that accepts annotations.
         * In contrast, the URI in a PUT request identifies the entity enclosed with the request -- the user agent knows what URI is intended and the server MUST NOT attempt to apply the request to some other resource.
         * If the server desires that the request be applied to a different URI, it MUST send a 301 (Moved Permanently) response; the user agent MAY then make its own decision regarding whether or not to redirect the request.
         * <br>
         * A single resource MAY be identified by many different URIs.
         * For example, an article might have a URI for identifying "the current version" which is separate from the URI identifying each particular version.
         * In this case, a PUT request on a general URI might result in several other URIs being defined by the origin server.
         * <br>
         * HTTP/1.1 does not define how a PUT method affects the state of an origin server.
         * <br>
         * Unless otherwise specified for a particular entity-header, the entity-headers in the PUT request SHOULD be applied to the resource created or modified by the PUT.
         */
        PUT,
        /**
         * The DELETE method requests that the origin server delete the resource identified by the Request-URI.
         * This method MAY be overridden by human intervention (or other means) on the origin server.
         * The client cannot be guaranteed that the operation has been carried out, even if the status code returned from the origin server indicates that the action has been completed successfully.
         * However, the server SHOULD NOT indicate success unless, at the time the response is given, it intends to delete the resource or move it to an inaccessible location.
         * <br>
         * A successful response SHOULD be 200 (OK) if the response includes an entity describing the status, 202 (Accepted) if the action has not yet been enacted, or 204 (No Content) if the action has been enacted but the response does not include an entity.
         * <br>
         * If the request passes through a cache and the Request-URI identifies one or more currently cached entities, those entries SHOULD be treated as stale.
         * Responses to this method are not cacheable.
         */
        DELETE,
        /**
         * RFC 5789 defines PATCH method.
         * <br>
         * The common usage pattern for the HTTP PATCH method is as follows: a client fetches a document using GET, edits it, then sends it back using either PUT or PATCH.
         * PUT applies the updated document to the old one, thus entailing remembering unchanged parts.
         * With PATCH, only a canned series of changes are applied, without the need to resend the unchanged parts.
         * The difference between the PUT and PATCH requests is reflected in the way the server processes the enclosed entity to modify the resource identified by the Request-URI.
         * In a PUT request, the enclosed entity is considered to be a modified version of the resource stored on the origin server, and the client is requesting that the stored version be replaced.
         * With PATCH, however, the enclosed entity contains a set of instructions describing how a resource currently residing on the origin server should be modified to produce a new version. The PATCH
         * method affects the resource identified by the Request-URI, and it also MAY have side effects on other resources; i.e., new
         * resources may be created, or existing ones modified, by the application of a PATCH.
         * <br>
         * A new HTTP-specific media type is added to the IANA media type repository.
         * For example, "application/patch+xml" (patch document in XML) or "application/json-patch+json" (JSON-Patch document in JSON) can now be used in the Content-Type header field of the request.
         * <br>
         * No common format has yet been defined for patch documents.
         * An algorithm for applying JSON Patch documents to JSON documents is documented in RFC 6902.
         */
        PATCH,
        /**
         * The OPTIONS method represents a request for information about the communication options available on the request/response chain identified by the Request-URI.
         * This method allows the client to determine the options and/or requirements associated with a resource, or the capabilities of a server, without implying a resource action or initiating a resource retrieval.
         * <br>
         * Responses to this method are not cacheable.
         * <br>
         * If the OPTIONS request includes an entity-body (as indicated by the presence of Content-Length or Transfer-Encoding), then the media type MUST be indicated by a Content-Type field.
         * Although this specification does not define any use for such a body, future extensions to HTTP might use the OPTIONS body to make more detailed queries on the server.
         * A server that does not support such an extension MAY discard the request body.
         * <br>
         * If the Request-URI is an asterisk ("*"), the OPTIONS request is intended to apply to the server in general rather than to a specific resource.
         * Since a server's communication options typically depend on the resource, the "*" request is only useful as a "ping" or "no-op" type of method; it does nothing beyond allowing the client to test the capabilities of the server.
         * For example, this can be used to test a proxy for HTTP/1.1 compliance (or lack thereof).
         * <br>
         * If the Request-URI is not an asterisk, the OPTIONS request applies only to the options that are available when communicating with that resource.
         * <br>
         * A 200 response SHOULD include any header fields that indicate optional features implemented by the server and applicable to that resource (e.g., Allow), possibly including extensions not defined by this specification.
         * The response body, if any, SHOULD also include information about the communication options.
         * The format for such a body is not defined by this specification, but might be defined by future extensions to HTTP.
         * Content negotiation MAY be used to select the appropriate response format.
         * If no response body is included, the response MUST include a Content-Length field with a field-value of "0".
         * <br>
         * The Max-Forwards request-header field MAY be used to target a specific proxy in the request chain.
         * When a proxy receives an OPTIONS request on an absoluteURI for which request forwarding is permitted, the proxy MUST check for a Max-Forwards field.
         * If the Max-Forwards field-value is zero ("0"), the proxy MUST NOT forward the message; instead, the proxy SHOULD respond with its own communication options.
         * If the Max-Forwards field-value is an integer greater than zero, the proxy MUST decrement the field-value when it forwards the request.
         * If no Max-Forwards field is present in the request, then the forwarded request MUST NOT include a Max-Forwards field.
         */
        OPTIONS,
        /**
         * The HEAD method is identical to GET except that the server MUST NOT return a message-body in the response.
         * <br>
         * The metainformation contained in the HTTP headers in response to a HEAD request SHOULD be identical to the information sent in response to a GET request.
         * This method can be used for obtaining metainformation about the entity implied by the request without transferring the entity-body itself.
         * This method is often used for testing hypertext links for validity, accessibility, and recent modification.
         * <br>
         * The response to a HEAD request MAY be cacheable in the sense that the information contained in the response MAY be used to update a previously cached entity from that resource.
         * If the new field values indicate that the cached entity differs from the current entity (as would be indicated by a change in Content-Length, Content-MD5, ETag or Last-Modified), then the cache MUST treat the cache entry as stale.
         */
        HEAD,
        /**
         * The TRACE method is used to invoke a remote, application-layer loop- back of the request message.
         * The final recipient of the request SHOULD reflect the message received back to the client as the entity-body of a 200 (OK) response.
         * The final recipient is either the origin server or the first proxy or gateway to receive a Max-Forwards value of zero (0) in the request.
         * A TRACE request MUST NOT include an entity.
         * <br>
         * TRACE allows the client to see what is being received at the other end of the request chain and use that data for testing or diagnostic information.
         * The value of the Via header field is of particular interest, since it acts as a trace of the request chain.
         * Use of the Max-Forwards header field allows the client to limit the length of the request chain, which is useful for testing a chain of proxies forwarding messages in an infinite loop.
         * <br>
         * If the request is valid, the response SHOULD contain the entire request message in the entity-body, with a Content-Type of "message/http".
         * Responses to this method MUST NOT be cached.
         */
        TRACE
    }
}
