package com.syratec.db;

import java.io.StringWriter;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Makes SQL text out of Velocity templates (".vt" files on the class path).
 */
public final class SqlGenerator {

	private static final String ENCODING = "UTF-8";

	/**
	 * A single engine, built when the class loads; a failure in init leaves the class unusable.
	 */
	private static final VelocityEngine ENGINE = createEngine();

	private SqlGenerator() {
	}

	private static VelocityEngine createEngine() {
		Properties p = new Properties();
		// Templates come only from the class path. The loader is named "class", which the property
		// key below refers to.
		p.setProperty(RuntimeConstants.RESOURCE_LOADER, "class");
		p.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
		p.setProperty(RuntimeConstants.INPUT_ENCODING, ENCODING);
		VelocityEngine engine = new VelocityEngine();
		engine.init(p);
		return engine;
	}

	/**
	 * The template at the class-path location (a leading '/' is allowed).
	 *
	 * @throws org.apache.velocity.exception.ResourceNotFoundException when there is none
	 */
	public static Template getTemplate(String resourcePath) {
		// Class-path resource names carry no leading '/', so "/sql/a.vt" is looked up as
		// "sql/a.vt".
		return ENGINE.getTemplate(resourcePath.startsWith("/") ? resourcePath.substring(1) : resourcePath, ENCODING);
	}

	/** The template filled with the values of the context. */
	public static String getSql(Template template, VelocityContext context) {
		// The whole merge output is kept in memory and returned as one string.
		StringWriter out = new StringWriter();
		template.merge(context, out);
		return out.toString();
	}

	/** The definition (CREATE statement) of the routine, from its template. */
	public static String getProcDefinition(SqlProcFactory proc, VelocityContext context) {
		return getSql(getTemplate(proc.getFullTemplatePath()), context);
	}
}
