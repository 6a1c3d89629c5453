/*
 * Loads one Velocity template per QueryType from the classpath when the class initializes,
 * together with a shared macro library, and renders query text by merging caller parameters into
 * the chosen template. The templates live in a static map written only during class
 * initialization, so buildQuery needs no setup call. Rendering holds the template's monitor, so
 * merges on one template run one at a time while different query types render in parallel.
 */
package com.syratec.cc.campaign.nlm.db;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * The class loads templates in initialization phase. Class initializes the templates and supports the function of
 * building queries based on templates
 */
public class TemplatesQueryBuilder {
    /**
     * Always ends with a forward slash, so template names are appended directly.
     */
    static final String TEMPLATES_FOLDER = normalizePath("/com/syratec/cc/campaign/nlm/db/templates");
    private static final HashMap<QueryType, Template> TEMPLATES = new HashMap<>();

    static {
        TemplatesQueryBuilder.reloadTemplates();
    }

    private static void reloadTemplates() {
        VelocityEngine ve = new VelocityEngine();
        Properties p = new Properties();
        p.put("resource.loader", "class, file");
        p.put("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        p.put("file.resource.path", "/src");

        p.put("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.Log4JLogChute");
        p.put("runtime.log.logsystem.log4j.logger", DbAccessor.class.getCanonicalName() + ".velocity");

        // Macro files are given as comma-separated full classpath names built from the folder,
        // which already ends in a slash.
        p.put("velocimacro.library",
                TEMPLATES_FOLDER + "table_names.vt," +
                TEMPLATES_FOLDER + "query_functions.vt," +
                TEMPLATES_FOLDER + "select_header_functions.vt," +
                TEMPLATES_FOLDER + "normal_queue_with_several_lists.vt," +
                TEMPLATES_FOLDER + "list_statistics_functions.vt");
        ve.init(p);

        // Every QueryType gets an entry here, so after initialization the lookup in buildQuery
        // finds a template for any type.
        for(QueryType qt: QueryType.values()) {
            TEMPLATES.put(qt, ve.getTemplate(TEMPLATES_FOLDER + qt.getTemplateName()));
        }
    }

    private static String normalizePath(String path) {
        // Assumes a non-empty path. A trailing slash or backslash is replaced by a forward
        // slash.
        if (path.charAt(path.length() - 1) == '/' || path.charAt(path.length() - 1) == '\\') {
            // Example: "templates\" becomes "templates/", and "templates" likewise becomes
            // "templates/".
            return path.substring(0, path.length() - 1) + '/';
        }
        return path + '/';
    }

    private TemplatesQueryBuilder() {}

    public static String buildQuery(QueryType queryType, Map<String, Object> fullQueryParams) {
        VelocityContext vc = new VelocityContext();
        // Each call builds a fresh context, so parameters from one query never leak into another.
        for (Map.Entry<String, Object> param : fullQueryParams.entrySet()) {
            vc.put(param.getKey(), param.getValue());
        }
        StringWriter writer = new StringWriter();
        Template template = TEMPLATES.get(queryType);
        synchronized(template) {
            template.merge(vc, writer);
        }
        return writer.toString();
    }
}
