/*
 * A Transaction that also exposes its Hibernate Session.
 */
package com.syratec.datamodel;

import org.hibernate.Session;

public interface SessionTransaction extends Transaction {

	public Session getSession();
}
