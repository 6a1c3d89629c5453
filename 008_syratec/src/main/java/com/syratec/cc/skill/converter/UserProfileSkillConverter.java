/*
 * Turns a UserProfileSkillValue into a UserProfileSkill record holding two named references, one
 * for the profile and one for the skill, each built from an id and name pair.
 */
package com.syratec.cc.skill.converter;

import com.syratec.avro.config.user.profile.skill.UserProfileSkill;
import com.syratec.cc.skill.event.UserProfileSkillValue;
import com.syratec.cc.utils.converter.ConfigChangeConverter;

public class UserProfileSkillConverter extends ConfigChangeConverter<UserProfileSkillValue, UserProfileSkill> {

  @Override
  public UserProfileSkill convert(UserProfileSkillValue userProfileSkill) {
    return UserProfileSkill.newBuilder()
        .setUserProfile(namedReference(userProfileSkill.getProfileId(), userProfileSkill.getProfileName()))
        .setSkill(namedReference(userProfileSkill.getSkillId(), userProfileSkill.getSkillName())).build();
  }
}
