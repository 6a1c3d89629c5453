/*
 * Reads and writes a recording path pattern as XML inside a settings document. getPattern turns
 * the pattern element under a given path into a RecordingPathPattern, with one part per literal,
 * path_delimiter or variable child, plus an optional timezone attribute. setPattern replaces that
 * subtree with elements built from a pattern's parts. Both use the element and attribute names
 * held in the constants, so a pattern written by setPattern is laid out the way getPattern
 * expects.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.RecordingPathMatterId;
import com.syratec.util.XMLConfig;

import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CustomizablePathXMLConfig extends XMLConfig {
	private final static Logger log = LoggerFactory.getLogger(CustomizablePathXMLConfig.class);

	protected void initDefaultVals() {

	}

	public CustomizablePathXMLConfig(String config) throws XMLConfigException {
		super(config);
	}

	/**
	 * Thrown for a child of the pattern element that has none of the three known names; getPattern
	 * does not catch it, so it reaches the caller.
	 */
	public static class UnknownXMLElementException extends Exception {
		public UnknownXMLElementException(String elementName) {
			super("unknown element name='" + elementName + "'");
		}
	}

	private static final String STR_PATTERN = "pattern";
	private static final String literal = "literal";
	private static final String pathDelimiter = "path_delimiter";
	private static final String variable = "variable";
	private static final String value = "value";
	private static final String name = "name";
	private static final String timezone = "timezone";

	public RecordingPathPattern getPattern(final String path) throws UnknownXMLElementException {
		try {
			final Element elem = getElemByPath(makePath(new String[] { path, STR_PATTERN }), false);
			// A missing pattern element is not an error: the default pattern is returned.
			if (null == elem) {
				return RecordingPathPattern.defaultPattern;
			}
			final NodeList entries = elem.getChildNodes();
			final RecordingPathPattern pattern = new RecordingPathPattern();
			if (elem.hasAttribute(timezone)) {
				String timezoneName = elem.getAttribute(timezone);
				// TimeZone.getTimeZone falls back to GMT for an unknown ID, so a misspelled name
				// yields GMT rather than failing.
				pattern.setTimeZone(TimeZone.getTimeZone(timezoneName));
			} else {
				pattern.setTimeZone(TimeZone.getDefault());
			}
			log.info("timezone '" + pattern.getTimeZone().getDisplayName() + "': " + pattern.getTimeZone().getID());

			for (int i = 0; i < entries.getLength(); ++i) {
				try {
					// Non-element children, such as whitespace text or comments between tags, are
					// skipped.
					if (!(entries.item(i) instanceof Element)) {
						continue;
					}
					final Element entry = (Element) entries.item(i);
					RecordingPathMatter pathPart = null;
					if (entry.getNodeName().equals(literal)) {
						pathPart = new PathMatterConstant(entry.getAttribute(value));
					} else if (entry.getNodeName().equals(pathDelimiter)) {
						pathPart = RecordingPathVariables
								.getMatterById(RecordingPathMatterId.DirectoryDelimiter);
					} else if (entry.getNodeName().equals(variable)) {
						// The variable is resolved from its name attribute alone.
						pathPart = RecordingPathVariables.getBrickByName(entry.getAttribute(name));
					} else {
						log.error("unknown element name='" + entry.getNodeName() + "'");
						throw new UnknownXMLElementException(entry.getNodeName());
					}
					pattern.add(pathPart);
				} catch (ClassCastException e) {
					log.error("invalid configuration element: " + entries.item(i), e);
					// Rethrown as XMLConfigException, which the outer catch turns into the default
					// pattern.
					throw new XMLConfigException(e);
				}
			}
			log.debug("read by path '" + path + "' the following pattern " + pattern.toString());
			return pattern;
		} catch (XMLConfigException ex) {
			// Any XMLConfigException, whether from the lookup or from a bad child, ends in the
			// default pattern rather than a partial one.
			return RecordingPathPattern.defaultPattern;

		}
	}

	public void setPattern(final String path, final RecordingPathPattern pattern) throws UnknownXMLElementException {
		try {
			Element elem = getElemByPath(path, false);
			// The whole element at path is removed, not just its pattern child, so the write below
			// starts from an empty subtree; a missing element is ignored since there is nothing to
			// replace.
			elem.getParentNode().removeChild(elem);
		} catch (DuplicatePathException e) {
			log.error("Failed to remove " + path, e);
			throw new IllegalStateException("Bad XML internal state. Failed to remove " + path, e);
		} catch (ElementNotExistException e) {
		}

		try {
			final Element elem = getElemByPath(makePath(new String[] { path, STR_PATTERN }), true);
			if (pattern.getTimeZone() != null) {
				elem.setAttribute(timezone, pattern.getTimeZone().getID());
			}
			final List<RecordingPathMatter> parts = pattern.getMatters();
			for (final RecordingPathMatter part : parts) {
				Element xmlEntry = null;
				if (part instanceof PathDirectoryDelimiter) {
					xmlEntry = createElement(pathDelimiter);
				} else if (part instanceof PathMatterConstant) {
					xmlEntry = createElement(literal);
					xmlEntry.setAttribute(value, ((PathMatterConstant) part).getArgument());
				} else {
					xmlEntry = createElement(variable);
					xmlEntry.setAttribute(name, part.getId().name());
					// The argument is stored under the attribute named by getArgumentName, and
					// only when both that name and the value are set.
					if (null != part.getArgument() && null != part.getArgumentName()) {
						xmlEntry.setAttribute(part.getArgumentName(), part.getArgument());
					}
				}
				elem.appendChild(xmlEntry);
			}
		} catch (XMLConfigException e) {
			log.error("Failed to save " + path, e);
			throw new IllegalStateException("Bad XML internal state. Failed to save " + path, e);
		}
	}
}
