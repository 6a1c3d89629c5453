/*
 * Enumerates the database server roles with their database ids: the four named roles use ids 1 to
 * 4, and every reserved slot shares -1.
 */
package com.syratec.inf.ejb;

import java.util.stream.Stream;

public enum DBServerRole {
    MAIN_MASTER( 1 ),
    MAIN_SLAVE( 2 ),
    CUSTOMER_MASTER( 3 ),
    CUSTOMER_SLAVE( 4 ),
    RESERVED5( -1 ),
    RESERVED6( -1 ),
    RESERVED7( -1 ),
    RESERVED8( -1 ),
    RESERVED9( -1 ),
    RESERVED10( -1 ),
    RESERVED11( -1 ),
    RESERVED12( -1 ),
    RESERVED13( -1 ),
    RESERVED14( -1 ),
    RESERVED15( -1 ),
    RESERVED16( -1 ),
    RESERVED17( -1 ),
    RESERVED18( -1 ),
    RESERVED19( -1 ),
    RESERVED20( -1 ),
    RESERVED21( -1 ),
    RESERVED22( -1 ),
    RESERVED23( -1 ),
    RESERVED24( -1 ),
    RESERVED25( -1 ),
    ;

    private final long dbId;

    DBServerRole( long dbId ){
        this.dbId = dbId;
    }

    public long getDbId(){
        return dbId;
    }

    /**
     * Searches all constants for a matching id; an id with no match, such as 0 or 5, makes get()
     * throw NoSuchElementException.
     */
    public static DBServerRole getByDbId( long dbId ){
        return Stream.of( values() ).filter( v -> v.dbId == dbId ).findAny().get();
    }
}
