/*
 * Keeps a campaign-state column's query alias and type, and builds its SQL text once in the
 * constructor. That text is the qualified name tableAlias.fieldName and a select fragment naming
 * the column under the select alias. The getters only return these stored strings.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.campaign.interfaces.StateTable;
import com.syratec.cc.interfaces.QueryCampaignStateFieldAlias;

public class CampaignStateField extends SqlQueryDbParameter {

    private QueryCampaignStateFieldAlias alias;
    private String fieldAlias;
    private String selectFragment;

    private String selectAlias;
    protected StateTable.Type fieldType;

    public CampaignStateField(QueryCampaignStateFieldAlias alias, StateTable.Type fieldType, String tableAlias,
            String fieldName, String selectAlias) {
        this.alias = alias;
        this.fieldType = fieldType;

        // For example, tableAlias "s", fieldName "LAST_CALL" and selectAlias "lc" give
        // "s.LAST_CALL" and "s.LAST_CALL AS lc". The fragment is built whatever selectAlias holds.
        fieldAlias = tableAlias + "." + fieldName;
        selectFragment = fieldAlias + " AS " + selectAlias;
        this.selectAlias = selectAlias;

    }

    @Override
    public String getFieldAlias() {
        return fieldAlias;
    }

    @Override
    public String getSelectAlias() {
        return selectAlias;
    }

    @Override
    public String getSelectFragment() {
        return selectFragment;
    }
}
