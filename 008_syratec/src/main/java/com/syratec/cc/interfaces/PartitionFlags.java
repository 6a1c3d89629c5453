/*
 * Adds partition-level flag constants 16 to 20 on top of those in InfFlags.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.InfFlags;

public interface PartitionFlags extends InfFlags
{
    @Deprecated public int AUDIO_ENCODER_ENABLED = 16;

    public int BANDWIDTH_SHAPER_DISABLED = 17;

    public int CUSTOMER_DB_IS_NOT_CREATED = 18;
    
    public int KEY_ACCOUNT = 19;
    
    public int UNLIMITED_CREDIT = 20;
}
