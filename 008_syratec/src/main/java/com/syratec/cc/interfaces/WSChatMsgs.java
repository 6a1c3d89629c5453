/*
 * Groups a collection of WSChatMsg under one timestamp, keeping the collection reference as given.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * Contains pack of messages sent over the web-services, with a timestamp.
 */
public class WSChatMsgs implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private long timestamp;
	private Collection<WSChatMsg> messages;

	public WSChatMsgs(long t, Collection<WSChatMsg> msgs){
		timestamp = t;
		messages = msgs;
	}
	
	/**
	 * Leaves messages null and timestamp 0 until the setters are called.
	 */
	public WSChatMsgs(){
	}
	
	public long getTimestamp(){
		return timestamp;
	}
	
	public void setTimestamp(long t){
		timestamp = t;
	}
	
	public Collection<WSChatMsg> getMessages(){
		return messages;
	}
	
	/**
	 * Accepts only a List, although the field and the getter are typed as Collection.
	 */
	public void setMessages(List<WSChatMsg> msgs){
		messages = msgs;
	}
}
