/*
 * Table column that shows the customer title from each row's call data as a plain string.
 */
package com.syratec.cc.ui.agent.ui.columns;

import com.syratec.cc.ui.agent.model.CallDataHolder;
import com.syratec.constants.client.UIConstants;
import com.syratec.ui.tables.DefaultColumnDescription;

public class CustomerColumn<T extends CallDataHolder> extends DefaultColumnDescription<T, String>
{
    public CustomerColumn()
    {
        super(UIConstants.COLUMN_CUSTOMER);
    }

    @Override
    public String translate(T value)
    {
        return value.getCallData().getCustomerTitle();
    }
}
