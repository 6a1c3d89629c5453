/*
 * Maps the two Freedom states to their stored text values and back.
 */
package com.syratec.freedom;

public enum FreedomState
{
    ENABLED( "enabled" ),
    DISABLED( "disabled" );

    private final String dbValue;

    FreedomState( String dbValue )
    {
        this.dbValue = dbValue;
    }

    public boolean isOf( String dbValue )
    {
        return this.dbValue.equals( dbValue );
    }

    public String getDbValue()
    {
        return dbValue;
    }

    /**
     * Matching is exact and case-sensitive; any unknown value, including null, yields null instead
     * of an exception.
     */
    public static FreedomState getByDbValue( String dbValue )
    {
        for ( FreedomState fs : values() )
        {
            if ( fs.dbValue.equals( dbValue ))
            {
                return fs;
            }
        }

        return null;
    }
}
