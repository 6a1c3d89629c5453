/*
 * Wraps a skill change, carrying both the state before it and the state after it for subscribers.
 */
package com.syratec.cc.skill.event;

import com.syratec.cc.interfaces.UserGroupFullValue;

public class SkillChangedEvent extends SkillConfigEvent {

    public SkillChangedEvent(UserGroupFullValue previous, UserGroupFullValue current) {
        super(previous, current);
    }
}
