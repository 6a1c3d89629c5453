/*
 * Entity-local view of one stored disposition email. It links the email to its disposition and
 * uploaded template, exposes addressing and subject fields, and reads or writes its whole state as
 * a PDEmailValue.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public interface PDEmailLocal
    extends EntityLocal<Long>
{
    public Long getId( );

    public PDDispositionLocal getPDDisposition( );
    
    public PDEmailUploadedFileLocal getTemplate( );

    public String getTo( );
    
    public String getFromPrefix( );

    public Long getToCRMFieldId( );

    public String getReplyTo( );

    public long getFlags( );

    public String getSubject( );

    public PDEmailValue getPDEmailValue( );
    
    public void setPDEmailValue( PDEmailValue value );
}
