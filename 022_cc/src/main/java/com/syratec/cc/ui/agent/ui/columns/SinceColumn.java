/*
 * Date column that shows a stamped holder's since value as a time of day, formatted through the
 * user formatter under a title the caller chooses.
 */
package com.syratec.cc.ui.agent.ui.columns;

import com.syratec.cc.ui.agent.model.StampedCallDataHolder;
import com.syratec.cc.ui.common.DateTimeFormat;
import com.syratec.cc.ui.common.DateTimeUserFormatColumn;
import com.syratec.inf.interfaces.UserFormatter;

import java.util.Date;

public class SinceColumn<T extends StampedCallDataHolder> extends DateTimeUserFormatColumn<T,Date>
{
    public SinceColumn(String title, UserFormatter formatter)
    {
        super(title, formatter, DateTimeFormat.TIME_OF_DAY);
    }

    @Override
    protected Date getValue(T src)
    {
        return src.getSince();
    }
}
