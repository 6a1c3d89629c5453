/*
 * Exposes a TtsPrompt entity through TtsPromptLocal. Each accessor fetches the entity through
 * getEntity and delegates, so name, flags, filename and TTS XML can be changed one at a time or
 * all together through the value object.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.TtsPromptLocal;
import com.syratec.cc.interfaces.TtsPromptValue;
import com.syratec.datamodel.entities.customer.TtsPrompt;
import com.syratec.datamodel.impl.EntityLocalObject;

public class TtsPromptLocalImpl
extends EntityLocalObject<TtsPrompt, TtsPromptLocal, Long>
implements TtsPromptLocal {

	public TtsPromptLocalImpl() {
	}

	// TtsPromptLocal implementation
	public Long getId() {
		// The id is read from the loaded entity, not from the key held by the local object.
		return getEntity().getId();
	}

	public Long getDomainId() {
		return getEntity().getDomainId();
	}

	public String getName() {
		return getEntity().getName();
	}

	public void setName(String name) {
		getEntity().setName(name);
	}

	public long getFlags() {
		return getEntity().getFlags();
	}

	public void setFlags(long flags) {
		getEntity().setFlags(flags);
	}

	public String getFilename() {
		return getEntity().getFilename();
	}

	public void setFilename(String filename) {
		getEntity().setFilename(filename);
	}

	public String getTtsXml() {
		return getEntity().getTtsXml();
	}

	public void setTtsXml(String ttsXml) {
		getEntity().setTtsXml(ttsXml);
	}

	public TtsPromptValue getTtsPromptValue() {
		return getEntity().getTtsPromptValue();
	}

	public void setTtsPromptValue(TtsPromptValue value) {
		// The bulk setter passes the current session to the entity, as the home's update does;
		// only creation passes null.
		getEntity().setTtsPromptValue(getCurrentSession(), value);
	}
}
