/*
 * Names a list of a campaign and a completion threshold in percent, all as XML attributes; percent
 * is stored without range checking. The trigger reports both the list and the campaign as in use,
 * and it counts list id and percent in equality.
 */
package com.syratec.cc.workflow.triggers;

import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.workflow.TriggerVisitor;
import com.syratec.inf.interfaces.NamedValue;

import javax.ejb.RemoveException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Triggered while a list of the campaign is completed to at least the given percent.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ListCompletion extends CampaignTrigger {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    protected long listId;

    @XmlAttribute
    protected int percent;

    public ListCompletion() {
    }

    public ListCompletion(long campaignId, long listId, int percent) {
        super(campaignId);
        this.listId = listId;
        this.percent = percent;
    }

    public long getListId() {
        return listId;
    }

    public void setListId(long listId) {
        this.listId = listId;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    @Override
    public boolean isObjectInUse(NamedValue object) throws RemoveException {
        // Any list value is decided here by its id alone, so a null id returns false; campaign
        // values and others go on to CampaignTrigger.
        if (object instanceof PDListValue) {
            Long id = ((PDListValue) object).getId();
            return id != null && id == listId;
        }
        return super.isObjectInUse(object);
    }

    @Override
    public void accept(TriggerVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object obj) {
        // Triggers that differ only in percent, say 50 and 80 for the same list, are unequal.
        return super.equals(obj) && ((ListCompletion) obj).listId == listId
                && ((ListCompletion) obj).percent == percent;
    }

    @Override
    public int hashCode() {
        // Same 31-based folding as the campaign base, with listId first and then percent.
        return (super.hashCode() * 31 + Long.hashCode(listId)) * 31 + percent;
    }
}
