/*
 * Callback told when a backup group stops, given its key.
 */
package com.syratec.ha;

import com.syratec.inf.interfaces.BackupGroupBeanPK;

interface BgEventListener {
	final static String RCSID = "$Id$";

	void bgStopped(BackupGroupBeanPK backupGroup);
}
