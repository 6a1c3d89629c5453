/*
 * Builds REST and SOAP error bodies and parses them back with Jackson and a namespace-aware DOM
 * parser, so message text with an apostrophe, an accented letter and a character written as a
 * surrogate pair must come back unchanged.
 */
package com.syratec.ws.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class WsProviderUtilsTest {

    @Test
    void restErrorWithApostropheIsValidJson() throws Exception {
        String body = WsProviderUtils.makeRestErrorString(404, "Campaign 'Sales' not found", null);
        assertEquals("Campaign 'Sales' not found", new ObjectMapper().readTree(body).get("message").asText());
    }

    @Test
    void soapFaultWithAccentedLetterIsWellFormed() throws Exception {
        String body = WsProviderUtils.makeSoapErrorString("ServiceException", "Caf\u00e9 \ud83d\ude00", "http://service.example.test/");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // trim drops whitespace around the body, since XML does not allow any before a
        // declaration.
        String text = factory.newDocumentBuilder().parse(new InputSource(new StringReader(body.trim())))
                .getElementsByTagName("faultstring").item(0).getTextContent();
        assertEquals("Caf\u00e9 \ud83d\ude00", text);
    }
}
