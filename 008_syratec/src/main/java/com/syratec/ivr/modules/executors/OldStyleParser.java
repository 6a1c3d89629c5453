/*
 * Parses an XML response text into records that hold only the fields a query module asks for. The
 * whole text is parsed into a DOM first. A root named error sets the error on the result and
 * returns it. An error element met among the root's children does the same, keeping any records
 * added before it. Every other child element yields one record, built from those of its attributes
 * and child elements whose names are keys of returnValues.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.modules.data.QueryResponseData;
import com.syratec.util.xml.XmlUtils;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a response written as XML whose records are the elements under the root: each attribute
 * (or child element with text) of a record is a field, kept when the module returns it. An
 * {@code error} element with {@code code} and {@code description} attributes reports an error of
 * the service instead.
 */
public class OldStyleParser implements QueryResponseParser {

    /**
     * Only its keys are used here, as the set of field names to keep.
     */
    private final Map<String, String> returnValues;
    private final LogWrapper logger;

    public OldStyleParser(Map<String, String> returnValues, LogWrapper logger) {
        this.returnValues = returnValues;
        this.logger = logger;
    }

    @Override
    public QueryResponseData parse(String response) throws QueryException {
        Document doc;
        try {
            // Any parse failure is logged at info level and becomes a QueryException marked
            // INVALID_RESPONSE that keeps the cause.
            doc = XmlUtils.getDocumentBuilder().parse(new InputSource(new StringReader(response)));
        } catch (Exception e) {
            logger.info("Response is not valid XML: " + e.getMessage());
            throw new QueryException("Error parsing web response: " + e, IvrModuleSystemError.INVALID_RESPONSE, e);
        }
        QueryResponseData result = new QueryResponseData();
        Element root = doc.getDocumentElement();
        if ("error".equals(root.getNodeName())) {
            result.setError(root.getAttribute("code"), root.getAttribute("description"));
            return result;
        }
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            // Text, comment and whitespace nodes between records are skipped.
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) node;
            if ("error".equals(element.getNodeName())) {
                result.setError(element.getAttribute("code"), element.getAttribute("description"));
                return result;
            }
            Map<String, String> record = new HashMap<String, String>();
            NamedNodeMap attributes = element.getAttributes();
            for (int a = 0; a < attributes.getLength(); a++) {
                Node attr = attributes.item(a);
                // Attributes are read first, so a child element of the same name overwrites the
                // attribute's value in the record.
                if (returnValues.containsKey(attr.getNodeName())) {
                    record.put(attr.getNodeName(), attr.getNodeValue());
                }
            }
            NodeList fields = element.getChildNodes();
            for (int f = 0; f < fields.getLength(); f++) {
                Node field = fields.item(f);
                if (field.getNodeType() == Node.ELEMENT_NODE && returnValues.containsKey(field.getNodeName())) {
                    // getTextContent joins all text below the element, including text of nested
                    // elements.
                    record.put(field.getNodeName(), field.getTextContent());
                }
            }
            // A record with none of the requested fields is dropped; for example, a row element
            // that has only attribute a, when only b is requested, adds nothing.
            if (!record.isEmpty()) {
                result.addRecord(record);
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Parsed " + result);
        }
        return result;
    }
}
