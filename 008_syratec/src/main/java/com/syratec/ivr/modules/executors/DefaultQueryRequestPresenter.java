/*
 * Builds a text description of a query request: a header line with the module name and method,
 * then the resolved URL followed by the configured URL, URL parts and parameters, then sorted
 * headers (full form only), then body parameters when the method allows a body. Both public
 * methods run the same sequence and differ only in the header block. Values flagged secure print
 * as the configured placeholder, listed headers are always masked, and null values print as NA.
 * Variable lookup failures are rethrown unchecked.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.modules.data.QueryData;
import com.syratec.ivr.modules.data.RequestInfo;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.VariableException;
import com.syratec.util.StrUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.Validate;

public class DefaultQueryRequestPresenter implements QueryRequestPresenter {

    /**
     * Printed in place of any null value or null holder.
     */
    public static final String NA = "<NA>";
    /**
     * An empty string when the configuration gives null, so secure values then print as nothing.
     */
    private final String secureValuePlaceholder;
    /**
     * Never null after construction, so contains() needs no guard.
     */
    private final Set<String> noDisplayHeaders;

    @lombok.Data
    @lombok.Builder
    public static final class Configuration {

        /** Placeholder that will replace secure values. */
        private final String secureValuePlaceholder;

        /** Name of headers which values should not be displayed at all. */
        private final Set<String> noDisplayHeaders;
    }

    /**
     * Uses the placeholder "<!>" and no hidden headers, because the constructor turns the null
     * header set into an empty set.
     */
    public static DefaultQueryRequestPresenter create() {
        return create(Configuration.builder()
                .secureValuePlaceholder("<!>")
                .build());
    }

    public static DefaultQueryRequestPresenter create(Configuration configuration) {
        Validate.notNull(configuration, "configuration");

        return new DefaultQueryRequestPresenter(configuration);
    }

    private DefaultQueryRequestPresenter(Configuration configuration) {
        secureValuePlaceholder = Strings.nullToEmpty(configuration.getSecureValuePlaceholder());
        noDisplayHeaders = MoreObjects.firstNonNull(configuration.getNoDisplayHeaders(), Collections.emptySet());
    }

    // //////// //
    // Public //
    // ////// //

    @Override
    public String getLightPresentation(QueryRequestParams requestParams) {
        // Same steps as the full presentation, but without the header block.
        StringBuilder presentation = presentQueryMethod(requestParams);
        presentUrl(presentation, requestParams);
        if (isParamsEncodedInBody(requestParams)) {
            presentBodyParams(presentation, requestParams);
        }
        return presentation.toString();
    }

    @Override
    public String getFullPresentation(QueryRequestParams requestParams) {
        StringBuilder presentation = presentQueryMethod(requestParams);
        presentUrl(presentation, requestParams);
        presentHeaders(presentation, requestParams);
        if (isParamsEncodedInBody(requestParams)) {
            presentBodyParams(presentation, requestParams);
        }
        return presentation.toString();
    }

    // ///////// //
    // Internal //
    // /////// //

    private static boolean isParamsEncodedInBody(QueryRequestParams requestParams) {
        // Body parameters are printed only when the method permits a body. Otherwise the
        // parameters appear only in the "[Orig] params:" line from presentUrl.
        return requestParams.getMethod().isBodyAllowed();
    }

    private static StringBuilder presentQueryMethod(QueryRequestParams requestParams) {
        // For a module named M, this produces "[M] " plus the method name and a trailing space,
        // and the URL is appended right after.
        return new StringBuilder("[" + requestParams.getQueryContext().getModuleName() + "] "
                + requestParams.getMethod().methodName()).append(" ");
    }

    private void presentUrl(StringBuilder presentation, QueryRequestParams requestParams) {
        QueryData data = requestParams.getData();
        try {
            // getUrl() may throw MalformedURLException, which is rethrown below wrapped in a
            // RuntimeException.
            presentation.append(requestParams.getUrl().toString());
            presentation.append(System.lineSeparator()).append("[Orig]").append(" url:").append(data.url);
            // Each URL part goes through presentHolder, so a part bound to a variable shows the
            // variable's name, not its value. The list prints in the form "[a, b]".
            presentation.append(System.lineSeparator()).append("[Orig]").append(" urlParts:")
                    .append(data.urlParts.stream()
                            .map(part -> part.getHolder())
                            .map(this::presentHolder)
                            .collect(Collectors.toList()));
            // Unlike URL parts, parameters are resolved to their current values and printed as
            // "[key=value, ...]", with secure values masked.
            presentation.append(System.lineSeparator()).append("[Orig]").append(" params:")
                    .append(data.parameters.entrySet().stream()
                            .map(entry -> presentParam(requestParams, entry))
                            .collect(Collectors.toList()));
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    private void presentHeaders(StringBuilder presentation, QueryRequestParams requestParams) {
        // Null headers count as empty. The line separator is still appended, which leaves an empty
        // line.
        Map<String, StringValue> headers = MoreObjects.firstNonNull(requestParams.getHeaders(), Collections.emptyMap());
        // Headers are sorted by name so the output order is stable whatever the map type.
        presentation.append(System.lineSeparator()).append(
                headers.entrySet().stream()
                        .sorted(Map.Entry.<String, StringValue>comparingByKey())
                        .map(this::presentHeader)
                        .collect(Collectors.joining(System.lineSeparator()))
        );
    }

    private String presentHeader(Map.Entry<String, StringValue> e) {
        // A header in the no-display set is masked even when its value is not marked secure.
        return e.getKey() + ": " + (noDisplayHeaders.contains(e.getKey()) ? secureValuePlaceholder : presentValue(e.getValue()));
    }

    private void presentBodyParams(StringBuilder presentation, QueryRequestParams requestParams) {
        // A RAW body is rendered from the request template, and every other encoding is rendered
        // as key=value lines.
        if (requestParams.getData().paramEncodingType == QueryData.ParamEncodingType.RAW) {
            presentRawParams(presentation, requestParams);
        } else {
            presentEncodedParams(presentation, requestParams);
        }
    }

    private void presentRawParams(StringBuilder presentation, QueryRequestParams requestParams) {
        try {
            // The request template calls back for each placeholder name. Each name is looked up in
            // the session variables and passed through presentValue, so secure values stay masked
            // inside the raw body.
            String rawBody = requestParams.getData().requestInfo.getRequest(new RequestInfo.Replacer() {
                @Override
                public String replace(String what) {
                    try {
                        Value value = requestParams.getQueryContext().getVariables().getValue(what);
                        return presentValue(value);
                    } catch (VariableException e) {
                        // Wraps the checked exception unchecked, because replace() cannot declare
                        // VariableException.
                        throw Throwables.propagate(e);
                    }
                }
            });

            // A blank body adds nothing, not even the section marker. The marker uses the encoding
            // type's string form, for example "---RAW---".
            if (!StrUtils.isBlank(rawBody)) {
                presentation.append(System.lineSeparator())
                        .append("---").append(requestParams.getData().paramEncodingType).append("---")
                        .append(System.lineSeparator())
                        .append(rawBody);
            }
        } catch (VariableException e) {
            throw Throwables.propagate(e);
        }
    }

    private void presentEncodedParams(StringBuilder presentation, QueryRequestParams requestParams) {
        // A null parameter map counts as empty. Line order follows the map's own iteration order.
        Map<String, ValueHolder> parameters = MoreObjects.firstNonNull(requestParams.getData().parameters, Collections.emptyMap());
        String encodedParams = parameters.entrySet().stream()
                .map(entry -> presentParam(requestParams, entry))
                .collect(Collectors.joining(System.lineSeparator()));
        if (!StrUtils.isBlank(encodedParams)) {
            presentation.append(System.lineSeparator())
                    .append("---").append(requestParams.getData().paramEncodingType).append("---")
                    .append(System.lineSeparator())
                    .append(encodedParams);
        }
    }

    private String presentParam(QueryRequestParams requestParams, Map.Entry<String, ValueHolder> entry) {
        try {
            // Resolves the holder to a value, from the variable it names or from its constant.
            Value value = VariableUtils.getValueFromHolder(requestParams.getQueryContext().getVariables(), entry.getValue());
            return entry.getKey() + "=" + presentValue(value);
        } catch (VariableException error) {
            throw Throwables.propagate(error);
        }
    }

    /**
     * This overload serves header values and prints the raw string. The Value overload below uses
     * convertToString instead.
     */
    private String presentValue(StringValue value) {
        if (value == null) {
            return NA;
        }
        return value.isSecure() ? secureValuePlaceholder : value.getValue();
    }

    private String presentValue(Value value) {
        if (value == null) {
            return NA;
        }
        return value.isSecure() ? secureValuePlaceholder : value.convertToString();
    }

    private String presentHolder(ValueHolder valueHolder) {
        if (valueHolder == null) {
            return NA;
        }
        // A holder bound to a variable shows the variable's name. A constant holder shows its
        // value, masked if it is secure.
        return valueHolder.isVariableSelected()
                ? valueHolder.getVariableName()
                : presentValue(valueHolder.getConstantValue());
    }
}
