/*
 * Listens for contact field created, updated and removed notifications and turns each into an Avro
 * added, changed or removed event, wrapped by the inherited newConfigChangeEvent together with its
 * EventType. Each handler converts the CRM field through the converter given at construction and
 * hands the result to the inherited sink, keyed by the field object. In the service that builds
 * this subscriber, the sink is its publish method, which derives the partition key from that key.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.contact.field.ContactField;
import com.syratec.avro.config.contact.field.ContactFieldAddedEvent;
import com.syratec.avro.config.contact.field.ContactFieldChangedEvent;
import com.syratec.cc.conf.interfaces.events.crm.ContactFieldCreatedEvent;
import com.syratec.cc.conf.interfaces.events.crm.ContactFieldRemovedEvent;
import com.syratec.cc.conf.interfaces.events.crm.ContactFieldUpdatedEvent;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.google.common.eventbus.Subscribe;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

public class ContactFieldEventBusSubscriber extends ConfigEventBusSubscriber<CRMFieldInfoLight, ContactField> {

    @Builder
    public ContactFieldEventBusSubscriber(@NonNull ConfigEventFactory configEventFactory,
                                          @NonNull Function<CRMFieldInfoLight, ContactField> converter,
                                          @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
        super(configEventFactory, converter, sink);
    }

    @Subscribe
    public void onContactFieldCreated(ContactFieldCreatedEvent event) {
        sink(event.getCrmField(), newConfigChangeEvent(ContactFieldAddedEvent.newBuilder()
                        .setCurrent(convert(event.getCrmField()))
                        .build(),
                EventType.CONTACT_FIELD_ADDED_EVENT));
    }

    @Subscribe
    public void onContactFieldUpdated(ContactFieldUpdatedEvent event) {
        // The changed event carries both versions, previous from getPrevCrmField and current from
        // getCrmField, while the sink key is the current field.
        sink(event.getCrmField(), newConfigChangeEvent(ContactFieldChangedEvent.newBuilder()
                        .setPrevious(convert(event.getPrevCrmField()))
                        .setCurrent(convert(event.getCrmField()))
                        .build(),
                EventType.CONTACT_FIELD_CHANGED_EVENT));
    }

    @Subscribe
    public void onContactFieldRemoved(ContactFieldRemovedEvent event) {
        // The Avro removed event is written fully qualified because the imported
        // ContactFieldRemovedEvent is the incoming bus event with the same simple name; the
        // removed field becomes previous.
        sink(event.getCrmField(), newConfigChangeEvent(com.syratec.avro.config.contact.field.ContactFieldRemovedEvent.newBuilder()
                        .setPrevious(convert(event.getCrmField()))
                        .build(),
                EventType.CONTACT_FIELD_REMOVED_EVENT));
    }

}
