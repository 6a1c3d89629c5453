/*
 * Shows one email record as a local object. Plain fields are read straight from the entity, and
 * the disposition and template relations come back as local objects in this object's partition.
 * Writes go only through setPDEmailValue, which replaces the entity's fields from a value object.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PDDispositionLocal;
import com.syratec.cc.interfaces.PDEmailLocal;
import com.syratec.cc.interfaces.PDEmailUploadedFileLocal;
import com.syratec.cc.interfaces.PDEmailValue;
import com.syratec.datamodel.entities.customer.PDDisposition;
import com.syratec.datamodel.entities.customer.PDEmail;
import com.syratec.datamodel.entities.customer.PDEmailUploadedFile;
import com.syratec.datamodel.impl.EntityLocalObject;

public class PDEmailLocalImpl extends EntityLocalObject<PDEmail, PDEmailLocal, Long> implements PDEmailLocal {

    public Long getId() {
        return getEntity().getId();
    }
    
    public PDDispositionLocal getPDDisposition() {
        // Returns null when the email has no disposition. Otherwise it returns a local disposition
        // built from the related ID.
        PDDisposition relation = getEntity().getPDDisposition();
        return (null != relation) ? createLocalObject(
                PDDispositionLocalImpl.class, getPartitionId(), relation.getId()) : null;
    }
    
    public PDEmailUploadedFileLocal getTemplate() {
        // The template is an uploaded file. The result is null when no template is linked.
        PDEmailUploadedFile relation = getEntity().getTemplate();
        return (null != relation) ? createLocalObject(
                PDEmailUploadedFileLocalImpl.class, getPartitionId(), relation.getId()) : null;
    }

    public String getTo() {
        return getEntity().getTo();
    }
    
    public String getFromPrefix() {
        return getEntity().getFromPrefix();
    }
    
    public Long getToCRMFieldId() {
        return getEntity().getToCRMFieldId();
    }
    
    public String getReplyTo() {
        return getEntity().getReplyTo();
    }

    public long getFlags() {
        return getEntity().getFlags();
    }
    
    public String getSubject() {
        return getEntity().getSubject();
    }
    
    public PDEmailValue getPDEmailValue() {
        return getEntity().getPDEmailValue();
    }
    
    public void setPDEmailValue(PDEmailValue value) {
        // The current session goes along with the value, so the entity applies the change inside
        // the caller's session.
        getEntity().setPDEmailValue(getCurrentSession(), value);
    }
}
