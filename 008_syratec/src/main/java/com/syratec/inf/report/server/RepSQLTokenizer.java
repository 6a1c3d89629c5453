/*
 * Splits a SQL-like query string into a list of typed tokens as soon as the object is built. The
 * work is done by a character-level state machine in parse(). Words are checked case-insensitively
 * against fixed keyword and function lists, and numbers, quoted strings, backquoted identifiers
 * and one- or two-character operator terms get their own token types. An EOF token is always added
 * last. Callers then walk the list through nextToken/hasMoreTokens or the Enumeration methods,
 * which all share one cursor. unexpectedToken and syntaxError report against the token the cursor
 * has just passed.
 */
package com.syratec.inf.report.server;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;

public class RepSQLTokenizer implements Enumeration
{
    /**
     * Linear scan comparing with equalsIgnoreCase, so "select" matches "SELECT". s must be
     * non-null; the tokenizer only passes the non-empty text of a finished word.
     */
    private static boolean strInList(final String s, String[] list)
    {
        for(int i=0; i<list.length; i++)
        {
            if ( s.equalsIgnoreCase(list[i]) ) return true;
        }
        return false;
    }

    /**
     * Keywords are checked before functions, so a word in both lists would become KEYWORD. For
     * example "from" gives KEYWORD, "count" gives FUNCTION and "amount" gives IDENTIFIER.
     */
    private void addIdent(final String s, final int start)
    {
        TokenType t = TokenType.IDENTIFIER;

        if ( strInList(s, keywords) )
        {
            t = TokenType.KEYWORD;
        }
        else
        if ( strInList(s, functions) )
        {
            t = TokenType.FUNCTION;
        }

        tokens.add( new RepSQLToken(s, t, start) );
    }

    private void addNumber(final String s, final int start)
    {
        tokens.add( new RepSQLToken(s, TokenType.NUMBER, start) );
    }

    private void addTerm(final String s, final int start)
    {
        tokens.add( new RepSQLToken(s, TokenType.TERM, start) );
    }

    /**
     * The surrounding quotes are not part of s. A backquote marks a quoted identifier, and single
     * or double quotes mark a string literal.
     */
    private void addQuoted(final String s, final char quoteChar, final int start)
    {
        if ( quoteChar == '`' )
        {
            tokens.add( new RepSQLToken(s, TokenType.IDENTIFIER, start) );
        }
        else
        {
            tokens.add( new RepSQLToken(s, TokenType.STRING, start) );
        }
    }

    /**
     * The context is the rest of the source from pos on. parse only calls this with a position
     * inside the string, so substring does not throw.
     */
    private void error(final int pos, final String text) throws SQLException
    {
        final String context = source.substring(pos);
        throw new SQLException("Parser error: " + text + " near to " + context);
    }

    private String getContext(final int pos)
    {
        return source.substring(pos);
    }
	
    /**
     * pos-1 is the token most recently returned by nextToken, clamped to the first token when
     * nothing has been read yet. The list always holds at least the EOF token, so get(p) has an
     * element to return.
     */
    public void unexpectedToken(String msg) throws SQLException
    {
        int p = pos-1;

        if ( p < 0 ) p = 0;

        RepSQLToken token = tokens.get(p);

        msg = "RepSQL Syntax Error "+msg+": unexpected token "+token.getText()+" near "+getContext(token.getPos());
        throw new SQLException(msg);
    }

    public void syntaxError(String msg) throws SQLException
    {
        int p = pos-1;

        if ( p < 0 ) p = 0;

        RepSQLToken token = tokens.get(p);

        msg = "RepSQL Syntax Error: "+msg+" near "+getContext(token.getPos());
        throw new SQLException(msg);
    }

