/*
 * Functional callback that looks up one local entity through the given home, usable as a lambda.
 */
package com.syratec.cc.utils;

import com.syratec.datamodel.EntityHome;
import com.syratec.datamodel.EntityLocal;

import javax.ejb.FinderException;

@FunctionalInterface
public interface LocalFinder<H extends EntityHome<Long>, L extends EntityLocal<Long>> {
    L find(H home) throws FinderException;
}
