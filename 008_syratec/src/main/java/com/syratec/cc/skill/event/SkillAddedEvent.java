/*
 * Wraps a newly added skill; previous is passed as null because nothing existed before.
 */
package com.syratec.cc.skill.event;

import com.syratec.cc.interfaces.UserGroupFullValue;

public class SkillAddedEvent extends SkillConfigEvent {

    public SkillAddedEvent(UserGroupFullValue current) {
        super(null, current);
    }
}
