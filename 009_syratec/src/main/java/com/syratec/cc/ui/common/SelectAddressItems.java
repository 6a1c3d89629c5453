/*
 * Turns four object storages into the storages of an Items set. Users, speed dials and campaigns
 * are converted per value by the given getters, and skills are passed through as they are.
 */
package com.syratec.cc.ui.common;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.common.selectaddress.CampaignItem;
import com.syratec.cc.ui.common.selectaddress.Items;
import com.syratec.cc.ui.common.selectaddress.SpeedDialItem;
import com.syratec.cc.ui.common.selectaddress.UserItem;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.util.Getter;

/**
 * Builds the address selection items (users, speed dials, campaigns, skills) from an application's
 * object storages, wrapping their values with the given convertors.
 */
public final class SelectAddressItems {

    private SelectAddressItems() {
    }

    /** The skills need no conversion: their values are taken as they are. */
    public static <U extends NamedIdObject<Long>, S extends NamedIdObject<Long>, C extends NamedIdObject<Long>, K extends NamedIdObject<Long>> Items create(
            ObjectStorage<U> users, ObjectStorage<S> speedDials, ObjectStorage<C> campaigns, ObjectStorage<K> skills,
            Getter<? super U, ? extends UserItem> userConvertor, Getter<? super S, ? extends SpeedDialItem> speedDialConvertor,
            Getter<? super C, ? extends CampaignItem> campaignConvertor) {
        // StorageImpl.create needs a getter typed exactly from the storage's value type to the
        // item type, while the caller's convertor has wildcard types. widen bridges the two.
        Storage<UserItem> userItems = StorageImpl.create(users, SelectAddressItems.<U, UserItem>widen(userConvertor));
        Storage<SpeedDialItem> speedDialItems = StorageImpl.create(speedDials, SelectAddressItems.<S, SpeedDialItem>widen(speedDialConvertor));
        Storage<CampaignItem> campaignItems = StorageImpl.create(campaigns, SelectAddressItems.<C, CampaignItem>widen(campaignConvertor));
        Storage<K> skillItems = StorageImpl.create(skills);
        return new Items(userItems, speedDialItems, campaignItems, skillItems);
    }

    /**
     * Adapts rather than casts: each call delegates to the wrapped getter, whose result already
     * fits T.
     */
    private static <F, T> Getter<F, T> widen(final Getter<? super F, ? extends T> getter) {
        return new Getter<F, T>() {
            public T get(F value) {
                return getter.get(value);
            }
        };
    }
}
