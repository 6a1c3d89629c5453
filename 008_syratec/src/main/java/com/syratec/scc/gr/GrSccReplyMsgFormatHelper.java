/*
 * Turns a reply message into text by switching on its type and calling the matching formatter
 * method with that type's payload.
 */
package com.syratec.scc.gr;

public class GrSccReplyMsgFormatHelper {

	public static String retriveMessage(GrSccReplyMsgFormatter msgFormatter, GrSccReplyMsg message) {

		if (msgFormatter == null) {
			throw new IllegalArgumentException("Message formatter is not specified");
		}

		if (message == null) {
			throw new IllegalArgumentException("Message is not specified");
		}

		// A null formatter or message has already thrown IllegalArgumentException; a null msgType
		// would throw NullPointerException at this switch.
		String msg;
		switch (message.getMsgType()) {
		case COMPLETED:
			msg = msgFormatter.retriveCompletedMsg();
			break;
		case UNEXPECTED_ERROR:
			msg = msgFormatter.retriveUnexpectedErrorMsg(message.getUnexpectedError());
			break;
		case UNDEFINED_SCC_URL:
			msg = msgFormatter.retriveUndefinedSccUrlMsg();
			break;
		case SCC_SERVERS_UNAVAILABLE:
			msg = msgFormatter.retriveSccServersUnavaliableMsg(message.getSccServersUnavaliableErrors());
			break;
		case SCC_OPERATION_ERROR:
			msg = msgFormatter.retriveSccOperationErrorMsg(message.getSccOperationError());
			break;
		// default (unknown code)
		default:
			msg = msgFormatter
					.retriveUnexpectedErrorMsg(new UnsupportedGrSccReplyMsgTypeException("Internal" + " error: SCC GR reply message type is not supported by the recipient handler. Please contact your system administrator."));
			break;
		}

		return msg;
	}

}
