/*
 * Serves as the base for named meta elements that are backed by an entity bean. Each holds an
 * immutable meta name, display name and finder home, and resolves its bean lazily.
 * getEJBMetaElement first looks the bean up by meta name. Only when that lookup reports
 * ObjectNotFoundException does it ask the subclass to create the bean through
 * createEJBMetaElement. A successful result is cached for the life of the object.
 */
package com.syratec.logging;

import com.syratec.logging.ejb.MetaElementHome;
import com.syratec.logging.exceptions.NullArgumentException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.jboss.logging.Logger;

public abstract class BaseMetaElement<TLocalObject extends MetaElement> implements MetaElement {
    private static final Logger log = Logger.getLogger(BaseMetaElement.class);

    private final String CLASS_NAME;

    private final String metaName;

    private final String name;

    protected final MetaElementHome<TLocalObject> localHome;

    private TLocalObject ejbMetaElement = null;

    protected BaseMetaElement(final String metaName, final String name, final MetaElementHome<TLocalObject> home) {
        if (metaName == null) {
            throw new NullArgumentException("metaName");
        }

        if (name == null) {
            throw new NullArgumentException("name");
        }

        if (home == null) {
            throw new NullArgumentException("home");
        }

        this.CLASS_NAME = this.getClass().getName();
        this.metaName = metaName;
        this.name = name;
        this.localHome = home;
    }

    protected abstract TLocalObject createEJBMetaElement() throws CreateException;

    /**
     * The method is synchronized so that two threads on the same instance cannot both miss the
     * cache and create the bean twice. A failed lookup or creation leaves the field null, so the
     * next call tries again. Finder and create failures are rethrown unchecked as EJBException.
     */
    public synchronized TLocalObject getEJBMetaElement() throws EJBException {
        log.trace(CLASS_NAME + ": getEJBMetaElement(): in");

        if (this.ejbMetaElement == null) {
            try {
                log.debug(String.format("%1$s: going to locate MetaElement: %2$s", CLASS_NAME, metaName));
                // ObjectNotFoundException extends FinderException, so its catch must come before
                // the FinderException catch for the dynamic-create path to be reached.
                this.ejbMetaElement = localHome.locateByMetaName(metaName);
            }
            catch (ObjectNotFoundException e) {
                // logged object has been registered dynamically - create
                // corresponding entity bean
                log.debug(String.format("%1$s: going to create MetaElement dynamically: %2$s", CLASS_NAME, metaName));

                try {
                    this.ejbMetaElement = createEJBMetaElement();
                }
                catch (CreateException ce) {
                    throw new EJBException(ce);
                }
            }
            catch (FinderException e) {
                throw new EJBException(e);
            }
        }

        return this.ejbMetaElement;
    }

    @Override
    public String getMetaName() {
        return this.metaName;
    }

    @Override
    public String getName() {
        return this.name;
    }
}
