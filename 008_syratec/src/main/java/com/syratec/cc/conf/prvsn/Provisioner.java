/*
 * Declares the three operations, each taking a provisioning item id, that apply, withdraw or
 * refresh that item's content in a domain.
 */
package com.syratec.cc.conf.prvsn;

import com.syratec.inf.interfaces.InfException;

public interface Provisioner {
    public void add(long prvsnItemId) throws InfException;

    public void remove(long prvsnItemId) throws InfException;

    public void update(long prvsnItemId) throws InfException;
}
