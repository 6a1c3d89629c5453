/*
 * Listens on a Guava EventBus for skill added, changed and removed events. Each handler converts
 * the UserGroupFullValue to a Skill record through the inherited convert and wraps the result in
 * the matching added, changed or removed record. It then tags that record with an EventType via
 * newConfigChangeEvent and hands it to sink together with a key object. The factory, converter and
 * sink are fixed at construction and shared by all three handlers.
 */
package com.syratec.cc.skill.subscriber;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.skill.Skill;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.skill.event.SkillAddedEvent;
import com.syratec.cc.skill.event.SkillChangedEvent;
import com.syratec.cc.skill.event.SkillRemovedEvent;
import com.syratec.dataservices.vccconfig.ConfigEventBusSubscriber;
import com.syratec.dataservices.vccconfig.ConfigEventFactory;
import com.google.common.eventbus.Subscribe;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

public class SkillEventBusSubscriber extends ConfigEventBusSubscriber<UserGroupFullValue, Skill> {

  @Builder
  public SkillEventBusSubscriber(@NonNull ConfigEventFactory configEventFactory,
      @NonNull Function<UserGroupFullValue, Skill> converter,
      @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
    super(configEventFactory, converter, sink);
  }

  @Subscribe
  public void onSkillAdded(SkillAddedEvent event) {
    sink(event.getCurrent(), newConfigChangeEvent(
        com.syratec.avro.config.skill.SkillAddedEvent.newBuilder()
            .setCurrent(convert(event.getCurrent())).build(), EventType.SKILL_ADDED_EVENT));
  }

  @Subscribe
  public void onSkillChanged(SkillChangedEvent event) {
    // The key given to sink here is the previous value, not the current one, so a change is keyed
    // the same way as a removal.
    sink(event.getPrevious(), newConfigChangeEvent(
        com.syratec.avro.config.skill.SkillChangedEvent.newBuilder()
            .setPrevious(convert(event.getPrevious())).setCurrent(convert(event.getCurrent()))
            .build(), EventType.SKILL_CHANGED_EVENT));
  }

  @Subscribe
  public void onSkillRemoved(SkillRemovedEvent event) {
    sink(event.getPrevious(), newConfigChangeEvent(
        com.syratec.avro.config.skill.SkillRemovedEvent.newBuilder()
            .setPrevious(convert(event.getPrevious())).build(), EventType.SKILL_REMOVED_EVENT));
  }

}
