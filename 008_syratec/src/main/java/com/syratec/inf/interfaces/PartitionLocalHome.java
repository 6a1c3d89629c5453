package com.syratec.inf.interfaces;

import com.syratec.inf.DBInfo;

import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Home for partition beans; it also runs queries through QLExecutor.
 */
public interface PartitionLocalHome extends javax.ejb.EJBLocalHome, QLExecutor {
  /**
   * COMP_NAME is the component-local lookup name; JNDI_NAME is the global one.
   */
  String COMP_NAME = "java:comp/env/ejb/PartitionLocal";
  String JNDI_NAME = "ejb/five9/PartitionLocal";


  PartitionLocal create( String name
               , ProviderLocal provider ) throws CreateException;

  /**
   * A partition with the given id and an account with the given id, opening time and billing day,
   * as a relocated domain brings them along.
   */
  PartitionLocal create( String name
               , ProviderLocal provider
               , Long accountId
               , Long partitionId
               , Long accountOpened
               , Integer accountBillDay ) throws CreateException;

  java.util.Collection findAll() throws FinderException;
  PartitionLocal findByName( String metaName ) throws FinderException;

  PartitionLocal findByNameProviderId( String metaName
          , Long providerId ) throws FinderException;

  /**
   * Gets a partition based on its id.
   */
  PartitionLocal findById( Long id ) throws FinderException;

  PartitionLocal findByIdProviderId( Long id
          , Long providerId ) throws FinderException;

  /**
   * The primary key is the partition id, the same Long held by PartitionKeyValue.
   */
  PartitionLocal findByPrimaryKey(Long primaryKey) throws javax.ejb.FinderException;

  ArrayList getStationGroups( Long partitionId ) throws FinderException;

  ArrayList getDNISs( Long partitionId ) throws FinderException;

  /**
   * Takes a primitive long, so callers must unbox a null id before calling.
   */
  DBInfo getDBInfoById( long id ) throws FinderException;

  void onDelete(final Long partitionId);
  
}
