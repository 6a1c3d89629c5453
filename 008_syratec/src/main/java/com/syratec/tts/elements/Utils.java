/*
 * Turns TTS element trees into SSML-style XML text and provides the tree queries and edits used
 * while building prompts. To serialize, a public elementToXml may first fill variables on a deep
 * copy through SubstituteVisitor. The private elementToXml then copies the tree again through
 * HackVisitor, which wraps each speak element's content in a default-voice element. It builds a
 * DOM, transforms it to indented text and, if the play.net.uri.wav.text.as.audio switch is on,
 * rewrites .wav uri lines with tagHack. ValueTTSVisitor renders variable values, using
 * interpret-as attributes to choose date and time formats. The remaining helpers walk parent links
 * or children recursively for locale and voice lookup, selection moves, emptiness and enumeration
 * checks, and enum prompt expansion.
 */
package com.syratec.tts.elements;

import com.syratec.helper.VisitorResult;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.TtsVoiceValue;
import com.syratec.ivr.common.media.TTSPrompt;
import com.syratec.ivr.variables.CurrencyEuroValue;
import com.syratec.ivr.variables.CurrencyPoundValue;
import com.syratec.ivr.variables.CurrencyValue;
import com.syratec.ivr.variables.DateValue;
import com.syratec.ivr.variables.ErrorCodeValue;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.KVListValue;
import com.syratec.ivr.variables.NumericValue;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.TimeValue;
import com.syratec.ivr.variables.Type;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.ValueVisitor;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;
import com.syratec.ivr.variables.impl.VariablesImpl;
import com.syratec.tts.interfaces.TtsEnumItemData;
import com.syratec.util.Getter;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;
import com.syratec.util.xml.XmlUtils;

import java.io.StringWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

public final class Utils
{
    private static final Logger LOG = new Logger(Utils.class);


    /**
     * Parsing is delegated to the shared TTSSerializer instance, and JAXB failures reach the
     * caller unchanged.
     */
    public static Element xmlToElement(String ttsXml) throws JAXBException
    {
        return TTSSerializer.getInstance().unmarshall(ttsXml);
    }

