/*
 * Exposes fields of an FtpScheduleLocal as shared FieldValueGetter constants, so logging code can
 * read a bean's values without calling its accessors itself. ID_NAME_EXTRACTOR pairs the id getter
 * with a name getter from ValueGetters to identify one schedule by id and name.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.logging.artifacts.ValueGetters;

/**
 * Represents name & fields of a FtpScheduleBean as a class.
 */
public abstract class FtpScheduleBeanFields
{

    public static final FieldValueGetter<FtpScheduleLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<FtpScheduleLocal, Long>()
    {
        @Override
        public Long getValue( FtpScheduleLocal object )
        {
            return object.getId();
        }
    };

    public static final FieldValueGetter<FtpScheduleLocal, DomainLocal> DOMAIN_VALUE_GETTER = new FieldValueGetter<FtpScheduleLocal, DomainLocal>()
    {
        @Override
        public DomainLocal getValue( FtpScheduleLocal object )
        {
            return object.getDomain();
        }
    };

    public static final FieldValueGetter<FtpScheduleLocal, String> SCHEDULE_VALUE_GETTER = new FieldValueGetter<FtpScheduleLocal, String>()
    {
        @Override
        public String getValue( FtpScheduleLocal object )
        {
            return object.getSchedule();
        }
    };

    /**
     * getId goes through ID_VALUE_GETTER rather than calling the bean directly, so both paths read
     * the id the same way; the name comes from ValueGetters.FTP_SCHEDULE_NAME_GETTER, not from any
     * getter in this class.
     */
    public static IdNameExtractor<FtpScheduleLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<FtpScheduleLocal, Long>()
    {
        @Override
        public Long getId( FtpScheduleLocal object )
        {
            return ID_VALUE_GETTER.getValue( object );
        }

        @Override
        public String getName( FtpScheduleLocal object )
        {
            return ValueGetters.FTP_SCHEDULE_NAME_GETTER.getValue( object );
        }
    };


}
