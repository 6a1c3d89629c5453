/*
 * Pairs a list filtering config with an opaque attribute object, and Lombok supplies getters and
 * value equality over both fields.
 */
package com.syratec.cc.campaign.lf.impl.export;

import com.syratec.cc.campaign.lf.ListFilteringConfig;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class LFCreateTmpTableRequestConfig {
    private final ListFilteringConfig lfCfg;
    private final Object attribute;

    public LFCreateTmpTableRequestConfig(ListFilteringConfig lfCfg, Object attribute) {
        this.lfCfg = lfCfg;
        this.attribute = attribute;
    }
}
