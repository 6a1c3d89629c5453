/*
 * For one domain, reads the settings XML from the main database and converts five credential
 * fields from an older base-64 form into the encoding of com.syratec.util.Base64. It then writes
 * the whole XML back. run loads the row into the domainSettings and domainConfig fields, calls
 * correctFieldValue once per field path, then serialises the document and updates the row. Errors
 * anywhere in run are logged and swallowed.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.utils.DomainConfig;
import com.syratec.inf.SqlUtil;
import com.syratec.util.Base64;
import com.syratec.util.StrUtils;
import com.syratec.util.XMLConfig;

import java.sql.ResultSet;

/**
 * Re-encodes stored credential fields in domain settings from the alphabet below into the Base64
 * encoding of com.syratec.util.
 */
public class Base64FieldsDomainConfigUpdater extends LocalDomainUpdater {
    private DomainConfig domainConfig;
    private String domainSettings;
    /**
     * A character's position in this array is its 6-bit value, which oldBase64Decode finds by
     * linear search.
     */
    private static final char[] base64Table = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz./".toCharArray();

    public Base64FieldsDomainConfigUpdater() {
        super( true, false );
    }

    // Decodes a string encoded with the legacy Base64 alphabet above.
    private static byte[] oldBase64Decode( String encoded ) throws NumberFormatException {
        int len = encoded.length();
        if( len == 0 )
            throw new NumberFormatException( "Empty Base64 string" );

        // One spare slot is needed. The 6-bit values are written into buf first and then packed in
        // place from the right, so the last byte lands at index len.
        byte[] buf = new byte[ len + 1 ];
        int i;
        for( i = 0; i < len; i++ ) {
            char c = encoded.charAt( i );
            int j;
            try {
                // A character not in the table runs the search past the end of the array, and that
                // exception becomes NumberFormatException.
                for( j = 0; c != base64Table[ j ]; j++ ) {
                }
            } catch( Exception e ) {
                throw new NumberFormatException( "Illegal Base64 character" );
            }
            buf[ i ] = (byte) j;
        }

        // Unpacks from the last character backwards, turning each group of four 6-bit values into
        // three bytes, so the string is read as one big-endian base-64 number. Example: values 5
        // then 1 give buf[1]=1 and buf[2]=65, which is 5*64+1=321, the bytes 0x01 0x41.
        i = len - 1;
        int j = len;
        try {
            do {
                buf[ j ] = buf[ i ];
                // These breaks handle a string whose length is not a multiple of four, leaving the
                // partly filled top byte as it is.
                if( --i < 0 ) break;
                buf[ j ] |= ( buf[ i ] & 0x03 ) << 6;
                buf[ --j ] = (byte) ( ( buf[ i ] & 0x3C ) >>> 2 );
                if( --i < 0 ) break;
                buf[ j ] |= ( buf[ i ] & 0x0F ) << 4;
                buf[ --j ] = (byte) ( ( buf[ i ] & 0x30 ) >>> 4 );
                if( --i < 0 ) break;
                buf[ j ] |= ( buf[ i ] << 2 );

                // Clears the slot ahead of the finished group, which still holds an already
                // consumed 6-bit value, before moving on to the next four characters.
                buf[ j - 1 ] = 0;
                i--;
                j--;
            } while( i >= 0 );
        } catch( Exception e ) {
        }

        try {
            // Skips leading zero bytes. If every byte is zero, the index runs off the end and a
            // single zero byte is returned.
            while( buf[ j ] == 0 ) {
                j++;
            }
        } catch( Exception e ) {
            return new byte[ 1 ];
        }

        // Copies from the first non-zero byte through index len.
        byte[] result = new byte[ len - j + 1 ];
        System.arraycopy( buf, j, result, 0, len - j + 1 );

        return result;
    }

    /**
     * A field that cannot be read, decoded or written is cleared instead of keeping a value in the old
     * encoding.
     */
    private void correctFieldValue( String path ) {
        try {
            String s = domainConfig.getElemValue( path );
            if( StrUtils.isBlank( s ) ) {
                return;
            }
            // Decodes and then re-encodes, so a value that decodes to all zeros becomes the
            // encoding of one zero byte.
            domainConfig.setElemValue( path, Base64.encode( oldBase64Decode( s ) ) );
            log.debug( "Base64 field corrected: " + path );
        } catch( XMLConfig.XMLConfigException | NumberFormatException ex ) {
            log.error( "Can't correct old Base64 field " + path + ", it will be cleared." );
            try {
                domainConfig.setElemValue( path, null );
            } catch( XMLConfig.XMLConfigException ex2 ) {
            }
        }
    }

    @Override
    public void run() throws Throwable {
        try {
            final String sqlQuery = "SELECT settings FROM domain WHERE id=" + domain.domainId;
            ResultSet rs = mainStmt.executeQuery( sqlQuery );

            try {
                // A missing domain row is only logged, and nothing is written.
                if( rs.next() ) {
                    domainSettings = rs.getString( 1 );
                    domainConfig = new DomainConfig( domainSettings );
                    correctFieldValue( "l360_password" );
                    correctFieldValue( "salesforce_password" );
                    correctFieldValue( "salesforce_security_token" );
                    correctFieldValue( "salesforce_consumer_key" );
                    correctFieldValue( "salesforce_consumer_secret" );
                    // The whole document is written back, including fields that were cleared
                    // because their conversion failed.
                    domainSettings = domainConfig.getXML();

                    final String sqlUpdate = "UPDATE domain SET settings = " +
                            SqlUtil.quoteSQLString( domainSettings ) +
                            " WHERE id=" + domain.domainId;

                    log.debug( "Going to update settings of domain " + domain.domainId );
                    mainStmt.executeUpdate( sqlUpdate );
                } else {
                    log.error( "Query '" + sqlQuery + "' does not found domain!" );
                }
            } finally {
                SqlUtil.close( rs );
            }
        } catch( Exception ex ) {
            // Exceptions are not rethrown, so run returns normally even when the settings were not
            // updated.
            log.error( "Unexpected error!", ex );
        }
    }
}
