/*
 * Pairs a campaign with a disposition id and a threshold count, all as XML attributes. The in-use
 * check covers the disposition and, through CampaignTrigger, the campaign. Equality adds dispoId
 * and count to the class and campaign check.
 */
package com.syratec.cc.workflow.triggers;

import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.cc.workflow.TriggerVisitor;
import com.syratec.inf.interfaces.NamedValue;

import javax.ejb.RemoveException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Triggered while the campaign's count of a disposition is at least the given count.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DispoCountTrigger extends CampaignTrigger {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    protected long dispoId;

    @XmlAttribute
    protected int count;

    public DispoCountTrigger() {
    }

    public DispoCountTrigger(long campaignId, long dispoId, int count) {
        super(campaignId);
        this.dispoId = dispoId;
        this.count = count;
    }

    public long getDispoId() {
        return dispoId;
    }

    public void setDispoId(long dispoId) {
        this.dispoId = dispoId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean isObjectInUse(NamedValue object) throws RemoveException {
        // For a disposition value the id decides alone: dispoId 12 matches a disposition with id
        // 12, while one with a null id returns false. Other objects go on to the campaign check.
        if (object instanceof PDDispositionValue) {
            Long id = ((PDDispositionValue) object).getId();
            return id != null && id == dispoId;
        }
        return super.isObjectInUse(object);
    }

    @Override
    public void accept(TriggerVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && ((DispoCountTrigger) obj).dispoId == dispoId
                && ((DispoCountTrigger) obj).count == count;
    }

    @Override
    public int hashCode() {
        // Folds the two fields in after the base hash, multiplying by 31 at each step; int
        // overflow simply wraps.
        return (super.hashCode() * 31 + Long.hashCode(dispoId)) * 31 + count;
    }
}
