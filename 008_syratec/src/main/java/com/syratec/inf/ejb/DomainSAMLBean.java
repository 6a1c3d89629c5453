package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.util.Executable;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

import org.jboss.logging.Logger;

/**
 * CMP entity storing the SSO issuer for a domain; it keeps the entity context so home methods can
 * run caller code against it.
 */
public abstract class DomainSAMLBean implements EntityBean {

    private static final String RCSID = "$Id: //releases/winter14/mainframe/zion/source/java/com/syratec/inf/ejb/DomainSAMLBean.java#1 $";
    private static final Logger LOG = Logger.getLogger(DomainSAMLBean.class);

    /**
     * Gets the id of SAMLObject.
     *
     * @return
     * @uml.property   name="id"
     */
    public abstract Long getId();

    /**
     * Sets the id of SAMLObject.
     *
     * @param v
     * @uml.property   name="id"
     */
    public abstract void setId(Long v);

    /**
     * Gets the unique identifier for this SAML internal Service Provider
     *
     * @return
     */
    public abstract String getSsoIssuer();

    /**
     * Sets the unique identifier for this SAML internal Service Provider
     *
     * @param v
     */
    public abstract void setSsoIssuer(String v);

    /**
     * Gets the domain this SAML object is related to.
     *
     * @return
     * @uml.property   name="domain"
     * @uml.associationEnd   multiplicity="(1 1)"
     */
    public abstract DomainLocal getDomain();

    /**
     * 
     * @param dl
     * @uml.property   name="domain"
     */
    public abstract void setDomain(DomainLocal dl);

    /**
     * Create a SAML entity for a particular domain.
     *
     * @param domain
     * @param ssoIssuer
     * @return
     * @throws CreateException
     */
    public Long ejbCreate(DomainLocal domain, String ssoIssuer) throws CreateException {
        // Unlike the two-argument sequence calls in the neighbouring beans, this uses the
        // single-argument IdFactory form.
        setId(IdFactory.getIdFor("DomainSAML"));
        return getId();
    }

    /**
     * 
     * @param domain
     * @param ssoIssuer
     * @throws CreateException
     * @uml.property   name="domainDomainSAML"
     * @uml.associationEnd   multiplicity="(0 1)" ordering="true" aggregation="shared"
     */
    public void ejbPostCreate(DomainLocal domain, String ssoIssuer) throws CreateException {
        // The issuer is a plain CMP field but is still set here alongside the domain relation, so
        // it is not visible until post-create runs.
        setSsoIssuer(ssoIssuer);
        setDomain(domain);
    }

    private EntityContext context;

    /**
     * Hands the stored context to the supplied action and returns its result with an unchecked
     * cast. If no context has been set, the action receives null.
     */
    public <TResult, E extends Exception> TResult ejbHomeExecute(Executable<TResult, EntityContext, E> action) throws Exception {
        return action.execute(context);
    }

    public void setEntityContext(EntityContext context) {
        // The context is kept for ejbHomeExecute and is cleared again in unsetEntityContext.
        this.context = context;
    }

    public void unsetEntityContext() {
        this.context = null;
    }
}
