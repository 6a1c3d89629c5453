package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;

/**
 * A skill (user group) of a campaign with its priority there; the name is the skill's.
 */
public class SkillGroupValue extends NamedValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private int priority;
    private UserGroupValue userGroup;

    public SkillGroupValue() {
    }

    public SkillGroupValue(Long id, String name, int priority) {
        this.id = id;
        this.name = name;
        this.priority = priority;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public UserGroupValue getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(UserGroupValue userGroup) {
        this.userGroup = userGroup;
    }

    /**
     * Values are equal when they stand for the same stored row: both have an id and the ids are
     * equal. A value not stored yet (no id) equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass, not instanceof, so an instance of a subclass never equals a plain
        // SkillGroupValue.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SkillGroupValue other = (SkillGroupValue) o;
        // A null id gives false even against a value with the same fields, so two unsaved values
        // never match.
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // The hash changes once setId gives an unsaved value an id. Do not call setId while the
        // value is a key in a hash set or map.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return "SkillGroupValue[id=" + id + ", name=" + name + ", priority=" + priority + ", userGroup=" + userGroup + "]";
    }
}
