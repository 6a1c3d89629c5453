/*
 * Holds a campaign action that names a dial profile by id, marshals that id as an XML attribute,
 * and reports whether a given dial profile is the one it refers to. The action itself goes to an
 * action visitor, which carries it out.
 */
package com.syratec.cc.workflow.actions;

import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.workflow.ActionVisitor;
import com.syratec.inf.interfaces.NamedValue;

import javax.ejb.RemoveException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Makes a dial profile the active one of the campaign; profile -1 returns the campaign to basic
 * mode (no profile).
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ChangeActiveProfileAction extends CampaignAction {

    private static final long serialVersionUID = 1L;

    /**
     * Default of profileId, so an action built by the no-arg constructor, or read from XML without
     * the attribute, means basic mode.
     */
    public static final long NO_PROFILE = -1L;

    @XmlAttribute
    protected long profileId = NO_PROFILE;

    public ChangeActiveProfileAction() {
    }

    public ChangeActiveProfileAction(long campaignId, long profileId) {
        super(campaignId);
        this.profileId = profileId;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    @Override
    public boolean isObjectInUse(NamedValue object) throws RemoveException {
        // Only dial profiles are matched here: the id is unboxed and compared by value, and a
        // profile without an id never matches. Any other object goes to the superclass check.
        if (object instanceof DialProfileValue) {
            Long id = ((DialProfileValue) object).getId();
            return id != null && id == profileId;
        }
        return super.isObjectInUse(object);
    }

    @Override
    public <E extends Exception> void accept(ActionVisitor<E> visitor) throws E {
        visitor.visit(this);
    }
}
