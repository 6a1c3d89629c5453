/*
 * Describes a message item written as message-field, whose text is kept as element text and
 * written as the body. None of its constructors binds it to a data field.
 */
package com.syratec.inf.report.server.xml;

public class MessageField extends BandItem {

	public MessageField(String name, 
			String x,
			String y, 
			String width, 
			String height, 
			String alignment,
			String verticalAlignment,
			Font font, 
			Boolean dynamic,
			String text) {
		
		super(name, x, y, width, height, alignment, 
				verticalAlignment, 
				font,
				dynamic, null);
		
		this.setElementText(text);

	}
	
	public MessageField(String name) {
		super(name);
	}

	public MessageField() {
	}



	@Override
	public String getElementName() {
		return "message-field";
	}
}
