package com.syratec.inf.interfaces;

import com.syratec.datamodel.EntityLocal;

import javax.ejb.FinderException;

/**
 * Entity class that models Application Aux Entity. An Application Aux Entity is created for a particular AppAuxEntityType,
 * also an instance of AuxEntityValue provides syntax and semantic validation and partial/filtered view over
 * this object. 
 */
public interface AppAuxEntityLocal extends EntityLocal<Long> {
    Long getId();

    String getName();

    /**
     * Sets application Aux Entity name 
     * @see #getName()
     */
    public void setName(String aName);

    /**
     * The partition is looked up on demand, so it can fail with a FinderException.
     */
    PartitionLocal getPartition() throws FinderException;

    void setPartition(PartitionLocal aPartition);

    long getAppAuxEntityTypeId();

    void setAppAuxEntityTypeId(long theAppAuxEntityTypeId);

    /**
     * XML encoding of field/value pairs for AppAuxEntity.
     */
    String getData();

    /**
     * Sets the encoded XML of fields and values for this instance of AppAuxEntity
     * @see #getData()
     */
    void setData(String aData);
    
    /**
     * EJB-SIDE: 
     * If get is called returns an instance of AppAuxEntityValue that
     * needs to be validated and saved through the set method, only after it has 
     * been validated.
     *
     * CLIENT-SIDE: 
     * returns the same underlying instance that was used in set 
     * to handle the AppAuxEntity.
     */
    AppAuxEntityValue getAppAuxEntityValue();
    
    /**
     * New instance of AppAuxEntityValue overrides previous to save field and values
     * validation being done.
     */
    void setAppAuxEntityValue(AppAuxEntityValue theValue);
}
