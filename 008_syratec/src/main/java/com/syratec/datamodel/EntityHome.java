/*
 * Generic home contract for removing an entity by its serializable id.
 */
package com.syratec.datamodel;

import java.io.Serializable;

import javax.ejb.RemoveException;

public interface EntityHome<ID extends Serializable> {
    public void remove(ID id) throws RemoveException;
}
