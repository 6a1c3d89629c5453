package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;

/**
 * A locale (language) of a domain: its id and its language tag (e.g. "en-US"), which is also its
 * name.
 */
public class LocaleValue extends NamedValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String localeId;

    public LocaleValue(Long id, String localeId) {
        this.id = id;
        this.localeId = localeId;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getLocaleId() {
        return localeId;
    }

    @Override
    public String getName() {
        return localeId;
    }

    @Override
    public void setName(String name) {
        this.localeId = name;
    }

    @Override
    public String toString() {
        return "LocaleValue[id=" + id + ", localeId=" + localeId + "]";
    }
}
