/*
 * Listens on a Guava EventBus for IVR script created, updated and removed events. Each handler
 * converts the carried IvrScriptValue with the inherited convert and wraps the result in the
 * matching Avro event. It then builds a ConfigChangeEvent of the matching EventType and passes it
 * to sink, with the original value as the first argument.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.ivr.IvrScript;
import com.syratec.avro.config.ivr.IvrScriptAddedEvent;
import com.syratec.avro.config.ivr.IvrScriptChangedEvent;
import com.syratec.cc.conf.interfaces.events.ivrscript.IvrScriptCreatedEvent;
import com.syratec.cc.conf.interfaces.events.ivrscript.IvrScriptRemovedEvent;
import com.syratec.cc.conf.interfaces.events.ivrscript.IvrScriptUpdatedEvent;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.google.common.eventbus.Subscribe;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

class IvrScriptsEventBusSubscriber
    extends ConfigEventBusSubscriber<IvrScriptValue, IvrScript> {

  @Builder
  public IvrScriptsEventBusSubscriber(
      @NonNull final ConfigEventFactory configEventFactory,
      @NonNull final Function<IvrScriptValue, IvrScript> converter,
      @NonNull final BiConsumer<Object, ConfigChangeEvent> sink) {
    super(configEventFactory, converter, sink);
  }

  @Subscribe
  public void onCreated(final IvrScriptCreatedEvent event) {
    sink(event.getIvrScript(), newConfigChangeEvent(
        new IvrScriptAddedEvent(convert(event.getIvrScript())),
        EventType.IVRSCRIPT_ADDED_EVENT));
  }

  /**
   * Both the new value and the old value are converted, so the changed event carries the new
   * script and the previous one.
   */
  @Subscribe
  public void onUpdated(final IvrScriptUpdatedEvent event) {
    sink(event.getIvrScript(), newConfigChangeEvent(
        new IvrScriptChangedEvent(convert(event.getIvrScript()), convert(event.getOldValue())),
        EventType.IVRSCRIPT_CHANGED_EVENT));
  }

  /**
   * The Avro removed event is named in full because the imported IvrScriptRemovedEvent is the
   * incoming bus event type.
   */
  @Subscribe
  public void onRemoved(final IvrScriptRemovedEvent event) {
    sink(event.getIvrScript(), newConfigChangeEvent(
        new com.syratec.avro.config.ivr.IvrScriptRemovedEvent(convert(event.getIvrScript())),
        EventType.IVRSCRIPT_REMOVED_EVENT));
  }
}
