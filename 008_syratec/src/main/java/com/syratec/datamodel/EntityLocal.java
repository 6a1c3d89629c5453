/*
 * Local entity handle exposing its primary key, its removal and an identity comparison with
 * another handle.
 */
package com.syratec.datamodel;

import java.io.Serializable;

import javax.ejb.RemoveException;

public interface EntityLocal<ID extends Serializable> {
    public ID getPrimaryKey();
    public void remove() throws RemoveException;
    public boolean isIdentical(EntityLocal<ID> other);
}
