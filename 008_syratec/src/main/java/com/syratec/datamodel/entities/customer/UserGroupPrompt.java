/*
 * Maps the user_group_prompts row that links a user group to a prompt. Its composite key,
 * UserGroupPromptEmbeddedId, holds both ends, and the group and prompt accessors read and write
 * through that key. The display name is the only column of its own. getUserGroupPromptValue
 * returns the display name with both ids, and setUserGroupPromptValue copies back only the display
 * name, so the key is never changed through it.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.UserGroupPromptValue;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@Table(name="user_group_prompts")
public class UserGroupPrompt implements Serializable {
    
    /**
     * Created eagerly so that setUserGroup and setPrompt work on an instance made with the
     * no-argument constructor.
     */
    private UserGroupPromptEmbeddedId pk = new UserGroupPromptEmbeddedId();
    private String displayName;

    public UserGroupPrompt() {
        
    }
    
    public UserGroupPrompt(UserGroupPromptEmbeddedId pk) {
        this.pk = pk;
    }
    
    @EmbeddedId
    public UserGroupPromptEmbeddedId getPk() {
        return pk;
    }

    public void setPk(UserGroupPromptEmbeddedId pk) {
        this.pk = pk;
    }    
    
    @Transient
    public UserGroup getUserGroup() {
        return getPk().getUserGroup();
    }
    
    public void setUserGroup(UserGroup userGroup) {
        getPk().setUserGroup(userGroup);
    }
    
    @Transient
    public Prompt getPrompt() {
        return getPk().getPrompt();
    }
    
    public void setPrompt(Prompt prompt) {
        getPk().setPrompt(prompt);
    }

    @Column(name="display_name")
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * A missing group or prompt yields a null id in the value instead of an exception.
     */
    @Transient
    public UserGroupPromptValue getUserGroupPromptValue() {
        return new UserGroupPromptValue(
                getDisplayName(),
                (getUserGroup() != null) ? getUserGroup().getId() : null,
                (getPrompt() != null) ? getPrompt().getId() : null
        );
    }

    @Transient
    public void setUserGroupPromptValue(Session session, UserGroupPromptValue value) {
        setDisplayName(value.getDisplayName());
    }       

}
