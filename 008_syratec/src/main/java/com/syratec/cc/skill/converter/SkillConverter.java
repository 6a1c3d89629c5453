/*
 * Maps a UserGroupFullValue into a builder-made Skill record, copying the id as a string, name,
 * description and message of the day, and deriving routeVoiceMails from its flags.
 */
package com.syratec.cc.skill.converter;

import com.syratec.avro.config.skill.Skill;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.utils.converter.ConfigChangeConverter;
import com.syratec.util.FlagsUtil;

public class SkillConverter extends ConfigChangeConverter<UserGroupFullValue, Skill> {

  @Override
  public Skill convert(UserGroupFullValue skill) {

    return Skill.newBuilder()
        .setId(String.valueOf(skill.getId()))
        .setName(skill.getName())
        .setDescription(skill.getDescription())
        .setMessageOfTheDay(skill.getMotD())
        .setRouteVoiceMails(FlagsUtil.isSet(skill.getFlags(), 0)).build();

  }
}
