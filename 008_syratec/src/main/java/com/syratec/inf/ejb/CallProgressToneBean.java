package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.CallProgressTonePK;
import com.syratec.util.FieldAppender;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

import org.jboss.logging.Logger;

/**
 * Call progress tone per country
 * @ejb.bean
 *     type="Entity"
 *     name="CallProgressTone"
 *     local-jndi-name="ejb/CallProgressToneLocal"
 *     jndi-name="ejb/CallProgressTone"
 *     cmp-version="2.x"
 *     view-type="both"
 * @ejb.finder
 *     signature="java.util.Collection findAll()"
 *     unchecked="true"
 *     query="select object(o) from CallProgressTone o"
 * @ejb.transaction type="Required"
 * @ejb:value-object name="CallProgressTone" aggressive="false" eager-load-group="*"
 * @ejb:util generate="false"
 * @jboss:store-cmp generate-table="false" creates-table="false" remove-table="false"
 */
public abstract class CallProgressToneBean
    implements EntityBean
{
    /**
     * Country and tone type together form the primary key, so each country has at most one tone
     * per type.
     */
    private static final long serialVersionUID = 2347234723488230L;

    private static final Logger LOG = Logger.getLogger(CallProgressToneBean.class);

    // CMP Attributes

    /**
     * Country code
     * 
     * @ejb.interface-method view-type = "both"
     * @ejb.pk-field
     * @ejb.persistence column-name = "country"
     * @ejb:value-object name="CallProgressTone" match="*"
     * @return
     */
    public abstract String getCountry();

    /**
     * 
     * @param country
     * @ejb.interface-method
     */
    public abstract void setCountry(String country);

    /**
     * @return the toneType
     * @ejb.interface-method view-type = "both"
     * @ejb.pk-field
     * @ejb.persistence column-name = "tone_type"
     * @ejb:value-object name="CallProgressTone" match="*"
     * @return
     */
    public abstract int getToneType();

    /**
     * @see CallProgressToneType
     * 
     * @param toneType
     *            the toneType to set
     * @ejb.interface-method
     */
    public abstract void setToneType(int toneType);

    /**
     * @return the tone desc.
     * @ejb.interface-method view-type = "both"
     * @ejb.persistence column-name = "tone"
     * @ejb:value-object name="CallProgressTone" match="*"
     */
    public abstract String getTone();

    /**
     * @param tone
     * @ejb.interface-method
     */
    public abstract void setTone(String tone);

    // Business methods

    /**
     * @param countryCode
     * @param toneType
     * @param toneDescription
     * @return
     * @throws CreateException
     * @ejb:create-method
     */
    public CallProgressTonePK ejbCreate(String countryCode, int toneType, String toneDescription)
        throws CreateException
    {
        if (LOG.isDebugEnabled())
        {
            FieldAppender fa = new FieldAppender();
            fa.append("countryCode", countryCode);
            fa.append("toneType", new Integer(toneType));
            // A null toneDescription throws NullPointerException here, but only while debug
            // logging is on.
            fa.append("toneDescription", new String(toneDescription));

            LOG.debug("ejbCreate(): " + fa);
        }

        // Both key fields must be set before returning, since the container builds the key from
        // them.
        setCountry(countryCode);
        setToneType(toneType);
        setTone(toneDescription);

        return new CallProgressTonePK(getCountry(), getToneType());
    }

    /**
     * @param countryCode
     * @param toneType
     * @param toneDescription
     * @throws CreateException
     * @ejb:post-create-method
     */
    public void ejbPostCreate(String countryCode, int toneType, String toneDescription)
        throws CreateException
    {
    }
}