    /**
     * Use simple finite state machine for lexical parsing:
     */
    private void parse() throws SQLException
    {
        // States: 0 is between tokens, 1 is inside a word, 2 is inside a number, and 3 is inside
        // quotes. currToken is always empty when state 3 is entered, because every flush replaces
        // it.
        int state = 0;
        StringBuffer currToken = new StringBuffer(20);
        char quoteChar = (char)0;
        int start = 0;
        int periodCount = 0;

        // The loop runs one step past the last character. That extra step sees ch == 0, which
        // works as an end marker and flushes a word or number still being built. A NUL character
        // inside the source acts the same way.
        for(int i=0; i<=source.length(); i++)
        {
            char ch = ( i >= source.length() ) ? (char)0 : source.charAt(i);

            char nextch = ( i+1 >= source.length() ) ? (char)0 : source.charAt(i+1);

            boolean isEOL = ch == 0;
            // Only ASCII letters and underscore start or continue a word. Any other character not
            // handled below becomes a one-character TERM.
            boolean isAlpha = ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch == '_';
            boolean isDigit = ch >= '0' && ch <= '9';
            boolean isSpace = ch == ' ' || ch == '\r' || ch == '\t' || ch == '\n';
            boolean isQuote = ch == '\'' || ch == '"' || ch == '`';
			
            switch(state)
            {
                case 0:  // start
                        if ( isSpace || isEOL ) // skip
                        {
                        }
                        else
                        if ( isAlpha )
                        {
                            start = i;   
                            currToken = new StringBuffer(20);
                            currToken.append(ch);
                            state = 1;
                        }
                        else
                        if ( isDigit )
                        {
                            start = i;
                            currToken = new StringBuffer(20);
                            currToken.append(ch);
                            periodCount = 0;
                            state = 2;
                        }
                        else
                        if ( isQuote )
                        {
                            start = i;
                            quoteChar = ch;
                            state = 3;
                        }
                        else
                        if ( ((ch == '<' || ch == '>' || ch == '!' || ch == '=') && nextch == '=') )
                        {
                            start = i;
                            addTerm("" + ch + nextch, start);
                            i++;
                            state = 0;
                        }
                        else
                        {
                            start = i;
                            addTerm("" + ch, start);
                            state = 0;
                        }
                        break;

                case 1:  // identifier
                        // Digits may follow the first letter, so "col1" stays one identifier. For
                        // "a>=1", the '>' flushes "a", emits ">=" and skips '='; then '1' starts a
                        // number that is flushed at the end marker.
                        if ( isAlpha || isDigit )
                        {
                            currToken.append(ch);
                        }
                        else
                        {
                            addIdent(currToken.toString(), start);
                            currToken = new StringBuffer(20);

                            if ( isSpace || isEOL  )
                            {
                                state = 0; // skip
                            }
                            else
                            if ( isQuote )
                            {
                                quoteChar = ch;
                                state = 3;
                            }
                            else
                            if ( ((ch == '<' || ch == '>' || ch == '!' || ch == '=') && nextch == '=') )
                            {
                                addTerm("" + ch + nextch, start);
                                i++;
                                state = 0;
                            }
                            else
                            {
                                addTerm("" + ch, start);
                                state = 0;
                            }
                         }
                         break;

                case 2:  // number, 1.1
                        if ( isDigit )
                        {
                            currToken.append(ch);
                        }
                        else
                        if ( ch == '.' )
                        {
                            // A second period fails. "1.5" is accepted, "1.2.3" throws at the
                            // second '.', and "1." is kept as "1.". A leading '.' as in ".5"
                            // becomes the TERM "." followed by the number "5".
                            if ( ++periodCount > 1 ) error(i, "invalid number format");
                            else currToken.append(ch); 
                        }
                        else
                        {
                            // A letter right after digits, as in "12ab", throws instead of
                            // splitting into a number and a word.
                            if ( isAlpha ) error(i, "invalid number format");
   
                            addNumber(currToken.toString(), start);
                            currToken = new StringBuffer(20);

                            if ( isSpace || isEOL ) state = 0; // skip
                            else
                            if ( isQuote )
                            {
                                quoteChar = ch;
                                state = 3;
                            }
                            else
                            if ( ((ch == '<' || ch == '>' || ch == '!' || ch == '=') && nextch == '=') )
                            {
                                addTerm("" + ch + nextch, start);
                                i++;
                                state = 0;
                            }
                            else
                            {
                                addTerm("" + ch, start);
                                state = 0;
                            }
                        }
                        break;

                case 3: // string or quoted identifier starting after first quote character
                        // A backslash takes the next character literally, and r, n and t become
                        // control characters. A doubled quote character stands for one quote, so
                        // 'it''s' gives it's. An escape at the last character appends the
                        // end-marker char 0.
                        if ( ch == '\\' || (ch == quoteChar && nextch == quoteChar) ) // skip escaped characters
                        {
							switch(nextch)
							{
								case 'r': nextch = '\r'; break;
								case 'n': nextch = '\n'; break;
								case 't': nextch = '\t'; break;
							}
							i++; // skip next character
							currToken.append(nextch);
                        }
                        else
                        if ( isEOL || ch == quoteChar )
                        {
                            // ignore error, say that string is closed
                            addQuoted(currToken.toString(), quoteChar, start);
                            currToken = new StringBuffer(20);
                            state = 0;   // skip	
                        }
                        else
                        {
                            currToken.append(ch);
                        }
            }
        }
        // add end of line token (for convenience)
        tokens.add(new RepSQLToken("<END OF LINE>", TokenType.EOF, start));
    }
	
    /**
     * The whole source is tokenized eagerly, so a bad number makes the constructor throw
     * SQLException. str must be non-null.
     */
    public RepSQLTokenizer(final String str) throws SQLException
    {
        source = str;
        parse();
    }

    /**
     * The count includes the trailing EOF token.
     */
    int getTokenCount()
    {
        return tokens.size();
    }
	
    public boolean hasMoreElements()
    {
        return pos < tokens.size();
    }
	
    /**
     * Same as nextToken. Past the end, ArrayList.get throws IndexOutOfBoundsException, so callers
     * check hasMoreElements or hasMoreTokens first.
     */
    public Object nextElement()
    {
        return tokens.get(pos++);
    }
	
    public RepSQLToken nextToken()
    {
        return tokens.get(pos++);
    }
	
    public boolean hasMoreTokens()
    {
        return pos < tokens.size();
    }

    private String source;
    private ArrayList<RepSQLToken> tokens = new ArrayList<RepSQLToken>();
    /**
     * Read cursor shared by all four iteration methods and by the two error-reporting methods.
     */
    private int pos = 0;
	
    private static String[] keywords = {
                                        "UPDATE", "INSERT", "CREATE", "DELETE",
					"SELECT", "FROM", "GROUP", "BY", "ORDER", "WHERE",
					"LEFT", "RIGHT", "AS", "JOIN", "INNER", "OUTER", "AND", "OR", "IN", "BETWEEN"
                                       };
	
    private static String[] functions = {
                                        "SUM", "MIN", "MAX", "AVG", "COUNT"
                                       };
}