    /**
     * Only direct children are checked, not deeper descendants. The first child that can take a
     * say-as returns true, and an element with no items returns false.
     */
    public static boolean hasElementTagsInside(Element element)
    {
        Collection<Element> items = element.getItems();
        for (Element e : items)
        {
            if (isElementTag(e))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Variables are substituted, but no properties map is passed, so only the JVM system property
     * can switch on tagHack.
     */
    public static SecureValue elementToXml(Element element, Variables vars, String defaultVoice, Map<String, TtsVoiceValue> defaultDomainTtsVoices)
    {
        return elementToXml(element, vars, null, defaultVoice, defaultDomainTtsVoices);
    }

    /**
     * An empty properties map is passed and no variables are substituted, so tagHack depends only
     * on the system property.
     */
    public static SecureValue elementToXml(Element element, String defaultVoice, Map<String, TtsVoiceValue> defaultDomainTtsVoices)
    {
        return elementToXml(element, new HashMap<String, String>(), defaultVoice, defaultDomainTtsVoices);
    }

    /**
     * There is no single default voice here, so HackVisitor gets its voices only from the
     * per-language map.
     */
    public static SecureValue elementToXml(Element element, Map<String, TtsVoiceValue> defaultDomainTtsVoices)
    {
        return elementToXml(element, new HashMap<String, String>(), null, defaultDomainTtsVoices);
    }

    /**
     * Voice wrapping is applied to a deep copy so the caller's tree never gains voice elements. If
     * the copy fails, the original element is returned unwrapped and the error is logged, so
     * serialization still goes ahead without default voices.
     */
    private static Element deepCopyWithVoiceDefault(Element element, String defaultVoice, Map<String, TtsVoiceValue> defaultDomainTtsVoices)
    {
        Element copy;
        try
        {
            copy = element.createDeepCopy();
            HackVisitor hackVisitor = new HackVisitor(defaultVoice, defaultDomainTtsVoices);

            // processElement visits each node before reading its children, so the voice element
            // HackVisitor inserts is walked into as well.
            processElement(copy, hackVisitor);
        }
        catch (JAXBException e)
        {
            copy = element;
            LOG.error("deepCopyWithVoiceDefault", e);
        }
        return copy;
    }

    /**
     * Each caught failure is logged and ends in the empty, non-secure value at the bottom, so
     * callers get text rather than an exception. The root DOM node's locale comes from the element
     * passed in, through its own or an ancestor's xml:lang.
     */
    private static SecureValue elementToXml(Element element, Map<String, String> properties,
        String defaultVoice, Map<String, TtsVoiceValue> defaultDomainTtsVoices)
    {
        LOG.entering("elementToXml", new Object[] { element });
        try
        {
            Document document = XmlUtils.getDocumentBuilder().newDocument();
            document.appendChild(deepCopyWithVoiceDefault(element, defaultVoice, defaultDomainTtsVoices).createDOMNode(document, getElementLocale(element)));
            DOMSource source = new DOMSource(document);
            StreamResult result = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // tagHack works line by line, so the line breaks added by indenting decide which
            // say-as tags it can match.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            transformer.transform(source, result);

            String xml = result.getWriter().toString();

            // The rewrite runs when either the properties entry or the JVM system property is
            // exactly "on". A null map or a missing key falls back to the system property, which
            // defaults to "off".
            String textAsAudioProp = properties == null ? null : properties.get("play.net.uri.wav.text.as.audio");
            if ((textAsAudioProp != null && textAsAudioProp.equals("on")) || System.getProperty("play.net.uri.wav.text.as.audio", "off").equals("on"))
            {
                LOG.debug("play.net.uri.wav.text.as.audio property is ON, going to replace tags");
                xml = tagHack(xml);
            }
            // The secure flag is taken from the element so callers can tell whether the XML may
            // hold sensitive values.
            return SecureValue.create(element.isSecure(), xml);
        }
        catch (DOMException e)
        {
            LOG.error("elementToXml", e);
        }
        catch (TransformerConfigurationException e)
        {
            LOG.error("elementToXml", e);
        }
        catch (IllegalArgumentException e)
        {
            LOG.error("elementToXml", e);
        }
        catch (ParserConfigurationException e)
        {
            LOG.error("elementToXml", e);
        }
        catch (TransformerFactoryConfigurationError e)
        {
            LOG.error("elementToXml", e);
        }
        catch (TransformerException e)
        {
            LOG.error("elementToXml", e);
        }
        return SecureValue.create(false, "");
    }

    public static String textToXml(String msg) throws JAXBException
    {
        // The message is wrapped as speak > say-as > text, and the marshalled XML of that small
        // tree is returned.
        SpeakElement speakElement = new SpeakElement();
        SayAsElement sayAsElement = new SayAsElement();
        sayAsElement.addItem(new TextElement(msg));
        speakElement.addItem(sayAsElement);
        return TTSSerializer.getInstance().marshall(speakElement);
    }

    // Replaces lines holding a net/uri say-as that points to a .wav file with an audio tag
    public static String tagHack(String ssml)
    {
        // The separator is the first line break found, \r\n or \n, so the lines are joined again
        // in the same style.
        String lineSeparator = "";
        Pattern p = Pattern.compile("([\\r]?\\n)");
        Matcher m = p.matcher(ssml);
        if (m.find())
        {
            lineSeparator = m.group();
        }

        String[] lines = ssml.split(lineSeparator);
        for (int i = 0; i < lines.length; i++)
        {
            String string = lines[i];
            // The tag must start the line with its attributes in exactly this order. For example,
            // a line holding that tag around media/a.wav becomes <audio src="media/a.wav"/>. Lines
            // whose stripped text doesn't end in .wav are left as they were, because lines[i] is
            // only reassigned in the .wav branch.
            if (string.startsWith("<say-as format=\"uri\" interpret-as=\"net\">"))
            {
                string = string.replace("<say-as format=\"uri\" interpret-as=\"net\">", "");
                string = string.replace("</say-as>", "");
                if (string.endsWith(".wav"))
                {
                    lines[i] = MessageFormat.format("<audio src=\"{0}\"/>", string);
                }
            }
        }
        return StringUtils.join(lines, lineSeparator);
    }

    /**
     * Substitution runs on a deep copy so the template keeps its variable elements for later
     * calls. When the copy fails this overload returns null, not an empty value. The result is
     * copied again for voice wrapping in the private overload.
     */
    public static SecureValue elementToXml(Element element, Variables vars, Map<String, String> properties,
        String defaultVoice, Map<String, TtsVoiceValue> defaultDomainTtsVoices)
    {
        LOG.entering("elementToXml", new Object[] { element, vars });
        try
        {
            Element copy = element.createDeepCopy();
            processElement(copy, new SubstituteVisitor(vars));
            return elementToXml(copy, properties, defaultVoice, defaultDomainTtsVoices);
        }
        catch (JAXBException e)
        {
            LOG.error(e);
            return null;
        }
    }

    /**
     * Pre-order walk: a node is visited first and its items are read afterwards. Whatever the
     * visitor puts into a node's items is therefore what the walk descends into.
     */
    private static void processElement(Element element, ElementVisitorAdapter visitor)
    {
        element.accept(visitor);
        for (Element child : element.getItems())
        {
            processElement(child, visitor);
        }
    }

    /**
     * Replaces the children of each variable element with one text element holding the variable's
     * formatted value.
     */
    private static class SubstituteVisitor extends ElementVisitorAdapter
    {
        /**
         * One value visitor is reused for the whole tree. setVariableElement must run before each
         * accept so the visitor reads the current element's attributes and locale.
         */
        private final ValueTTSVisitor visitor = new ValueTTSVisitor();

        private final Variables vars;

        SubstituteVisitor(Variables vars)
        {
            this.vars = vars;
        }

        @Override
        public void visitVariableElement(VariableElement variableElement)
        {
            visitor.setVariableElement(variableElement);
            try
            {
                String varName = variableElement.getVariableName();
                Value value = vars.getValue(varName);

                // When the enum placeholders __prompt and __dtmf are unset, the element is left as
                // it was. processEnumPrompts can then still fill them in a later pass.
                if ("__prompt".equals(varName) || "__dtmf".equals(varName))
                {
                    if (null == value)
                    {
                        return;
                    }
                }

                // Any other missing variable is spoken as the literal text NULL, marked
                // non-secure.
                if (value == null)
                {
                    value = new StringValue(false, "NULL");
                }
                value.accept(visitor);
                TextElement textElement = new TextElement(visitor.getResult());
                // If the element refuses a text child, all its attributes are dropped and a fresh
                // InterpretAsAttr is added. The add is then retried, and a second refusal is not
                // caught here.
                try
                {
                    variableElement.removeAllItems();
                    variableElement.addItem(textElement);
                }
                catch (IllegalArgumentException e)
                {
                    LOG.debug("visitVariableElement: " + variableElement, e);
                    variableElement.removeAllAttributes();
                    variableElement.addAttribute(new InterpretAsAttr());
                    variableElement.addItem(textElement);
                }
            }
            catch (VariableException e)
            {
                // When lookup fails, the variable element keeps its original children.
                LOG.error("Failed to get variable " + variableElement.getVariableName(), e);
            }
        }
    }

    /**
     * Wraps the content of every speak element in a voice element that names the configured voice
     * for the speak's locale.
     */
    private static class HackVisitor extends ElementVisitorAdapter
    {
        private final VoicesCollection defaultVoices = new VoicesCollection();

        HackVisitor(String defaultVoice, Map<String, TtsVoiceValue> defaultDomainTtsVoices)
        {
            // The per-language voices from the map are set first. The single defaultVoice string
            // is then handed to setVoices.
            setDefaultTtsVoices(defaultVoices, defaultDomainTtsVoices);
            defaultVoices.setVoices(defaultVoice);
        }

        @Override
        public void visitSpeakElement(SpeakElement speakElement)
        {
            addInnerVoiceElement(speakElement);
        }

        /**
         * The children are deep-copied into the new voice element and the originals removed, so
         * the element ends with the voice element as its only child. When no voice name is
         * configured for the locale, the element is left untouched.
         */
        private void addInnerVoiceElement(Element element)
        {
            Locale elementLocale = getElementLocale(element);
            String defaultVoice = getDefaultVoiceName(elementLocale);
            if (StringUtils.isEmpty(defaultVoice))
            {
                return;
            }
            VoiceElement voiceElement = new VoiceElement();
            voiceElement.removeAllAttributes();
            voiceElement.addAttribute(new LangAttr(elementLocale));
            voiceElement.addAttribute(new VoiceNameAttr(defaultVoice));
            try
            {
                for (Element e : element.getItems())
                {
                    voiceElement.addItem(e.createDeepCopy());
                }
            }
            catch (JAXBException e)
            {
                LOG.error("addInnerVoiceElement", e);
            }
            element.removeAllItems();
            element.addItem(voiceElement);
        }

        private String getDefaultVoiceName(Locale locale)
        {
            return defaultVoices.getVoice(locale);
        }

    }

    /**
     * Renders a variable's Value as spoken text by double dispatch. accept sets the result, which
     * the caller reads through getResult.
     */
    private static class ValueTTSVisitor extends VisitorResult<SecureValue> implements ValueVisitor
    {
        private VariableElement element;

        /**
         * This default applies until setVariableElement supplies the element's own locale.
         */
        private Locale locale = LangAttr.DEFAULT_LOCALE;

        /**
         * Keyed by the DOM string of each date format rather than the enum, because formatDate
         * looks up attrValue.getDOMValue(locale). Numbers are not zero-padded: day 5, month 3
         * under DATE_DM gives "5-3".
         */
        private static final HashMap<String, VarDateFormatter> dateFormatMap = new HashMap<String, VarDateFormatter>();

        static
        {
            dateFormatMap.put(SayAsAttributeValue.DATE_D.getValue(), new VarDateFormatter()
            {
                public String get(DateValue value)
                {
                    return String.format("%d", value.getDay());
                }
            });
            dateFormatMap.put(SayAsAttributeValue.DATE_DM.getValue(), new VarDateFormatter()
            {
                public String get(DateValue value)
                {
                    return String.format("%d-%d", value.getDay(), value.getMonth());
                }
            });
            dateFormatMap.put(SayAsAttributeValue.DATE_DMY.getValue(), new VarDateFormatter()
            {
                public String get(DateValue value)
                {
                    return String.format("%d-%d-%d", value.getDay(), value.getMonth(), value.getYear());
                }
            });
            dateFormatMap.put(SayAsAttributeValue.DATE_M.getValue(), new VarDateFormatter()
            {
                public String get(DateValue value)
                {
                    return String.format("%d", value.getMonth());
                }
            });
            dateFormatMap.put(SayAsAttributeValue.DATE_MD.getValue(), new VarDateFormatter()
            {
                public String get(DateValue value)
                {
                    return String.format("%d-%d", value.getMonth(), value.getDay());
                }
            });
            dateFormatMap.put(SayAsAttributeValue.DATE_MY.getValue(), new VarDateFormatter()
            {
                public String get(DateValue value)
                {
                    return String.format("%d-%d", value.getMonth(), value.getYear());
                }
            });
            dateFormatMap.put(SayAsAttributeValue.DATE_MDY.getValue(), new VarDateFormatter()
            {
                public String get(DateValue value)
                {
                    return String.format("%d-%d-%d", value.getMonth(), value.getDay(), value.getYear());
                }
            });
            dateFormatMap.put(SayAsAttributeValue.DATE_Y.getValue(), new VarDateFormatter()
            {
                public String get(DateValue value)
                {
                    return String.format("%d", value.getYear());
                }
            });
            dateFormatMap.put(SayAsAttributeValue.DATE_YM.getValue(), new VarDateFormatter()
            {
                public String get(DateValue value)
                {
                    return String.format("%d-%d", value.getYear(), value.getMonth());
                }
            });
            dateFormatMap.put(SayAsAttributeValue.DATE_YMD.getValue(), new VarDateFormatter()
            {
                public String get(DateValue value)
                {
                    return String.format("%d-%d-%d", value.getYear(), value.getMonth(), value.getDay());
                }
            });
        }

        /**
         * Keyed by enum. TIME_H and TIME_HM go through a Calendar and US-style formatting, while
         * the other entries print numbers directly. For 2 hours 5 minutes: DURATION_HM gives
         * "2:05", DURATION_M "125", DURATION_MS "125:00" and DURATION_S "7500" (125 × 60).
         */
        private final static HashMap<SayAsAttributeValue, VarTimeFormatter> timeFormatMap = new HashMap<SayAsAttributeValue, VarTimeFormatter>();

        static
        {
            timeFormatMap.put(SayAsAttributeValue.TIME_H, new VarTimeFormatter()
            {
                public String get(TimeValue value)
                {
                    Calendar cal = Calendar.getInstance(Locale.US);
                    cal = value.setTimeInCalendar(cal);
                    // Pattern "h a" gives a 12-hour hour and an AM/PM marker, e.g. 15:00 becomes
                    // "3 PM". This constructor takes the markers from the JVM default locale.
                    return new SimpleDateFormat("h a").format(cal.getTime());
                }
            });
            timeFormatMap.put(SayAsAttributeValue.TIME_HM, new VarTimeFormatter()
            {
                public String get(TimeValue value)
                {
                    Calendar cal = Calendar.getInstance(Locale.US);
                    cal = value.setTimeInCalendar(cal);
                    // The SHORT US time style gives hour and minute with an AM/PM marker, for
                    // example 3:05 PM.
                    return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US).format(cal.getTime());
                }
            });
            timeFormatMap.put(SayAsAttributeValue.TIME_HMS, new VarTimeFormatter()
            {
                public String get(TimeValue value)
                {
                    // Only hours and minutes are read, so 14:05 prints as "14:05:00".
                    return String.format("%d:%02d:00", value.getHours(), value.getMinute());
                }
            });
            timeFormatMap.put(SayAsAttributeValue.DURATION_H, new VarTimeFormatter()
            {
                public String get(TimeValue value)
                {
                    return String.format("%d", value.getHours());
                }
            });
            timeFormatMap.put(SayAsAttributeValue.DURATION_HM, new VarTimeFormatter()
            {
                public String get(TimeValue value)
                {
                    return String.format("%d:%02d", value.getHours(), value.getMinute());
                }
            });
            timeFormatMap.put(SayAsAttributeValue.DURATION_HMS, new VarTimeFormatter()
            {
                public String get(TimeValue value)
                {
                    return String.format("%d:%02d:00", value.getHours(), value.getMinute());
                }
            });
            timeFormatMap.put(SayAsAttributeValue.DURATION_M, new VarTimeFormatter()
            {
                public String get(TimeValue value)
                {
                    return String.format("%d", value.getHours() * 60 + value.getMinute());
                }
            });
            timeFormatMap.put(SayAsAttributeValue.DURATION_MS, new VarTimeFormatter()
            {
                public String get(TimeValue value)
                {
                    return String.format("%d:00", value.getHours() * 60 + value.getMinute());
                }
            });
            timeFormatMap.put(SayAsAttributeValue.DURATION_S, new VarTimeFormatter()
            {
                public String get(TimeValue value)
                {
                    return String.format("%d", (value.getHours() * 60 + value.getMinute()) * 60);
                }
            });
        }

        /**
         * This is an instance method because the lookup key depends on the current locale. A
         * format with no entry falls back to the value's own convertToString.
         */
        private SecureValue formatDate(DateValue value, SayAsAttributeValue attrValue)
        {
            VarDateFormatter formater = dateFormatMap.get(attrValue.getDOMValue(locale));
            return SecureValue.create(value.isSecure(), formater == null ? value.convertToString() : formater.get(value));
        }

        /**
         * The map is keyed directly by enum, so no locale is involved. An unmapped format falls
         * back to convertToString.
         */
        private static SecureValue formatTime(TimeValue value, SayAsAttributeValue attrValue)
        {
            VarTimeFormatter formater = timeFormatMap.get(attrValue);
            return SecureValue.create(value.isSecure(), formater == null ? value.convertToString() : formater.get(value));
        }

        public void setVariableElement(VariableElement variableElement)
        {
            this.element = variableElement;
            this.locale = getElementLocale(variableElement);
        }

        /**
         * A missing interpret-as is created as DATE with DATE_DEFAULT and added to the element
         * itself, so it shows in the serialized markup. A linked DEFAULT is rewritten to
         * DATE_DEFAULT before formatting. Any other interpret-as is logged and rendered in the
         * locale's SHORT date style, in the JVM default time zone.
         */
        public void visit(DateValue values)
        {
            InterpretAsAttr attr = (InterpretAsAttr)element.getAttributeByName("interpret-as");
            if (attr == null)
            {
                attr = new InterpretAsAttr();
                attr.setValue(SayAsAttributeValue.DATE);
                attr.getLinkedAttribute().setValue(SayAsAttributeValue.DATE_DEFAULT);
                element.addAttribute(attr);
            }
            Object attributeValue = attr.getValue();
            if (attributeValue == SayAsAttributeValue.DATE)
            {
                if (attr.getLinkedAttribute().getValue() == SayAsAttributeValue.DEFAULT)
                {
                    attr.getLinkedAttribute().setValue(SayAsAttributeValue.DATE_DEFAULT);
                }
                setResult(formatDate(values, (SayAsAttributeValue)attr.getLinkedAttribute().getValue()));
            }
            else
            {
                LOG.error("VariableElement:" + element + " contains not Date variable:" + element.getVariableName());

                Calendar calendar = values.getCalendar(TimeZone.getDefault());
                DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
                setResult(SecureValue.create(values.isSecure(), df.format(calendar.getTime())));
            }
        }

        /**
         * A missing interpret-as is created as TIME with TIME_HM. DURATION turns a DEFAULT detail
         * into DURATION_HM. TIME turns DEFAULT into TIME_HM and drops to TIME_H on whole hours, so
         * 15:00 under TIME_HM is spoken "3 PM".
         */
        public void visit(TimeValue value)
        {
            InterpretAsAttr attr = (InterpretAsAttr)element.getAttributeByName("interpret-as");
            if (attr == null)
            {
                attr = new InterpretAsAttr();
                attr.setValue(SayAsAttributeValue.TIME);
                attr.getLinkedAttribute().setValue(SayAsAttributeValue.TIME_HM);
                element.addAttribute(attr);
            }
            Object attributeValue = attr.getValue();
            SayAsAttributeValue attrValue = (SayAsAttributeValue)attr.getLinkedAttribute().getValue();
            if (attributeValue == SayAsAttributeValue.DURATION)
            {
                if (attrValue == SayAsAttributeValue.DEFAULT)
                {
                    attrValue = SayAsAttributeValue.DURATION_HM;
                }
            }
            else
            {
                if (attributeValue == SayAsAttributeValue.TIME)
                {
                    if (attrValue == SayAsAttributeValue.DEFAULT)
                    {
                        attrValue = SayAsAttributeValue.TIME_HM;
                    }
                    if ((value.getMinute() == 0) && ((attrValue == SayAsAttributeValue.TIME_HM) || (attrValue == SayAsAttributeValue.TIME_HMS)))
                    {
                        attrValue = SayAsAttributeValue.TIME_H;
                    }
                }
                else
                {
                    // Any other interpret-as is logged and rendered in the locale's SHORT time
                    // style, and the attribute is left unchanged.
                    LOG.error("VariableElement:" + element + " contains not Time variable:" + element.getVariableName());
                    Calendar calendar = value.setTimeInCalendar(Calendar.getInstance());
                    DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
                    setResult(SecureValue.create(value.isSecure(), df.format(calendar.getTime())));
                    return;
                }
            }
            // The chosen format is written back to the linked attribute so the markup's detail
            // matches the text produced.
            attr.getLinkedAttribute().setValue(attrValue);
            setResult(formatTime(value, attrValue));
        }

        public void visit(ErrorCodeValue value)
        {
            defaultConvertion(value);
        }

        public void visit(IntegerValue value)
        {
            defaultConvertion(value);
        }

        public void visit(CurrencyValue value)
        {
            defaultConvertion(value);
        }

        public void visit(CurrencyEuroValue value)
        {
            defaultConvertion(value);
        }

        public void visit(CurrencyPoundValue value)
        {
            defaultConvertion(value);
        }

        public void visit(NumericValue value)
        {
            defaultConvertion(value);
        }

        public void visit(KVListValue value)
        {
            defaultConvertion(value);
        }

        public void visit(StringValue value)
        {
            defaultConvertion(value);
        }

        /**
         * Every value other than dates and times uses its own string conversion and keeps its
         * secure flag.
         */
        private void defaultConvertion(Value value)
        {
            setResult(SecureValue.create(value.isSecure(), value.convertToString()));
        }

        private static interface VarDateFormatter extends Getter<DateValue, String>
        {
        }

        private static interface VarTimeFormatter extends Getter<TimeValue, String>
        {
        }
    }

    /**
     * Separates language and country in language codes such as "en-US".
     */
    private static final String SPLITTER = "-";

    /**
     * Walks up the parents until an element carries xml:lang. When the root has none, the result
     * is LangAttr.DEFAULT_LOCALE.
     */
    public static Locale getElementLocale(Element element)
    {
        LangAttr langAttr = (LangAttr)element.getAttributeByName("xml:lang");
        if (langAttr != null)
        {
            return langAttr.getLocale();
        }
        Element parent = element.getParentElement();
        return parent == null ? LangAttr.DEFAULT_LOCALE : getElementLocale(parent);
    }

    /**
     * Checks the element and its ancestors for a VoiceElement whose xml:lang equals the locale
     * exactly. Voice elements with no xml:lang or another locale are passed over. The walk returns
     * null at the root, and a matching voice element needs a name attribute.
     */
    public static String getElementVoice(Element element, Locale locale)
    {
        if (element instanceof VoiceElement)
        {
            LangAttr langAttr = (LangAttr)element.getAttributeByName("xml:lang");

            if (langAttr != null && langAttr.getLocale().equals(locale))
            {
                return element.getAttributeByName("name").getValue().getValue();
            }
        }
        Element parent = element.getParentElement();
        return parent == null ? null : getElementVoice(parent, locale);
    }

    /**
     * Counts ancestors: a root is at level 0 and its direct children at level 1.
     */
    public static int getLevel(Element element)
    {
        int result = 0;
        Element parent = element.getParentElement();
        while (parent != null)
        {
            parent = parent.getParentElement();
            result++;
        }
        return result;
    }

    /**
     * Reduces a selection to its topmost items. When all items share one parent, a copy of the
     * whole selection is returned. Otherwise the first item's level is the reference: any
     * shallower item empties the result, and deeper items are dropped. Each non-say-as item at the
     * reference level must have all its children selected, so a sentence selected with both its
     * texts reduces to just the sentence.
     */
    public static List<Element> getItemsOnTheSameLevel(Collection<Element> items)
    {
        LOG.entering("getItemsOnTheSameLevel", new Object[] { items });
        if (items == null || items.isEmpty())
        {
            return Collections.emptyList();
        }
        else if (haveItemsTheSameParent(items))
        {
            return new ArrayList<Element>(items);
        }
        else
        {
            ArrayList<Element> topItems = new ArrayList<Element>();
            int minLevel = getLevel(items.iterator().next());
            for (Element element : items)
            {
                int level = getLevel(element);
                if (level < minLevel)
                {
                    return Collections.emptyList();
                }
                else if (level == minLevel)
                {
                    if (!(element instanceof SayAsElement))
                    {
                        for (Element child : element.getItems())
                        {
                            if (!items.contains(child))
                            {
                                return Collections.emptyList();
                            }
                        }
                    }
                    topItems.add(element);
                }
            }
            return topItems;
        }
    }

    /**
     * Parents are compared by identity. Several roots all have a null parent, so they count as
     * siblings.
     */
    private static boolean haveItemsTheSameParent(Collection<Element> items)
    {
        if (items == null || items.isEmpty())
        {
            return false;
        }
        else
        {
            Element parent = items.iterator().next().getParentElement();
            for (Element item : items)
            {
                if (parent != item.getParentElement())
                {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Returns false for a null or empty selection, for a selection that reduces to nothing, and
     * for roots, which have no parent to move out of.
     */
    public static boolean canItemsBeMoved(Collection<Element> items)
    {
        LOG.entering("canItemsBeMoved", new Object[] { items });
        return !getItemsOnTheSameLevel(items).isEmpty() && items.iterator().next().getParentElement() != null;
    }

    /**
     * Every reduced item must be accepted by the target's canAppendItem. A single refusal rejects
     * the whole selection before moveItems touches any item.
     */
    public static boolean canMoveItems(Element element, Collection<Element> items)
    {
        LOG.entering("canMoveItems", new Object[] { element, items });
        if (element == null || !canItemsBeMoved(items))
        {
            return false;
        }
        else
        {
            items = getItemsOnTheSameLevel(items);
            for (Element item : items)
            {
                if (!element.canAppendItem(item))
                {
                    return false;
                }
            }
            return true;
        }
    }

    public static boolean moveItems(Element element, Collection<Element> items)
    {
        LOG.entering("moveItems", new Object[] { element, items });
        if (!canMoveItems(element, items))
        {
            return false;
        }
        else
        {
            items = getItemsOnTheSameLevel(items);
            // The source parent is the first reduced item's parent, and each item is moved through
            // that parent's moveItem.
            Element parent = items.iterator().next().getParentElement();
            for (Element item : items)
            {
                parent.moveItem(item, element);
            }
            return true;
        }
    }

    /**
     * Items are moved from last to first. If moveItem inserts at index, each earlier item lands
     * before the later ones: for A, B at index 2, B goes to 2, then A goes to 2, giving A, B.
     */
    public static boolean moveItems(Element element, Collection<Element> items, int index)
    {
        LOG.entering("moveItems", new Object[] { element, items, index });
        if (!canMoveItems(element, items))
        {
            return false;
        }
        else
        {
            items = getItemsOnTheSameLevel(items);
            Element parent = items.iterator().next().getParentElement();
            ArrayList<Element> childs = new ArrayList<Element>(items);
            for (ListIterator<Element> iterator = childs.listIterator(childs.size()); iterator.hasPrevious();)
            {
                Element child = iterator.previous();
                parent.moveItem(child, element, index);
            }
            return true;
        }
    }

    /**
     * A probe that is never added to a tree; it is used only to ask whether an element can contain
     * a say-as.
     */
    private final static SayAsElement SAYASELEMENTDUMMY = new SayAsElement();

    /**
     * Any element that would accept a say-as child counts as a tag, that is, a container.
     */
    public static boolean isElementTag(Element element)
    {
        return element.canAppendItem(SAYASELEMENTDUMMY);
    }

    /**
     * Builds a one-line preview. Each direct child is rendered and the results are joined with
     * spaces: breaks appear as <break>, variables as $name, and containers flatten recursively.
     */
    public static String getSimpleView(Element element)
    {
        StringElementVisitor visitor = new StringElementVisitor();
        ArrayList<String> list = new ArrayList<String>();
        for (Element child : element.getItems())
        {
            child.accept(visitor);
            list.add(visitor.getResult());
        }
        return StringUtils.join(list.toArray(new String[list.size()]), ' ');
    }

    /**
     * Each compound element renders its children with a separate visitor and sets its own result
     * once, after the loop.
     */
    private static class StringElementVisitor extends VisitorResult<String> implements ElementVisitor
    {
        public void visitBreakElement(BreakElement breakElement)
        {
            setResult("<break>");
        }

        public void visitSayAsElement(SayAsElement sayAsElement)
        {
            visitCompoundElement(sayAsElement);
        }

        public void visitSpeakElement(SpeakElement speakElement)
        {
            visitCompoundElement(speakElement);
        }

        public void visitTextElement(TextElement textElement)
        {
            setResult(textElement.getBody());
        }

        public void visitVariableElement(VariableElement variableElement)
        {
            setResult("$" + variableElement.getVariableName());
        }

        public void visitParagraphElement(ParagraphElement paragraphElement)
        {
            visitCompoundElement(paragraphElement);
        }

        public void visitSentenceElement(SentenceElement sentenceElement)
        {
            visitCompoundElement(sentenceElement);
        }
        
        public void visitEmphasisElement(EmphasisElement emphasisElement)
        {
            visitCompoundElement(emphasisElement);
        }
        
        public void visitProsodyElement(ProsodyElement prosodyElement)
        {
            visitCompoundElement(prosodyElement);
        }
        
        public void visitVoiceElement(VoiceElement voiceElement)
        {
            visitCompoundElement(voiceElement);    
        }

        public void visitCompoundElement(Element element)
        {
            StringElementVisitor visitor = new StringElementVisitor();
            ArrayList<String> list = new ArrayList<String>();
            for (Element child : element.getItems())
            {
                child.accept(visitor);
                list.add(visitor.getResult());
            }
            setResult(StringUtils.join(list.toArray(new String[list.size()]), ' '));
        }
    }

    /**
     * "en" gives Locale("en") and "en-US" gives Locale("en","US"). A code with more parts, such as
     * three hyphen-separated parts, is logged and yields null.
     */
    public static Locale langCode2Locale(String langCode)
    {
        String[] strings = langCode.split(SPLITTER);
        switch (strings.length)
        {
        case 1:
            return new Locale(strings[0]);
        case 2:
            return new Locale(strings[0], strings[1]);
        default:
            LOG.error("Invalid value of TTS voice language code : " + langCode);
            return null;
        }
    }

    /**
     * Inverse of langCode2Locale: en_US becomes "en-US", and a locale with no country becomes just
     * the language.
     */
    public static String locale2LangCode(Locale locale)
    {
        return createLangCode(locale.getLanguage(), locale.getCountry());
    }

    /**
     * Only a two-part code has a country; "en" or a three-part code returns null.
     */
    public static String getCountryCode(String langCode)
    {
        String[] strings = langCode.split(SPLITTER);
        if (strings.length == 2)
        {
            return strings[1];
        }
        else
        {
            return null;
        }
    }

    private static String createLangCode(String language, String country)
    {
        StringBuilder buffer = new StringBuilder(language);
        if (country != null && !country.equals(""))
        {
            buffer.append(SPLITTER).append(country);
        }
        return buffer.toString();
    }

    /**
     * An element is empty when no descendant is a break, a variable or a text with a non-blank
     * body. The element itself isn't inspected, only its items, so a speak holding only whitespace
     * text is empty.
     */
    public static boolean isElementEmpty(Element element)
    {
        return !hasElementNotEmptyChild(element, new NotEmptyDefinerElementVisitor());
    }

    /**
     * One visitor serves the whole walk. Its flag becomes true only on a hit, and the walk returns
     * at the first hit, so a leftover value read after another visit is always false.
     */
    private static boolean hasElementNotEmptyChild(Element element, NotEmptyDefinerElementVisitor visitor)
    {
        for (Element child : element.getItems())
        {
            child.accept(visitor);
            if (visitor.isNotEmpty())
            {
                return true;
            }
            else if (hasElementNotEmptyChild(child, visitor))
            {
                return true;
            }
        }
        return false;
    }

    private static class NotEmptyDefinerElementVisitor extends ElementVisitorAdapter
    {
        boolean result = false;

        public boolean isNotEmpty()
        {
            return result;
        }

        public void visitBreakElement(BreakElement breakElement)
        {
            result = true;
        }

        public void visitTextElement(TextElement textElement)
        {
            result = !StrUtils.isBlank(textElement.getBody());
        }

        public void visitVariableElement(VariableElement variableElement)
        {
            result = true;
        }

    }

    /**
     * The search stops descending at the first match on each branch, so a match nested inside
     * another match isn't collected. Results are gathered in a HashSet.
     */
    public static <T extends Element> Collection<T> getTypedElements(Element element, Class<T> type)
    {
        HashSet<T> set = new HashSet<T>();
        if (type.isInstance(element))
        {
            set.add((T)element);
        }
        else
        {
            for (Element item : element.getItems())
            {
                set.addAll(getTypedElements(item, type));
            }
        }
        return set;
    }

    /**
     * Static means there is no VariableElement anywhere in the subtree, the element itself
     * included.
     */
    public static boolean isElementStatic(Element element)
    {
        if (element instanceof VariableElement)
        {
            return false;
        }
        else
        {
            for (Element item : element.getItems())
            {
                if (!isElementStatic(item))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when any variable element in the tree is a TTS enumeration according to TTSPrompt. The
     * walk stops at the first one found.
     */
    public static boolean isElementEnumeration(Element element)
    {
        EnumerationVariablesChecker visitor = new EnumerationVariablesChecker();

        processElementEnumHelper(element, visitor);

        return visitor.result;
    }

    /**
     * Expands a template once per menu item. The original plus n−1 deep copies each get one item's
     * __prompt and __dtmf. The children of all copies are then gathered under a new speak root in
     * item order. The original tree is filled in place. With an empty list the sizes differ (1 vs
     * 0), so processEnumPrompts throws IllegalArgumentException.
     */
    public static Element expandEnumPrompt(Element oldRoot, List<? extends TtsEnumItemData> menuItems)
    {
        List<Element> roots = new ArrayList<Element>(menuItems.size());
        roots.add(oldRoot);

        if (menuItems.size() > 1)
        {
            try
            {
                roots.addAll(oldRoot.createDeepCopies(menuItems.size() - 1));
            }
            catch (JAXBException e)
            {
                LOG.error("Unexpected exception occurred", e);
                throw new IllegalStateException("Unexpected exception detected" + e, e);
            }
        }

        processEnumPrompts(roots, menuItems);

        Element newRoot = new SpeakElement();
        for (Element el : roots)
        {
            // Only the children of each filled root are added, so the roots themselves don't
            // appear in the result.
            for (Element innerEl : el.getItems())
            {
                newRoot.addItem(innerEl);
            }
        }

        return newRoot;
    }

    /**
     * Needs exactly one element per item. Two scratch STRING variables of size 32 are reassigned
     * for each item and wrapped in a fresh VariablesImpl for every pass. A failed assign is
     * logged, and substitution for that element still runs.
     */
    private static void processEnumPrompts(List<Element> elements, List<? extends TtsEnumItemData> items)
    {
        if (elements.size() != items.size())
        {
            throw new IllegalArgumentException("elements.size is " + elements.size() + ", but items.size is " + items.size());
        }

        Variable prompt = new Variable("__prompt", "TTS enum prompt", Type.STRING, 32);
        Variable dtmf = new Variable("__dtmf", "TTS enum DTMF", Type.STRING, 32);

        Collection<Variable> vars = Arrays.asList(prompt, dtmf);

        Iterator<Element> ei = elements.iterator();
        Iterator<? extends TtsEnumItemData> mrii = items.iterator();

        while (ei.hasNext())
        {
            TtsEnumItemData mri = mrii.next();
            try
            {
                // __prompt takes the item's value and __dtmf takes its DTMF string.
                prompt.assign(new StringValue(false, mri.getValue()));
                dtmf.assign(new StringValue(false, mri.getDTMFString()));
            }
            catch (VariableException e)
            {
                LOG.error("Unexpected error occurred, ignoring", e);
            }
            processElement(ei.next(), new SubstituteVisitor(new VariablesImpl(vars)));
        }
    }

    /**
     * Pre-order walk with an early exit: once the flag is true, no further nodes are visited.
     */
    private static void processElementEnumHelper(Element element, EnumerationVariablesChecker visitor)
    {
        if (visitor.result)
        {
            return;
        }

        element.accept(visitor);
        for (Element child : element.getItems())
        {
            processElementEnumHelper(child, visitor);
            if (visitor.result)
            {
                return; /* Optimization */
            }
        }
    }

    private static class EnumerationVariablesChecker extends ElementVisitorAdapter
    {
        boolean result = false;

        public void visitVariableElement(VariableElement variableElement)
        {
            // The OR keeps the flag true once any enumeration variable is seen.
            result |= TTSPrompt.isVariableTtsEnumeration(variableElement);
        }
    }

    /**
     * All text elements under the given elements go into one set, so a text reachable from two
     * inputs counts once. Their bodies are appended with no separator, with capacity guessed at 16
     * characters per text.
     */
    public static String getTTSText(Collection<Element> elements)
    {
        HashSet<TextElement> set = new HashSet<TextElement>();
        for (Element element : elements)
        {
            set.addAll(getTextElements(element));
        }
        StringBuilder text = new StringBuilder(set.size() * 16);
        for (TextElement textElement : set)
        {
            text.append(textElement.getBody());
        }

        return text.toString();
    }

    public static String getTTSText(Element element)
    {
        return getTTSText(Collections.singleton(element));
    }

    private static Collection<TextElement> getTextElements(Element element)
    {
        HashSet<TextElement> set = new HashSet<TextElement>();
        if (element instanceof TextElement)
        {
            set.add((TextElement)element);
        }
        else
        {
            for (Element item : element.getItems())
            {
                set.addAll(getTextElements(item));
            }
        }
        return set;
    }

    /**
     * Each key is parsed as a language code such as "en-US", and the value's name becomes that
     * locale's voice. The map must be non-null, and a malformed key passes a null locale to
     * setVoice.
     */
    public static void setDefaultTtsVoices(VoicesCollection collection, Map<String, TtsVoiceValue> defaultDomainTtsVoices)
    {
        for (Entry<String, TtsVoiceValue> entry : defaultDomainTtsVoices.entrySet())
        {
            collection.setVoice(langCode2Locale(entry.getKey()), entry.getValue().getName());
        }
    }
}
