/*
 * Serializable REST model of a connector URL, split into an ordered list of path parameters
 * (scheme, host and path) and a list of named query parameters, bound to the JSON keys pathParams
 * and queryParams. Lombok generates setters, constructors, equals, hashCode, toString and a
 * toBuilder builder. The two hand-written getters take the place of the generated ones, so callers
 * get an empty immutable list where a list is null. Lombok's equals and hashCode call available
 * getters by default, so an instance with a null list equals one with an empty list. The Schema
 * text serves only as API documentation.
 */
package com.syratec.ws.admin.rest.connectors.model.advanced;

import com.syratec.ws.admin.rest.connectors.model.parameter.RParameter;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Url part for advanced connectors
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true, builderClassName = "RWebUrlBuilder")
@Schema(
        name = "WebUrl",
        description =
                "<p>A URL for HTTP (or HTTPS) is normally made up of three or four components:</p>" +
                        "<ul>" +
                        "<li><b>A scheme.</b> " +
                        "The scheme identifies the protocol to be used to access the resource on the Internet. " +
                        "It can be HTTP (without SSL) or HTTPS (with SSL).</li>" +
                        "<li><b>A host.</b> " +
                        "The host name identifies the host that holds the resource. " +
                        "For example, www.example.com.</li>" +
                        "<li><b>A path.</b> The path identifies the specific resource in the host that " +
                        "the web client wants to access. For example, /software/htp/cics/index.html.</li>" +
                        "<li><b>A query string.</b> " +
                        "If a query string is used, it follows the path component, and provides a string of information " +
                        "that the resource can use for some purpose (for example, as parameters for a search " +
                        "or as data to be processed). The query string is usually a string of name and value pairs; " +
                        "for example, term=bluebird. Name and value pairs are separated from each other by an " +
                        "ampersand (&amp;); for example, term=bluebird&amp;source=browser-search.</li>" +
                        "</ul>"
)
public class RWebUrl implements Serializable {
    // Fixed so that serialized instances stay readable after recompilation, as long as the fields
    // stay compatible.
    private static final long serialVersionUID = 5483137842231917683L;

    // Shared by the Schema names and the JSON property names, so the documented and serialized key
    // for each list is the same string.
    public static final String PATH_PARAMS = "pathParams";
    public static final String QUERY_PARAMS = "queryParams";

    // @Valid makes bean validation descend into each RParameter element; the rule that the first
    // parameter must be an http or https constant appears here only in the documentation text.
    @Valid
    @Schema(
            name = PATH_PARAMS,
            required = true,
            description =
                    "A list of constant or call variable parameters that " +
                            "represent scheme, host and path components of this URL. " +
                            "For 'advanced' connectors the first parameter must be a constant that starts " +
                            "with 'http://' or 'https://'. " +
                            "For 'classic' connectors the first parameter can be a constant that " +
                            "starts with 'http://' or 'https://' or call variable.",
            example = "https://www.google.com/software/htp/cics/index.html"
    )
    @JsonProperty(PATH_PARAMS)
    private List<RParameter> pathParams;

    // Not marked required, so it may be absent or null; the getter below then yields an empty
    // list.
    @Valid
    @Schema(
            name = QUERY_PARAMS,
            description =
                    "A list of constant or call variable parameters that represent query string component of this URL.",
            example = "term=bluebird&source=browser-search"
    )
    @JsonProperty(QUERY_PARAMS)
    private List<RNamedParameter> queryParams;

    // Returns the stored list as it is when one is set, otherwise an empty ImmutableList; adding
    // to that empty list throws UnsupportedOperationException, so use the setter or the builder to
    // supply elements.
    public List<RParameter> getPathParams() {
        return MoreObjects.firstNonNull(pathParams, ImmutableList.of());
    }

    // Same null handling as getPathParams: a missing query list becomes an empty immutable list,
    // so a URL without a query string needs no null checks.
    public List<RNamedParameter> getQueryParams() {
        return MoreObjects.firstNonNull(queryParams, ImmutableList.of());
    }
}
