/*
 * Common home view for looking up any MetaElement type by meta name.
 */
package com.syratec.logging.ejb;

import com.syratec.logging.MetaElement;

import javax.ejb.FinderException;

public interface MetaElementHome <TLocalObject extends MetaElement> {
    TLocalObject locateByMetaName(String metaName) throws FinderException;
}
