/*
 * Carries one question as a mutable bean that JAXB binds to and from XML under a PDQuestionValue
 * root element. id and name become attributes and the rest become elements; fieldRestrictions and
 * answerCriteria are written as element references inside wrapper elements. equals needs a
 * non-null id on both sides and equal ids, then hands off to isIdentical over every other field,
 * and hashCode mixes all ten fields so the two agree. Field restrictions live in a DiffCollection
 * created by the field initializer. That collection has a getter but no setter, so callers change
 * it in place.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.util.DiffCollection;

import java.util.Collection;
import java.util.HashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With access type NONE, JAXB binds only the annotated fields below and ignores the getters and
 * setters.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name="PDQuestionValue")
public class PDQuestionValue
	implements NamedIdObject<Long> {

	public PDQuestionValue() {}

	/**
	 * Leaves fieldRestrictions as the instance made by its initializer, since no argument sets it.
	 * The options map and answerCriteria collection are stored by reference, so later changes by
	 * the caller show through.
	 */
	public PDQuestionValue(
		Long id,
		String name,
		int idx,
		int type,
		CRMFieldDataType dataType,
		FieldViewType viewType,
		String description,
		HashMap<String, Object> options,
		Collection<AnswerCriteriaValue> answerCriteria
	) {
		this.id = id;
		this.name = name;
		this.idx = idx;
		this.type = type;
		this.dataType = dataType;
		this.viewType = viewType;
		this.description = description;
		this.options = options;
		this.answerCriteria = answerCriteria;
	}

	/**
	 * Copies references, including the fieldRestrictions collection, the options map and the
	 * answerCriteria collection, so the copy and the original share and mutate the same
	 * containers.
	 */
	public PDQuestionValue(PDQuestionValue otherValue) {
		this.id = otherValue.id;
		this.name = otherValue.name;
		this.idx = otherValue.idx;
		this.type = otherValue.type;
		this.dataType = otherValue.dataType;
		this.viewType = otherValue.viewType;
		this.fieldRestrictions = otherValue.fieldRestrictions;
		this.description = otherValue.description;
		this.options = otherValue.options;
		this.answerCriteria = otherValue.answerCriteria;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public CRMFieldDataType getDataType() {
		return dataType;
	}

	public void setDataType(CRMFieldDataType dataType) {
		this.dataType = dataType;
	}

	public FieldViewType getViewType() {
		return viewType;
	}

	public void setViewType(FieldViewType viewType) {
		this.viewType = viewType;
	}

	/**
	 * There is no setter; restrictions are edited through the returned DiffCollection itself.
	 */
	public DiffCollection<CRMFieldRestrictionValue> getFieldRestrictions() {
		return fieldRestrictions;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public HashMap<String, Object> getOptions() {
		return options;
	}

	public void setOptions(HashMap<String, Object> options) {
		this.options = options;
	}

	public Collection<AnswerCriteriaValue> getAnswerCriteria() {
		return answerCriteria;
	}

	public void setAnswerCriteria(Collection<AnswerCriteriaValue> answerCriteria) {
		this.answerCriteria = answerCriteria;
	}

	/**
	 * Prints every field in declaration order, rendering the collections through their own
	 * toString, for example {id=4 name=q1 idx=0 type=2 ...}.
	 */
	public String toString() {
		StringBuilder out = new StringBuilder(256);
		out.append('{');
		out.append("id=");
		out.append(getId());
		out.append(" name=");
		out.append(getName());
		out.append(" idx=");
		out.append(getIdx());
		out.append(" type=");
		out.append(getType());
		out.append(" dataType=");
		out.append(getDataType());
		out.append(" viewType=");
		out.append(getViewType());
		out.append(" fieldRestrictions=");
		out.append(getFieldRestrictions());
		out.append(" description=");
		out.append(getDescription());
		out.append(" options=");
		out.append(getOptions());
		out.append(" answerCriteria=");
		out.append(getAnswerCriteria());
		out.append('}');
		return out.toString();
	}

	protected boolean hasIdentity() {
		return id != null;
	}

	/**
	 * An object with a null id equals only itself; when both ids are set and match, for example 4
	 * and 4, the result rests on isIdentical.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!hasIdentity()) {
			return false;
		} else if (other instanceof PDQuestionValue) {
			PDQuestionValue that = (PDQuestionValue) other;
			if (!that.hasIdentity()) {
				return false;
			}
			boolean lEquals = true;
			if (this.id == null) {
				lEquals = lEquals && (that.id == null);
			} else {
				lEquals = lEquals && (this.id.equals(that.id));
			}
			lEquals = lEquals && (this.isIdentical(that));
			return lEquals;
		} else {
			return false;
		}
	}

	/**
	 * Ignores id and compares the nine other fields null-safely. The collections and the map use
	 * their own equals, so the result depends on those implementations.
	 */
	public boolean isIdentical(Object other) {
		if (other instanceof PDQuestionValue) {
			PDQuestionValue that = (PDQuestionValue) other;
			boolean lEquals = true;
			if (this.name == null) {
				lEquals = lEquals && (that.name == null);
			} else {
				lEquals = lEquals && (this.name.equals(that.name));
			}
			lEquals = lEquals && (this.idx == that.idx);
			lEquals = lEquals && (this.type == that.type);
			if (this.dataType == null) {
				lEquals = lEquals && (that.dataType == null);
			} else {
				lEquals = lEquals && (this.dataType.equals(that.dataType));
			}
			if (this.viewType == null) {
				lEquals = lEquals && (that.viewType == null);
			} else {
				lEquals = lEquals && (this.viewType.equals(that.viewType));
			}
			if (this.fieldRestrictions == null) {
				lEquals = lEquals && (that.fieldRestrictions == null);
			} else {
				lEquals = lEquals && (this.fieldRestrictions.equals(that.fieldRestrictions));
			}
			if (this.description == null) {
				lEquals = lEquals && (that.description == null);
			} else {
				lEquals = lEquals && (this.description.equals(that.description));
			}
			if (this.options == null) {
				lEquals = lEquals && (that.options == null);
			} else {
				lEquals = lEquals && (this.options.equals(that.options));
			}
			if (this.answerCriteria == null) {
				lEquals = lEquals && (that.answerCriteria == null);
			} else {
				lEquals = lEquals && (this.answerCriteria.equals(that.answerCriteria));
			}

			return lEquals;
		} else {
			return false;
		}
	}

	/**
	 * Hashes the mutable collections and map, so changing their contents changes the question's
	 * hash code.
	 */
	public int hashCode() {
		int result = 17;
		result = 37 * result + (this.id != null ? this.id.hashCode() : 0);
		result = 37 * result + (this.name != null ? this.name.hashCode() : 0);
		result = 37 * result + this.idx;
		result = 37 * result + this.type;
		result = 37 * result + (this.dataType != null ? this.dataType.hashCode() : 0);
		result = 37 * result + (this.viewType != null ? this.viewType.hashCode() : 0);
		result = 37 * result + (this.fieldRestrictions != null ? this.fieldRestrictions.hashCode() : 0);
		result = 37 * result + (this.description != null ? this.description.hashCode() : 0);
		result = 37 * result + (this.options != null ? this.options.hashCode() : 0);
		result = 37 * result + (this.answerCriteria != null ? this.answerCriteria.hashCode() : 0);

		return result;
	}

	public static final long serialVersionUID = 2112337191778021980L;

	/**
	 * As XML attributes, id and name must be simple values, and a null one is left out of the
	 * output.
	 */
	@XmlAttribute
	private Long id;
	@XmlAttribute
	private String name;
	/**
	 * Primitive int elements are always written, as 0 when unset.
	 */
	@XmlElement
	private int idx;
	@XmlElement
	private int type;
	@XmlElement
	private CRMFieldDataType dataType;
	@XmlElement
	private FieldViewType viewType;
	/**
	 * Wrapped in a fieldRestrictions element, with each item written under the root element name
	 * of its own class through the element reference.
	 */
	@XmlElementWrapper
	@XmlElementRef
	private DiffCollection<CRMFieldRestrictionValue> fieldRestrictions = new DiffCollection<CRMFieldRestrictionValue>();
	@XmlElement
	private String description;
	@XmlElementWrapper
	private HashMap<String, Object> options;
	/**
	 * Unlike fieldRestrictions, this stays null after the no-arg constructor, so callers must
	 * check it before use.
	 */
	@XmlElementWrapper
	@XmlElementRef
	private Collection<AnswerCriteriaValue> answerCriteria;

}
