/*
 * Completes the codec profile entity by copying data in both directions between the
 * container-managed fields and a CodecProfileValue. The lifecycle callbacks are empty apart from
 * passivation. getCodecProfileValue builds a new snapshot on every call and keeps it in a private
 * field, which passivation clears. setCodecProfileValue copies every field except the id, so a
 * bulk update never changes the id fixed in ejbCreate. Any exception during either copy is
 * rethrown as an unchecked EJBException.
 */
package com.syratec.inf.ejb;

public abstract class CodecProfileCMP extends CodecProfileBean
    implements javax.ejb.EntityBean {

    public void ejbPostCreate( com.syratec.inf.interfaces.CodecProfileValue codecProfileValue )
        { }

    public void ejbLoad() { }

    public void ejbStore() { }

    public void ejbActivate() { }

    public void ejbPassivate() {
        // Only the cached snapshot is released. The getter always rebuilds it, so losing it costs
        // nothing.
        CodecProfileValue = null;
    }

    public void setEntityContext( javax.ejb.EntityContext ctx ) { }

    public void unsetEntityContext() { }

    public void ejbRemove() throws javax.ejb.RemoveException { }

    private com.syratec.inf.interfaces.CodecProfileValue CodecProfileValue = null;

    @Override
    public com.syratec.inf.interfaces.CodecProfileValue getCodecProfileValue() {
        // A new object is made on each call, so a snapshot returned earlier is not changed by
        // later reads.
        CodecProfileValue = new com.syratec.inf.interfaces.CodecProfileValue();

        try {

            CodecProfileValue.setId( getId() );
            CodecProfileValue.setName( getName() );
            CodecProfileValue.setFlags( getFlags() );
            CodecProfileValue.setCodecs( getCodecs() );
            CodecProfileValue.setPTime( getPTime() );
            CodecProfileValue.setRfc2833PType( getRfc2833PType() );
            CodecProfileValue.setCryptoSuites( getCryptoSuites() );
            
        } catch ( Exception e ) {
            // Accessor failures of any kind reach the container as a system exception.
            throw new javax.ejb.EJBException( e );
        }

        return CodecProfileValue;
    }

    @Override
    public void setCodecProfileValue( com.syratec.inf.interfaces.CodecProfileValue valueHolder ) {
        try {

            // The id is not copied, so the entity keeps the id chosen in ejbCreate.
            setName( valueHolder.getName() );

            setFlags( valueHolder.getFlags() );

            setCodecs( valueHolder.getCodecs() );

            setPTime( valueHolder.getPTime() );

            setRfc2833PType( valueHolder.getRfc2833PType() );

            setCryptoSuites( valueHolder.getCryptoSuites() );

        } catch ( Exception e ) {
            throw new javax.ejb.EJBException( e );
        }
    }

    @Override
    public abstract Long getId();

    @Override
    public abstract void setId( Long id );

    @Override
    public abstract String getName();

    @Override
    public abstract void setName( String name );

    @Override
    public abstract long getFlags();

    @Override
    public abstract void setFlags( long flags );

    @Override
    public abstract String getCodecs();

    @Override
    public abstract void setCodecs( String codecs );

    @Override
    public abstract Integer getPTime();

    @Override
    public abstract void setPTime( Integer pTime );

    @Override
    public abstract Integer getRfc2833PType();

    @Override
    public abstract void setRfc2833PType( Integer rfc2833PType );

    @Override
    public abstract String getCryptoSuites();

    @Override
    public abstract void setCryptoSuites( String cryptoSuites );

}
