/*
 * Keys processor records by service unit and service instance names joined with a dot: "su1" and
 * "si2" give "su1.si2".
 */
package com.syratec.ha;

import com.syratec.util.KeyExtractor;

/**
 * Provides unique index based on SuSi full name
 */
class SuSiNameUniqueIndex implements KeyExtractor<SiProcessorRec, String>
{
    public String getKey(SiProcessorRec val_)
    {
        return create(val_.getProcessor().getServiceUnitName(), val_.getProcessor().getServiceInstanceName());
    }
    
    public static String create(String su_, String si_)
    {
        return su_+"."+si_; 
    }
}
