/*
 * Local entity for a lock, exposing only its string id.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Lock definition.
 */
public interface LockLocal extends EJBLocalObject {
    String getId();
}
