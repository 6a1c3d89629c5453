/*
 * Supplies the text for each reply type; GrSccReplyMsgFormatHelper calls exactly one of these
 * methods per message, chosen by the message's type.
 */
package com.syratec.scc.gr;

import java.util.Set;

public interface GrSccReplyMsgFormatter {

	String retriveCompletedMsg();

	String retriveUnexpectedErrorMsg(Throwable e);

	String retriveUndefinedSccUrlMsg();

	String retriveSccServersUnavaliableMsg(Set<GrSccError> sccServersUnavaliableErrors);

	String retriveSccOperationErrorMsg(GrSccError sccOperationError);

}
