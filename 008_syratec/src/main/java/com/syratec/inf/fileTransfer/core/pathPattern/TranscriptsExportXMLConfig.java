/*
 * Reads and writes the transcript export settings kept under one named element of an XML
 * configuration, exchanging them with a DomainFtpValue. setDomainFtpValue rebuilds the element
 * with the export flags, an optional time zone, and a pattern element whose children are the file
 * path parts. fillDomainFtpValue reads these back and resolves stored variable parts against the
 * list of available items built from the transcript data source's fields. Static helpers build
 * that available list, a default path pattern and sample values for each variable.
 * replaceExtensionJsonToHtml edits the last part of a stored pattern in place.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.DomainFtpValue;
import com.syratec.cc.interfaces.TranscriptFileNameItem;
import com.syratec.util.XMLConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TranscriptsExportXMLConfig extends XMLConfig {
    private static final Logger log = LoggerFactory.getLogger(TranscriptsExportXMLConfig.class);
    /**
     * Used as the lookup path for the settings element in every read and write.
     */
    public static final String xmlPath = "transcriptsExportConfig";

    private static final String isExportChatTranscriptsAttribute = "isExportChatTranscripts";
    private static final String isExportEmailTranscriptsAttribute = "isExportEmailTranscripts";
    private static final String isExportSocialTranscriptsAttribute = "isExportSocialTranscripts";
    private static final String timeZoneAttribute = "timezone";

    /**
     * Name of the child element holding the pattern parts; each part is stored as a child element
     * named after its type.
     */
    private static final String transcriptsPattern = "transcriptsPattern";

    public TranscriptsExportXMLConfig(String config) throws XMLConfigException {
        super(config);
    }

    /**
     * No defaults are set, so attributes missing from the XML leave the DomainFtpValue's existing
     * values untouched when reading.
     */
    @Override
    protected void initDefaultVals() {
    }

    /**
     * Removes the old element first so the write starts from an empty element; without this, a
     * pattern or time zone from an earlier save would survive, since the code below only adds
     * attributes and children.
     */
    public void setDomainFtpValue(DomainFtpValue value) {
        try {
            // With false the element is not created, so an absent element raises
            // ElementNotExistException and there is simply nothing to remove.
            Element elem = getElemByPath(xmlPath, false);
            elem.getParentNode().removeChild(elem);
        } catch (DuplicatePathException e) {
            log.error("Failed to remove " + xmlPath, e);
            throw new IllegalStateException("Bad XML internal state. Failed to remove " + xmlPath, e);
        } catch (ElementNotExistException e) {
            // nothing to remove
        }
        try {
            // With true the lookup creates the element, which is new after the removal above.
            Element elem = getElemByPath(xmlPath, true);
            elem.setAttribute(isExportChatTranscriptsAttribute, String.valueOf(value.isExportChatTranscripts()));
            elem.setAttribute(isExportEmailTranscriptsAttribute, String.valueOf(value.isExportEmailTranscripts()));
            elem.setAttribute(isExportSocialTranscriptsAttribute, String.valueOf(value.isExportSocialTranscripts()));
            // The time zone is stored by its ID and omitted when null, so a later read leaves the
            // value's time zone as it was.
            if (value.getTranscriptsTimeZone() != null) {
                elem.setAttribute(timeZoneAttribute, value.getTranscriptsTimeZone().getID());
            }

            // The pattern element is written only when getFileNameParts is non-null, but its
            // children come from getTranscriptPattern, so a null pattern there yields an empty
            // pattern element.
            if (value.getFileNameParts() != null) {
                Element patternXmlElement = createElement(transcriptsPattern);
                List<TranscriptFileNameItem> transcriptPattern = value.getTranscriptPattern();

                if (transcriptPattern != null) {
                    for (final TranscriptFileNameItem part : transcriptPattern) {
                        // The element name is the type name, which fillDomainFtpValue compares
                        // against to rebuild each part.
                        final Element partXmlElement = createElement(part.getType().getName());
                        // Only Constant and Variable parts carry a value attribute; any other
                        // type, such as the directory delimiter, is written as a bare element.
                        switch (part.getType()) {
                            case Constant:
                            case Variable:
                                partXmlElement.setAttribute("value", part.getValue());
                                break;
                            default:
                                break;
                        }
                        patternXmlElement.appendChild(partXmlElement);
                    }
                }
                elem.appendChild(patternXmlElement);
            }
        } catch (XMLConfigException e) {

            // XML errors are logged and rethrown unchecked, so the caller receives an
            // IllegalStateException and no partial success signal.
            log.error("Failed to save " + xmlPath, e);
            throw new IllegalStateException("Bad XML internal state. Failed to save " + xmlPath, e);
        }
    }

    /**
     * Starts from display, or from name when display is null, and replaces it with a fixed sample
     * for the names handled below. For example, name text_media_type gives Chat, while an unlisted
     * name with display Agent gives Agent.
     */
    public static String getTranscriptFileNameItemExample(String name, String display) {
        String result = display != null ? display : name;

        switch (name) {
            case "text_session_start_time":
                result = "2016-04-28 08:10:14";
                break;
            case "time_create_date":
                result = "2016-04-28";
                break;
            case "time_create_time":
                result = "08:10:14";
                break;
            case "time_create_month":
                result = "4";
                break;
            case "time_create_day_of_week":
                result = "5";
                break;
            case "time_create_day_of_month":
                result = "28";
                break;
            case "time_create_hour_of_day":
                result = "23";
                break;
            case "time_create_hour":
                result = "2016-04-28 08:00:00";
                break;
            case "time_create_year":
                result = "2016";
                break;
            case "text_session_guid":
                result = "439454ee-0d53-11e6-8945-005056a45e01";
                break;
            case "text_media_type":
                result = "Chat";
                break;
            // These names, and any name not listed, fall through without a change, keeping display
            // or name as the example.
            case "time_create_hour00":
            case "time_create_half_hour":
            case "time_create_quarter_hour":
            case "text_session_end_time":
            case "text_user":
            case "text_user_group":
            case "text_campaign":
            case "text_parent_session_guid":
            case "text_disposition":
            case "text_calls_customer_id":
            case "text_counter":
            case "agent_first_name":
            case "agent_last_name":
            case "agent_full_name":
            case "text_calls_customer_name":
            case "text_calls_customer_account":
            case "text_to_address":
            case "text_from_address":
            case "text_interaction_time":
            case "text_time_till_accept":
            case "text_work_item_status":
            case "text_handle_time":
            case "text_progress_time":
            case "text_resolution_time":
            case "text_queue_time":
            case "text_fcr_time":
            case "text_interaction_type":
            case "text_outreach_ind":
            case "text_repsonse_time":
            case "text_chat_time":
            case "text_after_work_time":
            case "text_transcript_link":
            case "text_email_queue_time":
            default:
                break;
        }

        return result;
    }

    /**
     * The available list and the default pattern are set on the value first, whatever the XML
     * holds; stored attributes and the stored pattern are then laid over them.
     */
    public DomainFtpValue fillDomainFtpValue(DomainFtpValue value) {
        log.debug("fillDomainFtpValue() entering ");
        ArrayList<TranscriptFileNameItem> transcriptPatternAvailable = getTranscriptPatternAvailable();
        HashMap<String, TranscriptFileNameItem> items = new HashMap<>();

        // Indexes items by value so stored variable parts resolve to the same instances as in the
        // available list; items with a null value are skipped, and a later duplicate value
        // replaces an earlier one.
        for (TranscriptFileNameItem i : transcriptPatternAvailable) {
            if (i.getValue() != null) {
                items.put(i.getValue(), i);
            }
        }

        value.setTranscriptPatternAvailable(transcriptPatternAvailable);
        value.setTranscriptPatternDefault(getTranscriptPatternDefault(items));

        try {
            Element elem = getElemByPath(xmlPath, false);
            // Boolean.valueOf yields true only for the text true in any case; any other stored
            // text reads as false.
            if (elem.hasAttribute(isExportChatTranscriptsAttribute)) {
                value.setExportChatTranscripts(Boolean.valueOf(elem.getAttribute(isExportChatTranscriptsAttribute)));
            }
            if (elem.hasAttribute(isExportEmailTranscriptsAttribute)) {
                value.setExportEmailTranscripts(Boolean.valueOf(elem.getAttribute(isExportEmailTranscriptsAttribute)));
            }
            if (elem.hasAttribute(isExportSocialTranscriptsAttribute)) {
                value.setExportSocialTranscripts(Boolean.valueOf(elem.getAttribute(isExportSocialTranscriptsAttribute)));
            }
            if (elem.hasAttribute(timeZoneAttribute)) {
                // TimeZone.getTimeZone returns GMT for an ID it does not recognize, so a bad ID
                // does not raise an error here.
                value.setTranscriptsTimeZone(TimeZone.getTimeZone(elem.getAttribute(timeZoneAttribute)));
            }

            if (elem.hasChildNodes()) {
                NodeList entries = elem.getChildNodes();

                Element patternXmlElement = null;

                // Only the first child named as the pattern element is used; any later ones are
                // ignored.
                for (int i = 0; i < entries.getLength(); i++) {
                    if (entries.item(i).getNodeName().equals(transcriptsPattern)) {
                        patternXmlElement = (Element) entries.item(i);
                        break;
                    }
                }

                // When a pattern element exists, the value's pattern is replaced, even by an empty
                // list; when none exists, the pattern already on the value stays.
                if (patternXmlElement != null) {
                    ArrayList<TranscriptFileNameItem> transcriptPattern = new ArrayList<>();
                    if (patternXmlElement.hasChildNodes()) {
                        entries = patternXmlElement.getChildNodes();
                        for (int i = 0; i < entries.getLength(); i++) {
                            // Every child of the pattern element is cast to Element before its
                            // name is checked.
                            Element partXmlElement = (Element) entries.item(i);
                            String type = partXmlElement.getNodeName();
                            if (TranscriptFileNameItem.Type.DirectoryDelimiter.getName().equals(type)) {
                                transcriptPattern.add(TranscriptFileNameItem.dir());
                            } else if (TranscriptFileNameItem.Type.Constant.getName().equals(type)) {
                                // A Constant part without a value attribute is dropped rather than
                                // added empty.
                                if (partXmlElement.hasAttribute("value")) {
                                    transcriptPattern.add(TranscriptFileNameItem.constant(partXmlElement.getAttribute("value")));
                                }
                            } else if (TranscriptFileNameItem.Type.Variable.getName().equals(type)) {
                                // A Variable part whose value is not among the available items is
                                // dropped, so the pattern keeps only fields the data source still
                                // offers; element names matching no type are skipped too.
                                if (partXmlElement.hasAttribute("value") && items.containsKey(partXmlElement.getAttribute("value"))) {
                                    transcriptPattern.add(items.get(partXmlElement.getAttribute("value")));
                                }
                            }
                        }
                    }
                    value.setTranscriptPattern(transcriptPattern);
                }
            }
        } catch (DuplicatePathException e) {
            log.error("DuplicatePathException , xmlPath = " + xmlPath, e);
            // A duplicate path is treated as corrupt state and rethrown unchecked.
            throw new IllegalStateException("Bad XML internal state. Failed to remove " + xmlPath, e);
        } catch (ElementNotExistException e) {
            // A missing settings element is not an error: the value comes back with only the
            // available and default lists set.
            log.debug("Element " + xmlPath + " not found in XML");
        }

        log.debug("fillDomainFtpValue() return value = " + value.toString());
        return value;
    }

    /**
     * Always starts with a directory delimiter and an empty constant, then adds one variable per
     * data source field with its sample example. Any exception is logged, and the list built so
     * far is returned, holding at least those two items.
     */
    public static ArrayList<TranscriptFileNameItem> getTranscriptPatternAvailable() {
        ArrayList<TranscriptFileNameItem> transcriptPatternAvailable = new ArrayList<>();
        transcriptPatternAvailable.add(TranscriptFileNameItem.dir());
        transcriptPatternAvailable.add(TranscriptFileNameItem.constant(""));

        try {
            TranscriptDataSource transcriptDataSource = new TranscriptDataSource();

            for (TranscriptFieldDefImpl repFieldDefImpl : transcriptDataSource.getAllFields()) {
                transcriptPatternAvailable.add(TranscriptFileNameItem.var(repFieldDefImpl.getName(), repFieldDefImpl.getDisplay(), getTranscriptFileNameItemExample(repFieldDefImpl.getName(), repFieldDefImpl.getDisplay())));
            }
        } catch (Exception e) {
            log.error("Exception while generating TranscriptPatternAvailable", e);
        }

        return transcriptPatternAvailable;
    }

    /**
     * Returns null for a null map; a key missing from the map adds a null entry instead of
     * failing. The parts form transcripts/media/campaign/month_day_year/guid by agent @ time.html,
     * so with media Chat the path begins transcripts/Chat/.
     */
    public static ArrayList<TranscriptFileNameItem> getTranscriptPatternDefault(HashMap<String, TranscriptFileNameItem> items) {
        if (items == null) return null;
        ArrayList<TranscriptFileNameItem> transcriptPatternDefault = new ArrayList<>();
        transcriptPatternDefault.add(TranscriptFileNameItem.constant("transcripts"));
        transcriptPatternDefault.add(TranscriptFileNameItem.dir());
        transcriptPatternDefault.add(items.get("text_media_type"));
        transcriptPatternDefault.add(TranscriptFileNameItem.dir());
        transcriptPatternDefault.add(items.get("text_campaign"));
        transcriptPatternDefault.add(TranscriptFileNameItem.dir());
        transcriptPatternDefault.add(items.get("time_create_month"));
        transcriptPatternDefault.add(TranscriptFileNameItem.constant("_"));
        transcriptPatternDefault.add(items.get("time_create_day_of_month"));
        transcriptPatternDefault.add(TranscriptFileNameItem.constant("_"));
        transcriptPatternDefault.add(items.get("time_create_year"));
        transcriptPatternDefault.add(TranscriptFileNameItem.dir());
        transcriptPatternDefault.add(items.get("text_session_guid"));
        transcriptPatternDefault.add(TranscriptFileNameItem.constant(" by "));
        transcriptPatternDefault.add(items.get("agent_full_name"));
        transcriptPatternDefault.add(TranscriptFileNameItem.constant(" @ "));
        transcriptPatternDefault.add(items.get("time_create_time"));
        transcriptPatternDefault.add(TranscriptFileNameItem.constant(".html"));

        return transcriptPatternDefault;
    }

    // Replaces a trailing ".json" constant of the stored pattern with ".html"
    public boolean replaceExtensionJsonToHtml() {
        // Stays false when the element, the pattern or a matching last part is missing; lookup
        // errors are logged rather than thrown, unlike in the other methods.
        boolean result = false;

        try {
            Element elem = getElemByPath(xmlPath, false);
            if (elem.hasChildNodes()) {
                NodeList entries = elem.getChildNodes();
                Element patternXmlElement = null;

                for (int i = 0; i < entries.getLength(); i++) {
                    if (entries.item(i).getNodeName().equals(transcriptsPattern)) {
                        patternXmlElement = (Element) entries.item(i);
                        break;
                    }
                }

                if (patternXmlElement != null && patternXmlElement.hasChildNodes()) {
                    entries = patternXmlElement.getChildNodes();
                    // Index of the last part; only that part is examined, so a .json constant
                    // earlier in the pattern is left as is.
                    int i = entries.getLength() - 1;
                    if (i >= 0) {
                        Element partXmlElement = (Element) entries.item(i);
                        String type = partXmlElement.getNodeName();

                        if (TranscriptFileNameItem.Type.Constant.getName().equals(type)) {
                            // The comparison ignores case, so .JSON or .Json is also rewritten;
                            // only the in-memory XML changes here.
                            if (partXmlElement.hasAttribute("value") && ".json".equalsIgnoreCase(partXmlElement.getAttribute("value"))) {
                                partXmlElement.setAttribute("value", ".html");
                                result = true;
                            }
                        }
                    }
                }
            }
        } catch (DuplicatePathException e) {
            log.warn("replaceExtensionJsonToHtml() DuplicatePathException , xmlPath = " + xmlPath, e);
        } catch (ElementNotExistException e) {
            log.debug("replaceExtensionJsonToHtml() Element " + xmlPath + " not found in XML");
        }

        return result;
    }
}
