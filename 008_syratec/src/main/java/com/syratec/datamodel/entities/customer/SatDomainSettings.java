/*
 * Maps the domain_settings table onto the inherited settings and adds a set of locales.
 */
package com.syratec.datamodel.entities.customer;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity @org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name="domain_settings")
public class SatDomainSettings extends BackwardCompatibleDomainSettings {

    private Set<Locale> locales = new HashSet<Locale>();
    
    /**
     * Locale holds the foreign key, and persisting or removing these settings cascades to each
     * locale in the set.
     */
    @OneToMany(mappedBy="domainSettings", fetch=FetchType.LAZY, 
    		cascade={CascadeType.PERSIST, CascadeType.REMOVE})
    public Set<Locale> getLocales() {
        return locales;
    }

    public void setLocales(Set<Locale> locales) {
        this.locales = locales;
    }

}
