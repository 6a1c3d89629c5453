package com.syratec.cc.campaign.disposition.notifications;

import java.util.Map;

/**
 * Interface for processing the EMAIL_TEMPLATE.
 */
public interface TemplateFormatter {

    /**
     * Process the EMAIL_TEMPLATE and replace placeholders with corresponding information from formatters.
     *
     * @param fieldFormatters formatters for placeholders.
     * @return string with replaced values.
     */
    String process(Map<String, Formatter> fieldFormatters);
}
