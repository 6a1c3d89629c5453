/*
 * Checked exception recording the id of a skill that a supervisor is not allowed to manage; the
 * message embeds that id.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

public class SupervisorCannotManageSkillException extends Exception {

    private final long skillId;

    public SupervisorCannotManageSkillException(long skillId) {
        super("Supervisor can not manage skill with id " + skillId);
        this.skillId = skillId;
    }

    public long getSkillId() {
        return skillId;
    }
}
