/*
 * Receives profile-skill added and removed events from a Guava EventBus and converts each
 * UserProfileSkillValue into a UserProfileSkill record with the supplied converter. It wraps that
 * record in the matching added or removed record and passes it with an EventType through
 * newConfigChangeEvent to sink. The value the event carries, current for an addition and previous
 * for a removal, is the first argument to sink.
 */
package com.syratec.cc.skill.subscriber;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.user.profile.skill.UserProfileSkill;
import com.syratec.cc.skill.event.UserProfileSkillAddedEvent;
import com.syratec.cc.skill.event.UserProfileSkillRemovedEvent;
import com.syratec.cc.skill.event.UserProfileSkillValue;
import com.syratec.dataservices.vccconfig.ConfigEventBusSubscriber;
import com.syratec.dataservices.vccconfig.ConfigEventFactory;
import com.google.common.eventbus.Subscribe;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

public class UserProfileSkillEventBusSubscriber extends
    ConfigEventBusSubscriber<UserProfileSkillValue, UserProfileSkill> {

  @Builder
  public UserProfileSkillEventBusSubscriber(@NonNull ConfigEventFactory configEventFactory,
      @NonNull Function<UserProfileSkillValue, UserProfileSkill> converter,
      @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
    super(configEventFactory, converter, sink);
  }

  @Subscribe
  public void onUserProfileSkillAdded(UserProfileSkillAddedEvent event) {
    sink(event.getCurrent(), newConfigChangeEvent(
        com.syratec.avro.config.user.profile.skill.UserProfileSkillAddedEvent.newBuilder()
            .setCurrent(convert(event.getCurrent())).build(),
        EventType.USER_PROFILE_SKILL_ADDED_EVENT));
  }

  @Subscribe
  public void onUserProfileSkillRemoved(UserProfileSkillRemovedEvent event) {
    // A removed event has a null current, so previous is both converted and used as the sink key.
    sink(event.getPrevious(), newConfigChangeEvent(
        com.syratec.avro.config.user.profile.skill.UserProfileSkillRemovedEvent.newBuilder()
            .setPrevious(
                convert(event.getPrevious()))
            .build(), EventType.USER_PROFILE_SKILL_REMOVED_EVENT));
  }

}
