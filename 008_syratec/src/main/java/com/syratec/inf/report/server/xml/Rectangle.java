/*
 * Rectangle band item whose XML adds optional draw and fill flags to BandItem's element, with
 * equality based on position, size, fill and weight.
 */
package com.syratec.inf.report.server.xml;

import com.syratec.inf.report.ReportUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Rectangle extends BandItem {

	protected Boolean draw;	
	protected Boolean fill;	

	@Override
	public String getElementName() {
		return "rectangle";
	}

	/**
	 * Create a rectangle
	 */
	public Rectangle(String name, String x, String y, String width,
			String height, String color) {
		// Alignment, font and field do not apply to a rectangle, so they are passed as null and
		// dynamic as false; weight starts at "0".
		super(name, x, y, width, height, null, null, null, false, null);
		this.weight = "0";
		this.color = color;
	}

	@Override
	public Element createElement(Document doc) {
		
		Element element = super.createElement(doc);
		
		if ( draw != null ) 
			element.setAttribute("draw", draw.toString());
		
		if ( fill != null ) 
			element.setAttribute("fill", fill.toString());
		
		return element;
	}

	public Boolean getDraw() {
		return draw;
	}

	public void setDraw(Boolean draw) {
		this.draw = draw;
	}

	public Boolean getFill() {
		return fill;
	}

	public void setFill(Boolean fill) {
		this.fill = fill;
	}

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null. draw and color are not compared, so two rectangles that
        // differ only in those count as equal.
        if ( ! (obj instanceof Rectangle) ) {
            return false;
        }
        Rectangle rectangle = (Rectangle)obj;
        return ReportUtil.eq(rectangle.getX(), getX()) &&
                ReportUtil.eq(rectangle.getY(), getY()) &&
                ReportUtil.eq(rectangle.getWidth(), getWidth()) &&
                ReportUtil.eq(rectangle.getHeight(), getHeight()) &&
                ReportUtil.eq(rectangle.getFill(), getFill()) &&
                ReportUtil.eq(rectangle.getWeight(), getWeight());
    }

    public int hashCode()
    {
        // Concatenates the six fields that equals compares into one string and hashes it; for
        // example, width "10", height "5" and x "0" give a string starting "1050".
        return (""+getWidth()+getHeight()+getX()+getY()+getFill()+getWeight()).hashCode();
    }
}
