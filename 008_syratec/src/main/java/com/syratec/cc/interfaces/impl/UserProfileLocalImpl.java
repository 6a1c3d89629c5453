/*
 * Local view of a single UserProfile that passes every read and write to the entity supplied by
 * the base class's getEntity. Writing the full value also passes the current session, because the
 * entity's setter takes one.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.interfaces.UserProfileKeyValue;
import com.syratec.cc.interfaces.UserProfileLocal;
import com.syratec.datamodel.entities.customer.UserProfile;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.nice.NiceFeature;

import java.util.EnumSet;

public class UserProfileLocalImpl extends EntityLocalObject<UserProfile, UserProfileLocal, Long> implements UserProfileLocal {
    @Override
    public EnumSet<NiceFeature> getNiceFeatures() {
        return getEntity().getNiceFeatures();
    }

    @Override
    public UserProfileKeyValue getUserProfileKeyValue() {
        return getEntity().getUserProfileKeyValue();
    }

    @Override
    public UserProfileFullValue getUserProfileFullValue() {
        return getEntity().getUserProfileFullValue();
    }

    @Override
    public void setUserProfileFullValue(UserProfileFullValue value) {
        getEntity().setUserProfileFullValue(getCurrentSession(), value);
    }
}
