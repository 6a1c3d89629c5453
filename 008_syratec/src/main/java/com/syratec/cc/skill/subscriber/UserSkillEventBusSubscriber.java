/*
 * Bridges user-skill added, changed and removed events from a Guava EventBus, which picks the
 * handler by the event's class, to sink. Each handler converts the UserSkillValue payload into
 * UserSkill records with the constructor's converter and builds the matching added, changed or
 * removed record. It then wraps that record with its EventType through newConfigChangeEvent before
 * calling sink.
 */
package com.syratec.cc.skill.subscriber;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.user.skill.UserSkill;
import com.syratec.cc.skill.event.UserSkillAddedEvent;
import com.syratec.cc.skill.event.UserSkillChangedEvent;
import com.syratec.cc.skill.event.UserSkillRemovedEvent;
import com.syratec.cc.skill.event.UserSkillValue;
import com.syratec.dataservices.vccconfig.ConfigEventBusSubscriber;
import com.syratec.dataservices.vccconfig.ConfigEventFactory;
import com.google.common.eventbus.Subscribe;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

public class UserSkillEventBusSubscriber extends
    ConfigEventBusSubscriber<UserSkillValue, UserSkill> {

  @Builder
  public UserSkillEventBusSubscriber(@NonNull ConfigEventFactory configEventFactory,
      @NonNull Function<UserSkillValue, UserSkill> converter,
      @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
    super(configEventFactory, converter, sink);
  }

  @Subscribe
  public void onUserSkillAdded(UserSkillAddedEvent event) {
    sink(event.getCurrent(), newConfigChangeEvent(
        com.syratec.avro.config.user.skill.UserSkillAddedEvent.newBuilder()
            .setCurrent(convert(event.getCurrent())).build(), EventType.USER_SKILL_ADDED_EVENT));
  }

  @Subscribe
  public void onUserSkillChanged(UserSkillChangedEvent event) {
    // Both states are converted, so the converter runs twice for one change; the sink key is
    // previous rather than current.
    sink(event.getPrevious(), newConfigChangeEvent(
        com.syratec.avro.config.user.skill.UserSkillChangedEvent.newBuilder()
            .setPrevious(convert(event.getPrevious())).setCurrent(convert(event.getCurrent()))
            .build(), EventType.USER_SKILL_CHANGED_EVENT));
  }

  @Subscribe
  public void onUserSkillRemoved(UserSkillRemovedEvent event) {
    // Removal uses previous as both the payload and the sink key, since current is null for this
    // event.
    sink(event.getPrevious(), newConfigChangeEvent(
        com.syratec.avro.config.user.skill.UserSkillRemovedEvent.newBuilder()
            .setPrevious(convert(event.getPrevious())).build(), EventType.USER_SKILL_REMOVED_EVENT));
  }

}
