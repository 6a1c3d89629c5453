/*
 * Exposes campaign configuration as dashboard entity properties: three EntityDataField constants
 * read id, name and type from a CampaignEntityValue. The same ALL_FIELDS array is passed to the
 * superclass and returned by getFields. Empty, sample and cloned values are all built through
 * CampaignEntityValue constructors.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.inf.dashboard.data.CampaignEntityValue;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignProps extends EntityProps<CampaignEntityValue> {
    public CampaignProps() {
        // ALL_FIELDS, though declared last, is already set when this runs, because static
        // initialization finishes before any instance is created.
        super(
                "campaignProperties",
                "CAMPAIGN",
                "Campaign configuration data",
                EntityType.CAMPAIGN,
                ALL_FIELDS);
    }

    public EntityDataField[] getFields() {
        return ALL_FIELDS;
    }

    public CampaignEntityValue getEmptyData() {
        // Placeholder record with id 0 and "[None]" for both name and type, so its string fields
        // are non-null.
        return new CampaignEntityValue(0L, "[None]", "[None]");
    }

    @Override
    public Object cloneData(Object obj) {
        return new CampaignEntityValue((CampaignEntityValue) obj);
    }

    @Override
    protected CampaignEntityValue getSampleData(Long id) {
        // A null id falls back to 25; the name and type are fixed whatever the id.
        if (id == null) {
          id = 25L;
        }

        return new CampaignEntityValue(id.longValue(), "Campaign 1", "outbound");
    }

    public Long getObjectId(Object obj) {
           // The object id is the campaign id, the same value ID_FIELD reports.
           return ((CampaignEntityValue) obj).getId();
       }



    public static final EntityDataField ID_FIELD =
            new EntityDataField("campaignId",
                    "Entity Id",
                    "Id of entity",
                    FieldType.STRING,
                    Aggregation.NONE, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    put(dst,  ((CampaignEntityValue) src).getId());
                }
                public Object getFieldValue(Object src) {
                    return ((CampaignEntityValue) src).getId();
                }
            };
    public static final EntityDataField NAME =
            new EntityDataField("campaignName",
                    "Campaign Name",
                    "Name of campaign",
                    FieldType.STRING,
                    Aggregation.NONE, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    // Written via FieldType.putNotNull under getAltId(), unlike ID_FIELD, which
                    // uses the inherited put.
                    FieldType.putNotNull(dst, getAltId(),  ((CampaignEntityValue) src).getName());
                }
                public Object getFieldValue(Object src) {
                    return ((CampaignEntityValue) src).getName();
                }
            };
    /**
     * Uses a constructor that takes one more string, here "inbound, outbound, autodial", between
     * the description and the field type.
     */
    public static final EntityDataField CAMPAIGN_TYPE =
            new EntityDataField("campaignType",
                    "type",
                    "Type of Campaign",
                    "inbound, outbound, autodial",
                    FieldType.STRING,
                    Aggregation.NONE, null) {
                public void put(JSONObject dst, Object src)
                        throws JSONException {
                    FieldType.putNotNull(dst, getAltId(), ((CampaignEntityValue) src).getCampaignType());
                }
                public Object getFieldValue(Object src) {
                    return ((CampaignEntityValue) src).getCampaignType();
                }

                @Override
                public boolean canGroupBy() {
                    return true;
                }
            };
        
    /**
     * Declared after the constants it lists, because static initialization runs in textual order.
     */
    public static final EntityDataField[]  ALL_FIELDS = {
        ID_FIELD,
        NAME,
        CAMPAIGN_TYPE
    };
}
