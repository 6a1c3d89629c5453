/*
 * The type, id and optional payload that every notification resource exposes.
 */
package com.syratec.inf.dc;

public interface Resource {
    public ResourceType getType();

    public Long getId();

    public Object getData();
}
