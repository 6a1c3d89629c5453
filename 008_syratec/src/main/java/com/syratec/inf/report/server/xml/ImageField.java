/*
 * Describes an image item written as image-field. The base class writes position, size and
 * binding, then this class adds href and the keepAspectRatio, scale and visible flags when they
 * are non-null. These four values are final and are set only by the constructor.
 */
package com.syratec.inf.report.server.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImageField extends BandItem {

	/**
	 * Hides BandItem's href, so the inherited setHref and getHref work on a different field from
	 * the one this constructor fills.
	 */
	final String href;
	final Boolean keepAspectRatio;
	final Boolean scale;
	final Boolean visible;

	public ImageField(String name, String x, String y, String width, String height, Boolean dynamic, String fieldName,
			String href, Boolean keepAspectRatio, Boolean scale, Boolean visible) {
		super(name, x, y, width, height, null, null, null, dynamic, fieldName);

		this.href = href;

		this.keepAspectRatio = keepAspectRatio;
		this.scale = scale;
		this.visible = visible;

	}

	@Override
	public Element createElement(Document doc) {
		Element element = super.createElement(doc);

		if (href != null) {
			element.setAttribute("href", href);
		}

		if (keepAspectRatio != null) {
			element.setAttribute("keepAspectRatio", String.valueOf(keepAspectRatio));
		}
		if (scale != null) {
			element.setAttribute("scale", String.valueOf(scale));
		}
		if (visible != null) {
			element.setAttribute("visible", String.valueOf(visible));
		}

		return element;
	}

	@Override
	public String getElementName() {
		return "image-field";
	}

	@Override
	public String toString() {
		// Lists only the image fields, not the inherited ones.
		return "ImageField [href=" + href + ", keepAspectRatio=" + keepAspectRatio + ", scale=" + scale + ", visible="
				+ visible + "]";
	}

}
