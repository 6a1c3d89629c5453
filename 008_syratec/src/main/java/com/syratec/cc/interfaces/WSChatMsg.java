/*
 * Carries one chat message: timestamp, numeric type, sender, chat id, text and participants. All
 * are set by the constructor and can be replaced by setters, and none are checked, so any
 * reference field may be null. The participants collection is kept as the reference the caller
 * supplied.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Collection;

/**
 * Chat message used for web services
 */
public class WSChatMsg implements Serializable{
	private static final long serialVersionUID = 2L;
	
	/**
	 * Boxed Long, so unlike WSChatMsgs' primitive timestamp it can be null.
	 */
	private Long timestamp;
	private int type;
	private RoledId from;
	private String chatId;
	private String text;
	private Collection<RoledId> participants;
	
	/**
	 * Stores every argument as given, including the caller's participants collection reference.
	 */
	public WSChatMsg(Long _timestamp, int _type, RoledId _from, String _chatId, String _text, Collection<RoledId> _participants){
		timestamp = _timestamp;
		type = _type;
		chatId = _chatId;
		text = _text;
		this.from = _from;
		participants = _participants;
	}
	
	public Long getTimestamp(){
		return timestamp;
	}
	
	public int getType(){
		return type;
	}
	
	public String getChatId(){
		return chatId;
	}
	
	public String getText(){
		return text;
	}
	
	public void setTimestamp(Long t){
		timestamp = t;
	}
	
	public void setType(int t){
		type = t;
	}
	
	public void setChatId(String id){
		chatId = id;
	}
	
	public void setText(String text){
		this.text = text;
	}

	public RoledId getFrom() {
		return from;
	}

	public void setFrom(RoledId from) {
		this.from = from;
	}
	
	public void setParticipants(Collection<RoledId> participants){
		this.participants = participants;
	}
	
	public Collection<RoledId> getParticipants(){
		return this.participants;
	}
}
