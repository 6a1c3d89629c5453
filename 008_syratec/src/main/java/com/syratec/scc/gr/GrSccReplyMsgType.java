/*
 * Outcome kinds of a domain operation, each sent by one of the operation's on* callbacks.
 */
package com.syratec.scc.gr;

public enum GrSccReplyMsgType {
	COMPLETED,
	UNEXPECTED_ERROR,
	UNDEFINED_SCC_URL,
	SCC_SERVERS_UNAVAILABLE,
	SCC_OPERATION_ERROR
}
