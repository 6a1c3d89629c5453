package com.syratec.ivr.common.media;

import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.TtsVoiceValue;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.Variables;
import com.syratec.ivr.variables.impl.VariablesImpl;
import com.syratec.tts.elements.Element;
import com.syratec.tts.elements.Utils;
import com.syratec.tts.elements.VariableElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * Text spoken by the text-to-speech engine, kept as speech markup. The markup may hold script
 * variables, read when the prompt is played. A prompt without variables is static: its audio can be
 * made once and reused.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class TTSPrompt extends PromptItem {

    private static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(TTSPrompt.class);

    private String xml;

    /**
     * Derived from xml and not serialized; after deserialization, setXml or clone it is null, and
     * getSpeech parses xml again.
     */
    private transient Element speech;

    public TTSPrompt() {
    }

    public TTSPrompt(String xml) {
        this.xml = xml;
    }

    /**
     * Whether the variable is one of the placeholders a menu fills with each of its choices in
     * turn.
     */
    public static boolean isVariableTtsEnumeration(VariableElement variableElement) {
        String name = variableElement.getVariableName();
        return IVRScript.TTS_ENUMERATION_PROMPT.equals(name) || IVRScript.TTS_ENUMERATION_DTMF.equals(name);
    }

    public String getXml() {
        return xml;
    }

    /**
     * Replaces the markup; the parsed speech is read again from it when next needed.
     */
    public void setXml(String xml) {
        this.xml = xml;
        // Without this, getSpeech would keep returning the elements of the old markup.
        this.speech = null;
    }

    /**
     * The markup as elements, parsed once.
     */
    public Element getSpeech() throws JAXBException {
        if (speech == null) {
            // When parsing throws, speech stays null, so the next call tries again.
            speech = Utils.xmlToElement(xml);
        }
        return speech;
    }

    /**
     * The element is used as given and is not compared with xml; a later setXml discards it.
     */
    public void setSpeech(Element speech) {
        this.speech = speech;
    }

    /**
     * The markup to send to the speech engine, with the variables replaced by their values.
     */
    public SecureValue getSpeechXml(Variables variables, Map<String, String> properties, String defaultVoice,
            Map<String, TtsVoiceValue> defaultDomainTtsVoices) throws JAXBException {
        return Utils.elementToXml(getSpeech(), variables, properties, defaultVoice, defaultDomainTtsVoices);
    }

    public boolean isStatic() throws JAXBException {
        return Utils.isElementStatic(getSpeech());
    }

    /**
     * Whether the prompt is read once for each choice of a menu.
     */
    public boolean isEnumeration() throws JAXBException {
        return Utils.isElementEnumeration(getSpeech());
    }

    /**
     * The text the prompt speaks with the given variable values put in, as a menu choice to match
     * what the caller says against.
     */
    public String buildTTSString(Map<String, Value> values) {
        try {
            List<Variable> vars = new ArrayList<Variable>(values.size());
            for (Map.Entry<String, Value> entry : values.entrySet()) {
                if (entry.getValue() != null) {
                    vars.add(new Variable(entry.getKey(), null, entry.getValue(), 0));
                }
            }
            // No properties, no default voice and no domain voices, so only the variable values
            // change the text.
            SecureValue substituted = Utils.elementToXml(getSpeech(), new VariablesImpl(vars),
                    Collections.<String, String>emptyMap(), null, Collections.<String, TtsVoiceValue>emptyMap());
            // The substituted markup is parsed again so that only its spoken words are taken.
            return Utils.getTTSText(Utils.xmlToElement(SecureValue.extract(substituted)));
        } catch (JAXBException e) {
            log.warn("Cannot read TTS prompt " + xml, e);
            // Markup that cannot be parsed gives empty text rather than failing the whole menu.
            return "";
        }
    }

    @Override
    public Collection<String> getVariablesInUse() {
        try {
            Set<String> result = new LinkedHashSet<String>();
            for (VariableElement element : Utils.getTypedElements(getSpeech(), VariableElement.class)) {
                // The menu fills the enumeration placeholders itself, so they are not reported as
                // script variables.
                if (!isVariableTtsEnumeration(element)) {
                    result.add(element.getVariableName());
                }
            }
            return result;
        } catch (JAXBException e) {
            log.warn("Cannot read TTS prompt " + xml, e);
            // Markup that cannot be parsed reports no variables.
            return Collections.emptyList();
        }
    }

    @Override
    public void accept(PromptItemVisitor visitor) {
        visitor.visitTTSPrompt(this);
    }

    /**
     * The copy parses its own speech, so expanding it does not change this prompt.
     */
    @Override
    public Object clone() {
        TTSPrompt copy = (TTSPrompt) super.clone();
        // The markup String is immutable, so sharing it with the copy is enough.
        copy.speech = null;
        return copy;
    }

    @Override
    public String toString() {
        return "TTSPrompt{" + xml + "}";
    }
}
