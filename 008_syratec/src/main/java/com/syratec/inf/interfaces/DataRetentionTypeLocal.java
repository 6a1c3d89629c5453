/*
 * Local entity interface that exposes a retention type's id, name and day limits for reading only;
 * it declares no setters.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * DataRetentionType EJB (local for Entity EJBs).
 */
public interface DataRetentionTypeLocal extends EJBLocalObject, NamedObject {

    Long getId();

    @Override
    String getName();

    int getDefaultValueDays();

    int getMinValueDays();

    int getMaxValueDays();

}
