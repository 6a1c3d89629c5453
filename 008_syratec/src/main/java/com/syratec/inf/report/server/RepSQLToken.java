/*
 * One token of the report SQL parser, holding its text, token type and position, with helpers that
 * compare type and text and convert numeric constants.
 */
package com.syratec.inf.report.server;

public class RepSQLToken
{
    private String text;
    private TokenType type;
    private int pos;
    
    RepSQLToken(String text, TokenType type, int pos)
    {
        this.text = text;
        this.type = type;
        this.pos = pos;
    }
    
    public TokenType getType()
    {
        return type;
    }
    
    public String getText()
    {
        return text;
    }
    
    @Override
    public String toString()
    {
        return "" + type + " " + text;  
    }
    
    /**
     * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
     * static type is String. The comparison is case-sensitive.
     */
    public boolean equals(String val)
    {
        return text.equals(val);
    }
    
    public boolean equalsIgnoreCase(String val)
    {
        return text.equalsIgnoreCase(val);
    }
    
    public boolean is(TokenType testType)
    {
        return type == testType;
    }
    
    public boolean is(TokenType testType, String testValue)
    {
        return type == testType && text.equals(testValue); 
    }

    public boolean isIgnoreCase(TokenType testType, String testValue)
    {
        return type == testType && text.equalsIgnoreCase(testValue); 
    }
    
    /**
     * NUMBER text containing a dot parses as Double, so 2.5 gives 2.5; any other number text
     * parses as Long, so 42 gives 42L. Other token types return their text unchanged.
     */
    public Object constantAsObject()
    {
        if (type == TokenType.NUMBER)
            if (text.indexOf(".") >= 0)
                return Double.parseDouble(text);
            else
                return Long.parseLong(text);
        else
            return text;
    }

    public int getPos()
    {
        return pos;
    }
    
}
