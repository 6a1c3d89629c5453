/*
 * Identifies one campaign's state as a CAMPAIGN_STATE resource keyed by its id. It also carries an
 * optional sum task name, which toString shows but getData does not.
 */
package com.syratec.inf.dc;

import java.io.Serializable;

public class CampaignStateResource extends AbstractResource implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private final Long id;

    private final String sumTaskName;

    public CampaignStateResource(Long id, String sumTaskName) {
        this.id = id;
        this.sumTaskName = sumTaskName;
    }

    /**
     * The sum task name stays null, and toString prints it as "null".
     */
    public CampaignStateResource(Long id) {
        this.id = id;
        this.sumTaskName = null;
    }
    
    @Override
    public ResourceType getType() {
        return ResourceType.CAMPAIGN_STATE;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Object getData() {
        return null;
    }

    public String getSumTaskName() {
        return sumTaskName;
    }

    @Override
    public String toString() {
        return "CAMPAIGN_STATE[id=" + id + ", sumTask=" + sumTaskName + ']';
    }

    @Override
    public int hashCode() {
        // Hashes only the id, so the sum task name has no effect. 629 equals 37*17, and the long
        // is folded to 32 bits, so id 5 gives 634; a null id throws NullPointerException on
        // unboxing.
        return 629 + (int) (id ^ (id >>> 32));
    }
}
