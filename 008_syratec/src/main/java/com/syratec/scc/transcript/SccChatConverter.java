/*
 * Renders a chat transcript JSON document as plain text or as an HTML page. Both paths parse the
 * reader into an object whose "replyData" array becomes key/value header lines and whose
 * "fullData" array becomes one line per message. That work is done by a ChatConverter built with
 * format-specific templates and a line separator. The HTML variant overrides encode to escape
 * markup characters and wraps the output in a page whose style defines the attachment icon.
 * Attachment names met while formatting are added to a set on the converter instance, which
 * getAttachments exposes, so it grows with each transcript processed.
 */
package com.syratec.scc.transcript;

import java.io.Reader;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SccChatConverter extends JsonSccConverter {
    
    /**
     * Filled only as a side effect of formatting messages; being a HashSet, an attachment named in
     * several messages is kept once and no order is kept.
     */
    private final Collection<String> attachments = new HashSet<>();
    
    SccChatConverter(Reader reader, TimeZone tz) {
        super(reader, tz);
    }

    
    @Override
    public String toTxt() throws Exception {
        return process(getTxtChatConverter());
    }
    
    @Override
    public String toHtml() throws Exception {
        StringBuilder result = new StringBuilder();
        // The icon image is embedded as a data URI, so the page draws attachment icons without
        // needing any other file beside it.
        result.append("<html><head>"
            + "<style type=\"text/css\"> "
                + ".attachmentIcon { width: 16px; height: 16px; display: inline-block; background-size: 16px; "
                + "background-image: url('data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAnJSURBVHhe7Zp7cFxVHcfP79xtkqaUIlBfoFPqowiOtJSa7G7uvlIqkI6OjooPKk8FXwiK1Bl8BIooFZWHjwptKYWi0jqD06SxJdm92WdazWBHxyE6/CGi4ziKUGpJ073n+Du7v97du/fu5m66mw1TPv/s7/c7u/fxvb9zzu+cuyClZCcznD5PWl4TgD5PFG4YY0symcxC8l81zGgMGE6nl/qk732SiUvw1xcCg7OpiTEp/8MAJpgQe/m8tqFwYNVvqWVOUpcAxvj4meLwVD9w9nkKeSGOomyMhgJ7yZ9TeBYgPpr7BADbxIDNKM0lkztieuAKcucMngSIJ7N3AsBt5M4YPFea5dkVsVjgrxRqOdMKkEjlvoUf/UWvAimfxYzYDRImBMiX0J7PJH8/SHE2jgMr6VuVPCOPibWxWPBZ8ltKTQGM5NhVEuTD5NoRYn00HNxInoNEMvMByWAjZs47KVRCygmZl31zQYRa0yDHp/odssv5Xd40/bVuXhENBX+djO97F+r7fQqVAFgGPhiMZzJvo0jLqJoB8WTuqzjo2W4Sv/t8uybPCwaDL1PIE0Yquw6zYTu5JSSbkJroiwVblwnVMwDkZ8my4MBurvfmFRE98KgEdiW5JYAtA5O3NBNcBTAymeVY3JxDLgGb8UZ2kVM3sR7/dnziV5FbosUiuAogTLiETAvOza1kzphoyP8IzhhXk1uihSK4dwHJziWriGQvh4PBHHknRCTUvQ2LomvILdEiEVwFAA5vIZOQfyOjIWBF+LAU8lpySygRxOyK4DoLJFLZP2PTO8hVxKO6v5dsT4ykxt4DzAwD48vxDCuAyf1MwpgJ+dxqXcfj43eSuWtxYN1c+IGdCclnZ3ZwzQAp4TkyC2DKvpVMT6gplDN5EG/+fnSvARQABb0Bn/A2jfkmVLv6Xm/IvwVj1ym7glnLBPcuwJhNAJwR3j60f/+p5NYkkcz+srJ+qES14/rCyGazr4/2+LeAZJ+mpnKWMRP2NFuEKoOg+CNZFu2TYi2ZVYmnslfj3X2U3JpgiRyeNGEwlXp6cSTk34yF0meoyaJQRjdZBFcBBPf9hswSIB0XWE5/fz/HJ/lDcm0IJg+TaQMz7aI8mxxU+wwxvfshPMf11GShRIAmiuAqQK/e9SdVppJbQD0xtSdAroNwePUK/NIico+Tlcfkkl49sDDPxVk43v6A4uWskkeODh44cOCMaE/gQTzvDRQv0UQR3LsAIpi4h0wLAPlQPJ0+n1w787TlZFmgaOuPr/0vDgb/EQv5v4KmWl5XAO89PJkfHB4ePgOLpZ8JyRxleLNEqCpAbyi4GZ+YfT8PoJMJbVc87rwInNcXk1kiz54nywKn0zuEEI79BRSri7cvGNi7N3c6zg6bJBOfo6YSBRF4Q0WoKkAReQsZFjiCn8t8fKBSBLypMTItJIjLyLTRGw7ejvXH7eRa4JjQ3dbJBgbT6dfF9OBP8QjOvUdgDRWhpgCxUCCJU+A6ci3cRPCxvEMAPPoGw8g4uoYCj92PItxBbjn+TqkNGIZxWlQP/ASLki9QvEQDRZgmA9RStvsx7JM3k2tREGFeSYRIJDKJBdOWQqMFnC41Pjg6msVCyAmKoMaDDUXPRkDwtoHh4fFF0VDgx3j+L1K8RINEmFYABfbJe11FYHYRuDl1Cz7VfxYaS7zZ5GxPIp123SPEMeGb+OEQAceEIG+fGlAFGJ7/R1hO30hNJRoggicBFF5EwCx4kXFQI70N7EZvZJIPGpnMRRSyQSLcWfRK4LF7OqbEgHrjFNP9D+CY8CVqKkEiqC5DkbrwLIBCiYDFTk0RYj3+x3Eud6nv4Q0Cp7HRbHYVBWygCN/AbvVtcsvRpwRXY8IpOCbcz4S8ieIlUASmtUXIq4u6BFBg2TqtCDiXb3Fb7mJaLzZN7A6pVBeFbER6/F/HLnQXueWE1Jiw7+DBBdFw4D5nJsITET3wJDl1UbcACi8ixMKBrdJ0bnxgdzgT54xBI53uppANHBhvw1R37EarSnTeoSMD4+PjnSoTcUz4cqFBsq1Rvfvygj0DPL0ZqoaRzN0kwVn/4xGfYfTyI5HOXYmBbdRkgaf9r6aJvmo7TYlUTonwtaJnI9HhY31+v/8VlRFrLrjgfxSfESckgMKLCPF07lOYMY9QkwV+50Vg+bVRXc9QyEY8mfsujgvryS0nDuab+iKRJZPkz5gTFkDhSYRUdh2mv+PdAJ7/EOeiL9LTk6aQjXgyezem/63kWuBlj3BxdK2qPyg0I2Y0BlQy7ZiA83RMDzyKZ3O8HcabO1UIbc9oJqNTyAaOCZgB8nvkWmBm9Epfx+6hoaF2Cs2IhgigqCkCTmNKhGjQvwMz5ZPUZIE3s9AUfE8yeyBEIRs4/d0qBHOsTjENVnecctrunTt3tlGkbhrSBcqp2R04dodgoTt8HLvD49RkgddyhHOO3aHboJANHBhVJjgWaPi7pxYtaO9buXLlMQp5puECKLyIMJLKfowz+Dk1WeD1vCI1ra832JWgkA0jlbsHj+OoNrFA2gdyCgfGSJ4inmhYFyjHS3fo1QO/QJEc8zeOCfPBNIfi2f0xCtmI6H5cb7jsLHFYI7R5dRdDTRFA4UUELJufQBEcm6goQjvkzQfJdVDYWZLSkWHAeB9OnfeR64mmCaAoiADTirBTMPkRarJAYZ4i0xVcJmMlKO8l1wLPdyN2rw+TOy1NFUCB9f20ImB32MWksC4aU/xJnDad+4IV4OyAx5WbyLXgEtz/0uNC0wVQeBEhGgr+CkM9OFJehyn+weI3pmfy8EtqdfiXokcAOz+RzHhaHzRlFqiGkcbZweXdQfnsQKG6iI+OXQZcDpJbRC2SQn7nC9gKZiUDjlMrE4AygUJ1EQt378EHaS+lgUXJqsmsCqCoJgJyQiIgI/R5nHMMw/CRXZVZF0DRDBFwyn2BTAtN61xKZlVaIoCi0SLgOHIemRamqTlEqaRlAihqimDW9z9C4My+14jrikhk5b/Jq0pLBVBUFUH9mRJFMIzsuylSlcJreQYXklsE2DBZNWm5AIpaIkgN/pBIZ53b4cTI6NilIOFuci0kk54EmNU6YDqq1QkKvM5h4PCYkPmngXcc5cJchbEQPmm3f5f8Pqr7Xd9GVTKnBFDUEsErpskuXR3xO//k4cKc6ALlqO6A6wK1dSaKkToBeb3Xm1fMOQEUuC7YAWAGMRMqi5uqYCa/IAT7UOFfJnUw57pAJcX3CvJyvMw1AKBR2ALj/8IBdHtnG9/Q1dV1iMKemfMCHEft/s6fv3CF8GlLmRBnMcn/zjV4LtLT7bqd7pVXjQDNYk6OAbPJawLQ50nLSS4AY/8HcwpSFjFiPo0AAAAASUVORK5CYII=');}"
                + " </style></head><body>");
        // Each HTML line ends with a br tag plus CRLF, so lines break both in a browser and in the
        // page source.
        result.append(process(getHtmlChatConverter()));
        result.append("</body></html>");
        return result.toString();
    }

    private String process(ChatConverter converter)  throws Exception {
        StringBuilder result = new StringBuilder();
        // The casts assume the top-level value is an object holding arrays under both keys; any
        // other shape throws a ClassCastException out of this method.
        JSONObject obj = (JSONObject) this.parser.parse(reader);
        JSONArray messages = (JSONArray) obj.get("fullData");
        JSONArray headers = (JSONArray) obj.get("replyData");

        // The header block is written before the message lines, so it always sits at the top of
        // the transcript.
        result.append(converter.formatHeader(headers));
        result.append(converter.formatBody(messages));
        return result.toString();
    }
    
    @Override
    String getOutputFormatPropertyName() {
        return "five9.reports.transcript.chat.format";
    }

    @Override
    public String getMediaName() {
        return "chat";
    }

    @Override
    public Collection<String> getAttachments() {
        return attachments;
    }

    private ChatConverter getHtmlChatConverter(){
        String chatLineTemplate = "${timestamp} <i>${name}:</i> ${message} ${urls}";
        String headerLineTemplate = "<b>%s:</b> %s";
        String attachmentLineTemplate = "<a href=\"${url}\" download=\"${fileName}\"><span class=\"attachmentIcon\"></span>${fileName}</a>";
        // Only encode is overridden; the templates hold literal markup and are never escaped,
        // while names, messages and header pairs pass through escapeHtml.
        return new ChatConverter(headerLineTemplate, chatLineTemplate, HTML_NEW_LINE + TXT_NEW_LINE, attachmentLineTemplate) {
            @Override
            String encode(String text) {
                return escapeHtml(text);
            }
        };
    }

    /**
     * Five characters become entities and the rest are copied as they are; for example a<b & "c"
     * becomes a&lt;b &amp; &quot;c&quot;, and null is returned as null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * In text output an attachment is shown as its bare url value, and lines end with CRLF.
     */
    private ChatConverter getTxtChatConverter(){
        String chatLineTemplate = "${timestamp} ${name}: ${message} ${urls}";
        String headerLineTemplate = "%s: %s";
        String attachmentLineTemplate = "${url}";
        return new ChatConverter(headerLineTemplate, chatLineTemplate, TXT_NEW_LINE, attachmentLineTemplate);
    }
    
    /**
     * Inner rather than static so it can add to the outer attachments set and call formatTime with
     * the outer date formatter.
     */
    private class ChatConverter {
        
        final String headerLineTemplate;
        final String chatLineTemplate;
        final String attachmentLineTemplate;
        final String newLine;

        ChatConverter(String headerLineTemplate, String chatLineTemplate, String newLine, String attachmentLineTemplate) {
            this.headerLineTemplate = headerLineTemplate;
            this.chatLineTemplate = chatLineTemplate;
            this.newLine = newLine;
            this.attachmentLineTemplate = attachmentLineTemplate;
        }

        /**
         * The default passes text through unchanged, which is what the text converter uses.
         */
        String encode(String text) {
            return text;
        }
        public String formatHeader(JSONArray headers) {
            StringBuilder result = new StringBuilder();
            Iterator<JSONObject> iterator = headers.iterator();
            while (iterator.hasNext()) {
                JSONObject header = iterator.next();
                String key = (String)header.get("key");
                String value = (String)header.get("value"); 
                // The separator is joined to the template before formatting, and key and value go
                // in as arguments, so a '%' inside them is printed and not read as a format code;
                // for example key "Queue" and value "Sales" give "<b>Queue:</b> Sales<br/>"
                // followed by CRLF.
                result.append(String.format(headerLineTemplate + newLine, encode(key), encode(value)));
            }
            // The extra separator leaves a blank line between the header block and the first
            // message; with no headers the result is that single separator.
            return result.toString() + newLine;
        }

        public String formatBody(JSONArray messages) {
            StringBuilder result = new StringBuilder();
            Iterator<JSONObject> iterator = messages.iterator();
            while (iterator.hasNext()) {
                String line = formatChatLine(iterator.next());
                result.append(line);
            }
            return result.toString();
        }

        /**
         * A null list gives an empty string, so the ${urls} slot in the chat line is left blank.
         */
        public String processAttachments(Collection<String> messageAttachments) {
            if (messageAttachments == null) {
                return "";
            }
            StringBuilder result = new StringBuilder();
            // Names are recorded in the outer set before the links are built, so getAttachments
            // lists every attachment named in the transcript.
            attachments.addAll(messageAttachments);
            for (String attachment : messageAttachments) {
                // Entries after the first are preceded by " | ", so two attachments give "A | B".
                if (result.length() != 0) {
                    result.append(" | ");
                }
                result.append(attachmentLineTemplate
                        .replace("${url}", getAttachmentUrlPlaceholder(attachment))
                        .replace("${fileName}", getAttachmentFileNamePlaceholder(attachment)));
            }
            return result.toString();
        }

        private String formatChatLine(JSONObject item) {
            // A missing or non-Long timestamp becomes an empty string, and the line then begins
            // with a space.
            String timestamp = formatTime(item.get("timestamp"));
            String message = "";

            // A message without "content" keeps the empty string, so the line still prints with
            // its name and attachments.
            if (item.containsKey("content")) {
                message = (String) item.get("content");
            }

            // Only one trailing line break is removed so the template's own separator ends the
            // line; CRLF is tested first, then a lone LF, so "hi\r\n" becomes "hi" but "hi\n\n"
            // becomes "hi\n".
            if (message.endsWith("\r\n")) {
                message = message.substring(0, message.length() - 2);
            }

            if (message.endsWith("\n")) {
                message = message.substring(0, message.length() - 1);
            }

            String urls = "";
            if (item.containsKey("attachments")) {
                urls = processAttachments((Collection<String>)item.get("attachments"));
            }
            String name = (String) item.get("displayName");

            // Timestamp and urls are inserted without encode, because urls is already built from
            // the attachment template and may hold markup; a missing displayName shows as
            // "Unknown", and with no attachments the line keeps a trailing space, as in "ts Agent:
            // hi " followed by the separator.
            return chatLineTemplate.replace("${timestamp}", timestamp)
                    .replace("${name}", name != null ? encode(name) : "Unknown")
                    .replace("${message}", encode(message))
                    .replace("${urls}", urls) + newLine;
        }
    }
}
