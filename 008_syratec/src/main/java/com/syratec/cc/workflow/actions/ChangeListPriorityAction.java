/*
 * Names one dialing list by id, and a priority for it, within a campaign; both are XML attributes.
 * isObjectInUse lets this action report that it refers to a given list and otherwise defers to the
 * superclass. The action then goes to a visitor for execution.
 */
package com.syratec.cc.workflow.actions;

import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.workflow.ActionVisitor;
import com.syratec.inf.interfaces.NamedValue;

import javax.ejb.RemoveException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Sets the priority of a dialing list of the campaign.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ChangeListPriorityAction extends CampaignAction {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    protected long listId;

    @XmlAttribute
    protected int priority;

    public ChangeListPriorityAction() {
    }

    public ChangeListPriorityAction(long campaignId, long listId, int priority) {
        super(campaignId);
        this.listId = listId;
        this.priority = priority;
    }

    public long getListId() {
        return listId;
    }

    public void setListId(long listId) {
        this.listId = listId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public boolean isObjectInUse(NamedValue object) throws RemoveException {
        // A list value is judged only by its id: a null id gives false, and a matching id gives
        // true without consulting the superclass. For example, a list with id 7 matches when
        // listId is 7.
        if (object instanceof PDListValue) {
            Long id = ((PDListValue) object).getId();
            return id != null && id == listId;
        }
        return super.isObjectInUse(object);
    }

    @Override
    public <E extends Exception> void accept(ActionVisitor<E> visitor) throws E {
        visitor.visit(this);
    }
}
