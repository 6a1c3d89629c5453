package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * What supervisors need of a dial profile: its id and its disposition criteria (XML).
 */
public class DialProfileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String dispositionCriteria;

    /**
     * Both values are fixed once built. Either may be null, and toString then prints "null".
     */
    public DialProfileInfo(Long id, String dispositionCriteria) {
        this.id = id;
        this.dispositionCriteria = dispositionCriteria;
    }

    public Long getId() {
        return id;
    }

    public String getDispositionCriteria() {
        return dispositionCriteria;
    }

    @Override
    public String toString() {
        return "{id=" + id + " dispositionCriteria=" + dispositionCriteria + '}';
    }
}
