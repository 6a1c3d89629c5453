/*
 * Republishes certificate changes from an event bus as ConfigChangeEvents through a consumer. An
 * update becomes an empty certificates-changed event, and a trust-all option update becomes an
 * event carrying the new flag value.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.certificates.CertificatesChangedEvent;
import com.syratec.avro.config.certificates.CertificatesTrustAllOptionChangedEvent;
import com.syratec.cc.conf.interfaces.events.certificates.CertificatesUpdatedEvent;
import com.syratec.cc.conf.interfaces.events.certificates.TrustAllOptionUpdatedEvent;
import com.google.common.eventbus.Subscribe;

import java.util.function.Consumer;

import lombok.Builder;
import lombok.NonNull;

/**
 * Construction goes through the generated builder, which rejects a missing factory or sink.
 */
@Builder
class CertificatesEventBusSubscriber {

    @NonNull
    private final ConfigEventFactory configEventFactory;

    @NonNull
    private Consumer<ConfigChangeEvent> sink;

    @Subscribe
    public void onCertificatesUpdated(CertificatesUpdatedEvent event) {
        sink.accept(configEventFactory.newConfigChangeEvent(
                new CertificatesChangedEvent(),
                EventType.CERTIFICATES_CHANGED_EVENT));
    }

    @Subscribe
    public void onTrustAllOptionUpdated(TrustAllOptionUpdatedEvent event) {
        // Only the trust-all flag is copied from the bus event; nothing else from it reaches the
        // sink.
        sink.accept(configEventFactory.newConfigChangeEvent(
                new CertificatesTrustAllOptionChangedEvent(event.isTrustAllCertificates()),
                EventType.CERTIFICATES_TRUST_ALL_OPTION_CHANGED_EVENT));
    }

}
