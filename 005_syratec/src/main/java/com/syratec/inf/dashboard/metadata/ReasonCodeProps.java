/*
 * Describes reason code properties. Three EntityDataField objects read the id, name and shortcut
 * from a ReasonCodeEntityValue, either into JSON or as raw values. The class also supplies the
 * field list, an empty placeholder, a copy, a sample and the object id, all of type
 * ReasonCodeEntityValue.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.inf.dashboard.data.ReasonCodeEntityValue;

import org.json.JSONException;
import org.json.JSONObject;

public class ReasonCodeProps extends EntityProps<ReasonCodeEntityValue> {
    public ReasonCodeProps() {
        super("reasonCodeProperties", "REASON CODE", "Reason code data", EntityType.REASON_CODE, ALL_FIELDS);
    }

    public static final EntityDataField ID_FIELD = new EntityDataField("reasonCodeId", "Entity Id", "Id of entity", FieldType.STRING, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            put(dst, ((ReasonCodeEntityValue) src).getId());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((ReasonCodeEntityValue) src).getId();
        }
    };

    public static final EntityDataField NAME = new EntityDataField("reasonCodeName", "Reason Code Name", "Name of reason code", FieldType.STRING, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            // Unlike ID_FIELD, the name goes through FieldType.putNotNull keyed by getAltId()
            // rather than through the inherited put.
            FieldType.putNotNull(dst, getAltId(), ((ReasonCodeEntityValue) src).getName());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((ReasonCodeEntityValue) src).getName();
        }
    };

    /**
     * This constructor call takes one more string argument than the other fields in this file.
     */
    public static final EntityDataField SHORTCUT = new EntityDataField("shortcut", "shortcut", "Shortcut", "shortcut", FieldType.STRING, Aggregation.NONE, null) {
        @Override
        public void put(JSONObject dst, Object src) throws JSONException {
            FieldType.putNotNull(dst, getAltId(), ((ReasonCodeEntityValue) src).getShortcut());
        }
        @Override
        public Object getFieldValue(Object src){
            return ((ReasonCodeEntityValue) src).getShortcut();
        }
        // Reports that grouping by shortcut is not offered; the other two fields keep the
        // inherited canGroupBy.
        @Override
        public boolean canGroupBy() {return false;}
    };

    public static final EntityDataField[] ALL_FIELDS = new EntityDataField[] {
            ID_FIELD, NAME, SHORTCUT
    };

    @Override
    public EntityDataField[] getFields() {
        // Returns the same array that the constructor passes to the base class.
        return ALL_FIELDS;
    }
    /**
     * Placeholder with id 0, the name [none] and an empty shortcut.
     */
    @Override
    public ReasonCodeEntityValue getEmptyData() {ReasonCodeEntityValue value = new ReasonCodeEntityValue(0L, "[none]", "");return value;}

    @Override
    public Object cloneData(Object obj){
        return new ReasonCodeEntityValue((ReasonCodeEntityValue) obj);
    }
    @Override
    protected ReasonCodeEntityValue getSampleData(Long id) {
        // A null id falls back to 25; the sample has the name test and the shortcut 0.
        if (id == null)
            id = 25L;
        return new ReasonCodeEntityValue(id, "test", "0");
    }
    @Override
    public Long getObjectId(Object obj) {
        return ((ReasonCodeEntityValue) obj).getId();
    }
}
