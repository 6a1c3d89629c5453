/*
 * Holds one question as a serializable value: id, name, index, integer type, description, an
 * options map and a collection of answer criteria. Each setter also raises a matching has-been-set
 * flag, so callers can tell a field that was explicitly assigned from one left at its default. The
 * id doubles as the primary key, and setId and setPrimaryKey keep the two in step. Equality needs
 * both sides to have had their id set, then compares the id and, through isIdentical, every other
 * field.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

public class PDQuestionValue74 extends NamedValue implements Serializable {
    private Long id;
    private boolean idHasBeenSet;
    private String name;
    private boolean nameHasBeenSet;
    private int idx;
    private boolean idxHasBeenSet;
    private int type;
    private boolean typeHasBeenSet;
    private String description;
    private boolean descriptionHasBeenSet;
    private HashMap<String, Object> options;
    private boolean optionsHasBeenSet;
    private Collection<AnswerCriteriaValue> answerCriteria;
    private boolean answerCriteriaHasBeenSet;
    /**
     * Mirrors id; stays null after the no-arg constructor until setId or setPrimaryKey is called.
     */
    private Long pk;

    /**
     * Leaves every field at its default and every flag false, so idx and type read as 0 and equals
     * returns false against any other instance until setId is called.
     */
    public PDQuestionValue74()
    {
        idHasBeenSet = false;
        nameHasBeenSet = false;
        idxHasBeenSet = false;
        typeHasBeenSet = false;
        descriptionHasBeenSet = false;
        optionsHasBeenSet = false;
        answerCriteriaHasBeenSet = false;
    }

    /**
     * Marks every field as set even when null is passed, so a null id still gives identity for
     * equals; pk is taken from the id only after the id is assigned.
     */
    public PDQuestionValue74(Long id, String name, int idx, int type, String description, HashMap<String, Object> options, Collection<AnswerCriteriaValue> answerCriteria)
    {
        idHasBeenSet = false;
        nameHasBeenSet = false;
        idxHasBeenSet = false;
        typeHasBeenSet = false;
        descriptionHasBeenSet = false;
        optionsHasBeenSet = false;
        answerCriteriaHasBeenSet = false;
        this.id = id;
        idHasBeenSet = true;
        this.name = name;
        nameHasBeenSet = true;
        this.idx = idx;
        idxHasBeenSet = true;
        this.type = type;
        typeHasBeenSet = true;
        this.description = description;
        descriptionHasBeenSet = true;
        this.options = options;
        optionsHasBeenSet = true;
        this.answerCriteria = answerCriteria;
        answerCriteriaHasBeenSet = true;
        pk = getId();
    }

    /**
     * Copies the field values but shares the same options map and answerCriteria collection with
     * the source, so changes to their contents show in both; all flags end up true whatever the
     * source's flags were.
     */
    public PDQuestionValue74(PDQuestionValue74 otherValue)
    {
        idHasBeenSet = false;
        nameHasBeenSet = false;
        idxHasBeenSet = false;
        typeHasBeenSet = false;
        descriptionHasBeenSet = false;
        optionsHasBeenSet = false;
        answerCriteriaHasBeenSet = false;
        id = otherValue.id;
        idHasBeenSet = true;
        name = otherValue.name;
        nameHasBeenSet = true;
        idx = otherValue.idx;
        idxHasBeenSet = true;
        type = otherValue.type;
        typeHasBeenSet = true;
        description = otherValue.description;
        descriptionHasBeenSet = true;
        options = otherValue.options;
        optionsHasBeenSet = true;
        answerCriteria = otherValue.answerCriteria;
        answerCriteriaHasBeenSet = true;
        pk = getId();
    }

    public Long getPrimaryKey()
    {
        return pk;
    }

    /**
     * Assigns pk, then setId assigns the same value again and marks the id as set, so even
     * setPrimaryKey(null) gives the object identity.
     */
    public void setPrimaryKey(Long pk)
    {
        this.pk = pk;
        setId(pk);
    }

    public Long getId()
    {
        return id;
    }

    /**
     * Updating pk here keeps getPrimaryKey equal to getId after every change.
     */
    public void setId(Long id)
    {
        this.id = id;
        idHasBeenSet = true;
        pk = id;
    }

    public boolean idHasBeenSet()
    {
        return idHasBeenSet;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
        nameHasBeenSet = true;
    }

    public boolean nameHasBeenSet()
    {
        return nameHasBeenSet;
    }

    public int getIdx()
    {
        return idx;
    }

    public void setIdx(int idx)
    {
        this.idx = idx;
        idxHasBeenSet = true;
    }

    public boolean idxHasBeenSet()
    {
        return idxHasBeenSet;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
        typeHasBeenSet = true;
    }

    public boolean typeHasBeenSet()
    {
        return typeHasBeenSet;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
        descriptionHasBeenSet = true;
    }

    public boolean descriptionHasBeenSet()
    {
        return descriptionHasBeenSet;
    }

    public HashMap<String, Object> getOptions()
    {
        return options;
    }

    public void setOptions(HashMap<String, Object> options)
    {
        this.options = options;
        optionsHasBeenSet = true;
    }

    public boolean optionsHasBeenSet()
    {
        return optionsHasBeenSet;
    }

    public Collection<AnswerCriteriaValue> getAnswerCriteria()
    {
        return answerCriteria;
    }

    public void setAnswerCriteria(Collection<AnswerCriteriaValue> answerCriteria)
    {
        this.answerCriteria = answerCriteria;
        answerCriteriaHasBeenSet = true;
    }

    public boolean answerCriteriaHasBeenSet()
    {
        return answerCriteriaHasBeenSet;
    }

    public String toString()
    {
        StringBuffer str = new StringBuffer("{");
        // Produces "{id=... name=... ... answerCriteria=...}" with single spaces between fields;
        // null fields print as "null" through string concatenation.
        str.append("id=" + getId() + " " + "name=" + getName() + " " + "idx=" + getIdx() + " " + "type=" + getType() + " " + "description=" + getDescription() + " " + "options=" + getOptions() + " " + "answerCriteria=" + getAnswerCriteria());
        str.append('}');
        return str.toString();
    }

    /**
     * Identity comes from the set flag, not from a non-null id.
     */
    protected boolean hasIdentity()
    {
        return idHasBeenSet;
    }

    /**
     * The same reference is equal at once; otherwise both sides need an id marked as set, the ids
     * must match (null matches null), and isIdentical must hold for the rest.
     */
    public boolean equals(Object other)
    {
        if(this == other)
            return true;
        if(!hasIdentity())
            return false;
        if(other instanceof PDQuestionValue74)
        {
            PDQuestionValue74 that = (PDQuestionValue74)other;
            if(!that.hasIdentity())
                return false;
            boolean lEquals = true;
            if(id == null)
                lEquals = lEquals && that.id == null;
            else
                lEquals = lEquals && id.equals(that.id);
            lEquals = lEquals && isIdentical(that);
            return lEquals;
        } else
        {
            return false;
        }
    }

    /**
     * Compares every field except id, so two questions with different ids but the same content are
     * identical; any argument that is not a PDQuestionValue74 gives false.
     */
    public boolean isIdentical(Object other)
    {
        if(other instanceof PDQuestionValue74)
        {
            PDQuestionValue74 that = (PDQuestionValue74)other;
            boolean lEquals = true;
            if(name == null)
                lEquals = lEquals && that.name == null;
            else
                lEquals = lEquals && name.equals(that.name);
            lEquals = lEquals && idx == that.idx;
            lEquals = lEquals && type == that.type;
            if(description == null)
                lEquals = lEquals && that.description == null;
            else
                lEquals = lEquals && description.equals(that.description);
            if(options == null)
                lEquals = lEquals && that.options == null;
            else
                lEquals = lEquals && options.equals(that.options);
            if(answerCriteria == null)
                lEquals = lEquals && that.answerCriteria == null;
            else
                lEquals = lEquals && answerCriteria.equals(that.answerCriteria);
            return lEquals;
        } else
        {
            return false;
        }
    }

    /**
     * Example of the first step: id 5 gives 37*17+5 = 634. The id takes part here, so identical
     * objects with different ids usually hash apart, while equal objects share every hashed field
     * and so the same hash.
     */
    public int hashCode()
    {
        int result = 17;
        result = 37 * result + (id != null ? id.hashCode() : 0);
        result = 37 * result + (name != null ? name.hashCode() : 0);
        result = 37 * result + idx;
        result = 37 * result + type;
        result = 37 * result + (description != null ? description.hashCode() : 0);
        result = 37 * result + (options != null ? options.hashCode() : 0);
        result = 37 * result + (answerCriteria != null ? answerCriteria.hashCode() : 0);
        return result;
    }

}
