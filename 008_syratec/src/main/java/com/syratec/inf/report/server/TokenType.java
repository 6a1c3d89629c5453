package com.syratec.inf.report.server;

/**
 * Kinds of lexical tokens; EOF marks the end of input.
 */
public enum TokenType {
	/** group by, where, sort by */
	KEYWORD,
	/** SUM, AVG, SUMIF, ... */
	FUNCTION,
	/** names of tables or columns */
	IDENTIFIER,
	/** one token or several tokens in quotes */
	TERM,
	/** value in quotes or without */
	STRING,
	/** value in quotes or without */
	NUMBER,
	EOF 
};
