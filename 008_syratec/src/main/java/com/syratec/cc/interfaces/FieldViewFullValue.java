/*
 * Only id and name can change after construction: NamedIdObject exposes them, and setters update
 * them. Order, width, the editable flag and the related field are fixed when the value is built.
 * Equality needs both ids set and equal, so two values without ids are unequal unless they are the
 * same object.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * One column of a field layout: which field it shows, where, how wide, and whether it may be
 * edited.
 */
public class FieldViewFullValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private int order;
    private int width;
    private boolean editable;
    private RelatedField relatedField;

    public FieldViewFullValue(Long id, String name, int order, int width, boolean editable, RelatedField relatedField) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.width = width;
        this.editable = editable;
        this.relatedField = relatedField;
    }

    @Override
    public Long getId() {
        return id;
    }

    /**
     * Changing the id or name of a value used as a hash set element or map key changes its hash,
     * so lookups would no longer find it.
     */
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public int getWidth() {
        return width;
    }

    public boolean getEditable() {
        return editable;
    }

    public RelatedField getRelatedField() {
        return relatedField;
    }

    /**
     * Equal when ids are set and equal and every other field matches, as for the other configuration
     * values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldViewFullValue)) {
            return false;
        }
        FieldViewFullValue that = (FieldViewFullValue) o;
        // With a null id this returns false even when every other field matches, so the identity
        // check above is the only way such a value equals anything.
        return id != null && id.equals(that.id)
                && order == that.order
                && width == that.width
                && editable == that.editable
                && Objects.equals(name, that.name)
                && Objects.equals(relatedField, that.relatedField);
    }

    @Override
    public int hashCode() {
        // Includes every field that equals compares, so equal values also share a hash code.
        return Objects.hash(id, name, order, width, editable, relatedField);
    }

    @Override
    public String toString() {
        return "{id=" + id + " name=" + name + " order=" + order + " width=" + width + " editable=" + editable
                + " relatedField=" + relatedField + '}';
    }
}
