/*
 * Creates a CtiNotifier for a given CDR session.
 */
package com.syratec.nice.cti;

import com.syratec.inf.cdr.interfaces.CDRSession;

public interface CtiNotifierFactory {

	CtiNotifier createCtiNotifier(CDRSession cdrSession);

}
