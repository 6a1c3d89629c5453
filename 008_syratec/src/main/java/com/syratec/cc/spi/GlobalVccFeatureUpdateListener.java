/*
 * Consumer that forwards each non-null GlobalVccFeature to
 * CCConfigurationManager.refreshGlobalFeature and ignores null values. Instances come from the
 * static create factory, and Lombok's NonNull rejects a null manager at construction.
 */
package com.syratec.cc.spi;

import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.cc.conf.interfaces.GlobalVccFeature;

import java.util.function.Consumer;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@RequiredArgsConstructor(staticName = "create")
@EqualsAndHashCode
@ToString
final class GlobalVccFeatureUpdateListener implements Consumer<GlobalVccFeature> {

    @NonNull
    private final CCConfigurationManager configurationManager;

    @Override
    public void accept(GlobalVccFeature globalVccFeature) {
        if (globalVccFeature != null) {
            this.configurationManager.refreshGlobalFeature(globalVccFeature);
        }
    }
}
