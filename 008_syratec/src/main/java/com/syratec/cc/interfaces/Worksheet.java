/*
 * Holds a worksheet's question values in a form JAXB can marshal. The list constructor stores each
 * question through SerializableObject.copy, then rewrites any option value that is a Collection
 * into an XList, recursing through nested collections. getClassList adds XList to the bound
 * classes so those values can be written and read. Callers get a read-only view of the list.
 */
package com.syratec.cc.interfaces;

import com.syratec.util.SerializableObject;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Worksheet extends XmlSerializable<Worksheet> {
	
	@XmlElementWrapper
	@XmlElementRef
	private List<PDQuestionValue> questions;
	
	public Worksheet() {
	}

	/**
	 * The input list must be non-null; option values are replaced in place inside the map that
	 * each stored question's getOptions returns.
	 */
	public Worksheet(List<PDQuestionValue> questions) {
		this.questions = new ArrayList<PDQuestionValue>();
		for (PDQuestionValue question : questions) {
			PDQuestionValue copy = SerializableObject.copy(question);
			this.questions.add(copy);

			// fix nested structures
			if (copy.getOptions() != null) {
				for (Map.Entry<String, Object> entry : copy.getOptions().entrySet()) {
					entry.setValue(xmlizeNestedStructure(entry.getValue()));
				}
			}
		}
	}
	

	/**
	 * Read-only view over the internal list, or null when the no-arg constructor was used and
	 * nothing was copied in.
	 */
	public List<PDQuestionValue> getQuestions() {
		return questions != null ? Collections.unmodifiableList(questions) : null;
	}

	@Override
	protected void copy(Worksheet from) throws Exception {
		// Takes the other worksheet's list reference, so both instances share one list after this
		// call.
		this.questions = from.questions;
	}

	@Override
	protected Class<?>[] getClassList() {
		// XList must be listed here, because JAXB does not know it from the questions field alone.
		return new Class<?>[] {getClass(), XList.class};
	}
	
	/**
	 * Recursive: anything that is not a Collection, maps included, comes back unchanged. For
	 * example, the list [1, [2, 3]] becomes XList(1, XList(2, 3)).
	 */
	public static Object xmlizeNestedStructure(Object input) {
		if (input instanceof Collection) {
			return xmlizeNestedList((Collection<?>)input);
		}
		return input;
	}

	private static XList<?> xmlizeNestedList(Collection<?> input) {
		// The input size is only the starting capacity; elements are added one at a time, each
		// converted recursively.
		XList<Object> ret = new XList<Object>(input.size());
		for (Object entry : input) {
			ret.add(xmlizeNestedStructure(entry));
		}
		return ret;
	}
	
	/**
	 * Minimal list backed by an ArrayList, supporting get, size and add(E); other changes
	 * inherited from AbstractList, such as set or remove, throw UnsupportedOperationException.
	 */
	@XmlRootElement
	private static final class XList<E> extends AbstractList<E> implements
			Serializable {

		private static final long serialVersionUID = 6742395133547530329L;
		
		@XmlElementWrapper(name="list")
	    @XmlElement(name="entry")
		private final List<E> list;
		
		/**
		 * Private no-arg constructor for JAXB, which needs one to create instances while reading
		 * XML.
		 */
		@SuppressWarnings("unused")
		private XList() {
			// for JAXB
			list = new ArrayList<E>();
		}
		
		public XList(int size) {
			list = new ArrayList<E>(size);
		}

		@Override
		public E get(int index) {
			return list.get(index);
		}

		@Override
		public int size() {
			return list.size();
		}
		
		@Override
		public boolean add(E obj) {
			return list.add(obj);
		}
	}
}
