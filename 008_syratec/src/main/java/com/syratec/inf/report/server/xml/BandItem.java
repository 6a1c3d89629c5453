/*
 * Holds the layout, font, data-binding and link properties shared by every item placed in a band.
 * It writes them as attributes of one DOM element whose tag each subclass names through
 * getElementName. Properties are strings or boxed values that stay null until set, and
 * createElement writes an attribute only for non-null ones. Subclasses call super.createElement
 * and then add their own attributes to the element it returns.
 */
package com.syratec.inf.report.server.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class BandItem implements XMLElement {
	
	/**
	 * Written as the element's text content, not as an attribute; Label and MessageField fill it
	 * from their constructors.
	 */
	protected String elementText;
	protected String color;
	protected String name;
	// bandItem position
	protected String x;
	protected String y;
	// bandItem dimension
	protected String width;
	protected String height;
	// Text alignment
	protected String alignment;
	/**
	 * Integers turned into text only at serialization; padding, padding-left and padding-right are
	 * separate attributes that do not affect one another.
	 */
	protected Integer padding;
	protected Integer paddingLeft;
	protected Integer paddingRight;

	/**
	 * No method in this class assigns it; DateField sets it in its full constructor, and
	 * createElement writes it as excel-format.
	 */
	protected String excelFormat;

	protected String verticalAlignment;

	// Font
	protected Font font;
	protected String weight;

	// Data binding
	protected Boolean dynamic;
	protected String fieldName;

	protected String reservedLiteral;
	protected Boolean trimTextContent;
	/**
	 * Gets "-" only from the full constructor; the shorter constructors leave it null, so those
	 * items write no nullstring attribute unless it is set later.
	 */
	protected String nullString;

	// Link Element
	protected String hrefTitle;
	protected Boolean overflowX;
	/**
	 * ImageField declares its own field with this name; setHref, getHref and this class's
	 * createElement use only this one.
	 */
	protected String href;
	protected String strokeStyle;

	/**
	 * full constructor; the null string defaults to "-"
	 */
	public BandItem(String name, String x, String y, String width, String height, String alignment, String verticalAlignment, Font font, Boolean dynamic, String fieldName) {
		
		this.name = name;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.alignment = alignment;
		this.verticalAlignment = verticalAlignment;
		this.font = font;
		
		this.dynamic = dynamic;
		this.fieldName = fieldName;
		
		this.nullString = "-";		
		
	}

	/**
	 * Leaves every other property null, nullString included, so such an item writes only a name
	 * until more is set.
	 */
	public BandItem(String name) {
		this.name = name;
	}
	
	public BandItem() {
		
	}

	@Override
	public Element createElement(Document doc) {
		// The subclass chooses the tag, so the same attribute logic serves labels, date fields,
		// images, message fields and charts.
		Element element = doc.createElement(getElementName());

		if (elementText != null) {
			element.setTextContent(elementText);		
		}

		if (color != null) {
			element.setAttribute("color", color);
		}

		if (name != null) {
			element.setAttribute("name", name);
		}
		if (x != null) {
			element.setAttribute("x", x);
		}
		if (y != null) {
			element.setAttribute("y", y);
		}
		if (width != null) {
			element.setAttribute("width", width);
		}
		if (height != null) {
			element.setAttribute("height", height);
		}
		if (alignment != null) {
			element.setAttribute("alignment", alignment);
		}
		if (padding != null) {
			element.setAttribute("padding", padding.toString());
		}
		
		if (paddingLeft != null) {
			element.setAttribute("padding-left", paddingLeft.toString());
		}
		if (paddingRight != null) {
			element.setAttribute("padding-right", paddingRight.toString());
		}
		
		if (verticalAlignment != null) {
			element.setAttribute("vertical-alignment", verticalAlignment);
		}
		// The style word comes from Font.getFontStyle, and the underline flag is a boxed boolean
		// that is never null.
		if (font != null) {
			element.setAttribute("fontname", font.getName());
			element.setAttribute("fontsize", font.getFontSize());
			element.setAttribute("fontstyle", font.getFontStyle());
			element.setAttribute("fsunderline", font.isUnderlined().toString());
		}
		if (dynamic != null) {
			element.setAttribute("dynamic", dynamic.toString());
		}

		if (fieldName != null) {
			element.setAttribute("fieldname", fieldName.toString());
		}
		if (reservedLiteral != null) {
			// The attribute is named reserve-literal, not reserved-literal.
			element.setAttribute("reserve-literal", reservedLiteral);
		}
		
		if (trimTextContent != null) {
			element.setAttribute("trim-text-content", trimTextContent.toString());
		}
		
		if (nullString != null) {
			element.setAttribute("nullstring", nullString);
		}
		
		if (excelFormat != null) {
			element.setAttribute("excel-format", excelFormat);
		}
		if (overflowX != null) {
			element.setAttribute("overflow-x", overflowX.toString());
		}
		
		if (href != null) {
			element.setAttribute("href", href);
		}
		if (hrefTitle != null) {
			element.setAttribute("href-title", hrefTitle);
		}
		if (strokeStyle != null) {
			element.setAttribute("stroke-style", strokeStyle);
		}
		if (weight != null) {
			element.setAttribute("weight", weight);
		}
		
		return element;
	}

	public Integer getPaddingLeft() {
		return paddingLeft;
	}

	public void setPaddingLeft(Integer paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public Integer getPaddingRight() {
		return paddingRight;
	}

	public void setPaddingRight(Integer paddingRight) {
		this.paddingRight = paddingRight;
	}

	public Integer getPadding() {
		return padding;
	}

	/**
	 * Returns this so the call can be chained, unlike the other setters, which return void.
	 */
	public BandItem setPadding(Integer padding) {
		this.padding = padding;
		return this;
	}

	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	/**
	 * Item height is a string copied into the attribute as given, whereas Band.getHeight returns
	 * an Integer.
	 */
	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}
	
	/**
	 * Overload for numbers: 120 is stored as the string "120".
	 */
	public void setWidth(int width) {
		this.width = String.valueOf(width);
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public Boolean getDynamic() {
		return dynamic;
	}

	public void setDynamic(Boolean dynamic) {
		this.dynamic = dynamic;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public String getReservedLiteral() {
		return reservedLiteral;
	}

	public void setReservedLiteral(String reservedLiteral) {
		this.reservedLiteral = reservedLiteral;
	}

	public String getStrokeStyle() {
		return strokeStyle;
	}

	public void setStrokeStyle(String strokeStyle) {
		this.strokeStyle = strokeStyle;
	}

	public Boolean getTrimTextContent() {
		return trimTextContent;
	}

	public void setTrimTextContent(Boolean trimTextContent) {
		this.trimTextContent = trimTextContent;
	}

	public String getVerticalAlignment() {
		return verticalAlignment;
	}

	public void setVerticalAlignment(String verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getElementText() {
		return elementText;
	}

	/**
	 * Sets the element body text; the parameter name comes from Label, the main user.
	 */
	public void setElementText(String label) {
		this.elementText = label;
	}

	public String getNullString() {
		return nullString;
	}

	public void setNullString(String nullString) {
		this.nullString = nullString;
	}

	public String getHrefTitle() {
		return hrefTitle;
	}

	public void setHrefTitle(String hrefTitle) {
		this.hrefTitle = hrefTitle;
	}
	
	
	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
	
	public Boolean getOverflowX() {
		return overflowX;
	}

	public void setOverflowX(Boolean overflow) {
		this.overflowX = overflow;
	}

	@Override
	public String toString() {
		// Lists every property declared in this class for debugging; subclass fields such as
		// DateField's format are not included.
		return "BandItem [alignment=" + alignment + ", color=" + color + ", dynamic=" + dynamic + ", fieldName="
				+ fieldName + ", font=" + font + ", height=" + height + ", href=" + href + ", hrefTitle=" + hrefTitle
				+ ", name=" + name + ", nullString=" + nullString + ", overflowX=" + overflowX + ", padding=" + padding
				+ ", paddingLeft=" + paddingLeft + ", paddingRight=" + paddingRight + ", reservedLiteral="
				+ reservedLiteral + ", strokeStyle=" + strokeStyle + ", trimTextContent=" + trimTextContent
				+ ", elementText=" + elementText + ", verticalAlignment=" + verticalAlignment + ", weight=" + weight
				+ ", width=" + width + ", x=" + x + ", y=" + y + ", excelFormat=" + excelFormat + "]";
	}

}
