/*
 * Table column that shows a call's campaign: it reads the campaign id from the holder's call data
 * and leaves the id-to-name lookup to the parent column and the given object storage.
 */
package com.syratec.cc.ui.agent.ui.columns;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.agent.model.CallDataHolder;
import com.syratec.cc.ui.common.DefaultId2NameColumn;
import com.syratec.constants.client.UIConstants;
import com.syratec.inf.interfaces.NamedIdObject;

public class CampaignColumn<T extends CallDataHolder> extends DefaultId2NameColumn<T>
{
    public CampaignColumn(ObjectStorage<? extends NamedIdObject<Long>> objectStorage)
    {
        // The unchecked cast lets a storage of any named Long-keyed object type be passed in.
        super(UIConstants.COLUMN_CAMPAIGN, (ObjectStorage<NamedIdObject<Long>>) objectStorage);
    }

    @Override
    protected Long getId(T src)
    {
        return src.getCallData().getCampaignId();
    }
}
