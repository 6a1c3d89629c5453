/*
 * Wraps a removed skill; current is null since no state remains afterwards.
 */
package com.syratec.cc.skill.event;

import com.syratec.cc.interfaces.UserGroupFullValue;

public class SkillRemovedEvent extends SkillConfigEvent {

    public SkillRemovedEvent(UserGroupFullValue previous) {
        super(previous, null);
    }
}
