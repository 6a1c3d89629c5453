/*
 * Maps a classic connector value to an Avro Connector record. Id, name and description come from
 * its light view, the HTTP method comes from its flags, and the URL is taken straight from the
 * value.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.connector.Connector;
import com.syratec.avro.config.connector.HttpRequestMethod;
import com.syratec.avro.event.common.media.GenericMediaType;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.dataservices.DataservicesUtils;
import com.syratec.util.FlagsUtil;
import com.google.common.base.Strings;

import java.util.Objects;

import lombok.NonNull;

class ClassicConnectorsConverter {

    public Connector convert(@NonNull ConnectorValue connector) {
        // The id must be present before the light view is built; a null connector itself is
        // rejected by the annotation.
        Objects.requireNonNull(connector.getId(), "connector.id is null");
        final Connector.Builder builder = newConnectorRecordBuilder(ConnectorLightValue.fromClassic(connector));

        // flag bit 28 selects POST, otherwise GET
        if (FlagsUtil.isSet(connector.getFlags(), 28)) {
            builder.setHttpRequestMethod(HttpRequestMethod.POST);
        } else {
            builder.setHttpRequestMethod(HttpRequestMethod.GET);
        }
        // A missing URL is written as an empty string, so the record never holds null there.
        builder.setUrl(Strings.nullToEmpty(connector.getUrl()));

        //below fields are always set to UNKNOWN for classic connectors
        builder.setMediaType(GenericMediaType.UNKNOWN);
        builder.setEvent(DataservicesUtils.UNKNOWN);

        return builder.build();
    }

    private static Connector.Builder newConnectorRecordBuilder(ConnectorLightValue value) {
        // A null description likewise becomes an empty string.
        return Connector.newBuilder()
                        .setId(value.getId())
                        .setName(value.getName())
                        .setDescription(Strings.nullToEmpty(value.getDescription()));
    }

}
