/*
 * Supplies the text for each kind of SCC error; GrSccErrorFormatHelper picks which method to call
 * from the error's class.
 */
package com.syratec.scc.gr;

public interface GrSccErrorFormatter {

	String retrieveHttpErrorMsg(String sccUrl, int statusCode);

	String retrieveInvalidSccStatusMsg(String sccUrl, long statusCode);

	String retrieveInvalidSccResponseMsg(String sccUrl, String body);

	String retrieveCanceledMsg(String sccUrl);

	String retrieveFailureMsg(String sccUrl, Exception e);

}
