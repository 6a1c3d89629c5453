/*
 * Maps an admin advanced connector to the Avro Connector record. Id, name and description come
 * from the ConnectorLightValue built from it. The HTTP method and URL come from its advanced
 * settings, which are parsed from JSON. Media type and event are always set to their UNKNOWN
 * placeholders.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.connector.Connector;
import com.syratec.avro.config.connector.HttpRequestMethod;
import com.syratec.avro.event.common.media.GenericMediaType;
import com.syratec.cc.interfaces.AdvancedConnectorSettings;
import com.syratec.cc.interfaces.AdvancedConnectorValue;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.dataservices.DataservicesUtils;
import com.syratec.util.StrUtils;
import com.google.common.base.Strings;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * Converts {@link AdvancedConnectorValue} to {@link Connector}
 */
class AdvancedConnectorsConverter {
    /**
     * Converts {@link AdvancedConnectorValue} to {@link Connector}
     * @param connector - Admin UI advanced connector
     * @return converted connector
     * @throws NullPointerException when connector is null or connector's id is null
     */
    public Connector convert(@NonNull AdvancedConnectorValue connector) {
        // Lombok's @NonNull covers only the connector itself, so a null id needs this separate
        // check; it fails with a NullPointerException carrying this message.
        Objects.requireNonNull(connector.getId(), "connector.id is null");
        // A null description from the light value becomes an empty string in the builder helper
        // below.
        final Connector.Builder builder = newConnectorRecordBuilder(ConnectorLightValue.fromAdvanced(connector));
        // The settings are parsed on every call from the JSON string held on the connector.
        final AdvancedConnectorSettings settings = AdvancedConnectorSettings.fromJson(connector.getAdvancedSettings());
        builder.setHttpRequestMethod(httpRequestMethodFrom(settings));
        builder.setUrl(urlToString(settings.getUrl()));
        builder.setMediaType(GenericMediaType.UNKNOWN);
        builder.setEvent(DataservicesUtils.UNKNOWN);
        return builder.build();
    }

    private static Connector.Builder newConnectorRecordBuilder(ConnectorLightValue value) {
        return Connector.newBuilder()
                .setId(value.getId())
                .setName(value.getName())
                .setDescription(Strings.nullToEmpty(value.getDescription()));
    }

    private static HttpRequestMethod httpRequestMethodFrom(AdvancedConnectorSettings settings) {
        // Each of the five known methods maps one to one. Any other value throws
        // IllegalArgumentException naming the method. A null method makes the enum switch throw
        // NullPointerException.
        switch (settings.getMethod()) {
            case HTTP_METHOD_GET: return HttpRequestMethod.GET;
            case HTTP_METHOD_POST: return HttpRequestMethod.POST;
            case HTTP_METHOD_PUT: return HttpRequestMethod.PUT;
            case HTTP_METHOD_PATCH: return HttpRequestMethod.PATCH;
            case HTTP_METHOD_DELETE: return HttpRequestMethod.DELETE;
            default: throw new IllegalArgumentException("Unexpected HTTP method: " + settings.getMethod());
        }

    }

    private static String urlToString(AdvancedConnectorSettings.Url url) {
        if(url == null) {
            return "";
        }
        final StringBuilder result = new StringBuilder(varConstValuesToString(url.getPathParams()));
        if(!url.getQueryParams().isEmpty()) {
            result
                .append("?")
                .append(url.getQueryParams().stream()
                    .map(param -> param.getName() + "=" + varConstValuesToString(param.getValues()))
                    .collect(Collectors.joining("&")));
        }
        return result.toString();
    }

    /**
     * A variable name wins over a constant and is wrapped in @ signs. If both are empty, the value
     * contributes nothing to the URL.
     */
    private static String getVarConstValue(AdvancedConnectorSettings.VarConstValue value) {
        if(!StrUtils.isEmpty(value.getVarName())) {
            return "@" + value.getVarName() + "@";
        } else if(!StrUtils.isEmpty(value.getConstant())) {
            return value.getConstant();
        }
        return "";
    }

    /**
     * Parts are joined with no separator, so a list that is empty or holds only empty values
     * yields "".
     */
    private static String varConstValuesToString(List<AdvancedConnectorSettings.VarConstValue> values) {
        final StringBuilder result = new StringBuilder();
        for (AdvancedConnectorSettings.VarConstValue value : values) {
            result.append(getVarConstValue(value));
        }
        return result.toString();
    }
}
