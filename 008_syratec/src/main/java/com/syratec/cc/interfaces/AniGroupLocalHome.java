/*
 * Home for ANI group entities within a partition. Creation can reject too many groups or too many
 * ANIs in one group. It also offers finders, an existence check, bulk removal by a list of ids and
 * light value listing.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.CreateException;

public interface AniGroupLocalHome extends EntityHome<Long> {

    public AniGroupLocal create(Long partitionId, ANIGroupValue value) throws CreateException,
            TooManyAniGroupsException,
            TooManyAnisInAGroupException;

    public Collection<ANIGroupValue> findValuesByDomainId(Long partitionId);

    public boolean checkByIdDomainId(Long id, Long partitionId);

    public AniGroupLocal findByIdDomainId(Long id, Long partitionId);

    public void remove(ArrayList<Long> anidsToRemove);

    public Collection<ANIGroupValue> findLightValuesByDomainId(Long partitionId);
}
