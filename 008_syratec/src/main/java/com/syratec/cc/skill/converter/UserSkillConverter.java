/*
 * Turns a UserSkillValue into a UserSkill record with named references to the user and the skill,
 * each from an id and name, plus the level copied unchanged.
 */
package com.syratec.cc.skill.converter;

import com.syratec.avro.config.user.skill.UserSkill;
import com.syratec.cc.skill.event.UserSkillValue;
import com.syratec.cc.utils.converter.ConfigChangeConverter;

public class UserSkillConverter extends ConfigChangeConverter<UserSkillValue, UserSkill> {

  @Override
  public UserSkill convert(UserSkillValue userSkill) {

    return UserSkill.newBuilder()
        .setUser(namedReference(userSkill.getUserId(), userSkill.getUserName()))
        .setSkill(namedReference(userSkill.getSkillId(), userSkill.getSkillName()))
        .setLevel(userSkill.getLevel()).build();
  }
}
