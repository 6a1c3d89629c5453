package com.syratec.cc.interfaces;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * An operand of a CRM criteria condition: a database value ({@link QueryDbAlias}: field or
 * function), a named constant parameter ({@link QueryConstAlias}) or a constant to compare with
 * ({@link QueryConstant}). Kept as XML (JAXB, by field) and sent between server and clients.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class QueryAlias implements Serializable {
	/**
	 * Subclasses keep a no-argument constructor, which JAXB needs to create them when reading XML.
	 */
	private static final long serialVersionUID = 1L;
}
