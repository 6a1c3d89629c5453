/*
 * Declares a container-managed codec profile entity: abstract accessors for each persisted field,
 * plus an abstract bulk value getter and setter that CodecProfileCMP implements. Creation fixes
 * the id first, then copies the remaining fields from the value object through
 * setCodecProfileValue. A home method forwards query text and parameters to a select that the
 * container implements.
 */
package com.syratec.inf.ejb;

public abstract class CodecProfileBean implements javax.ejb.EntityBean {

    private static final String RCSID = "$Id$";

    public abstract Long getId();

    public abstract void setId( Long id );

    public abstract String getName();

    public abstract void setName( String name );

    public abstract long getFlags();

    public abstract void setFlags( long flags );

    public abstract String getCodecs();

    public abstract void setCodecs( String codecs );

    public abstract Integer getPTime();

    public abstract void setPTime( Integer pTime );

    public abstract Integer getRfc2833PType();

    public abstract void setRfc2833PType( Integer rfc2833PType );

    public abstract String getCryptoSuites();
    public abstract void setCryptoSuites(String cryptoSuites);

    public abstract com.syratec.inf.interfaces.CodecProfileValue getCodecProfileValue();

    public abstract void setCodecProfileValue( com.syratec.inf.interfaces.CodecProfileValue codecProfileValue );

    public abstract java.util.Collection<?>
        ejbSelectSATSearch( java.lang.String query, java.lang.Object[] params ) throws javax.ejb.FinderException;

    
	/**
	 * Passes query and params unchanged to ejbSelectSATSearch; a FinderException from the select
	 * propagates to the caller.
	 */
	public java.util.Collection<?> ejbHomeExecuteQL(java.lang.String query,
			java.lang.Object[] params) throws javax.ejb.FinderException {
		return ejbSelectSATSearch(query, params);
	}

	public java.lang.Long
        ejbCreate( com.syratec.inf.interfaces.CodecProfileValue codecProfileValue )
        throws javax.ejb.CreateException {
    	
        // A caller-supplied id is kept; only when the value's id is null does IdFactory allocate
        // one under the "CodecProfile" key. The id must be set here because the bulk copy below
        // never touches it.
        setId( codecProfileValue.getId() == null ?
            com.syratec.inf.interfaces.IdFactory.getIdFor( "CodecProfile", 1L ) : codecProfileValue.getId() );
        
        setCodecProfileValue( codecProfileValue );

        return getId();
    }

}
