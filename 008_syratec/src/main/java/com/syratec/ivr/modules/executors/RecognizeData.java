/*
 * Holds the prompt content ids, grammars and runtime menu items used for one recognition. The
 * arrays are stored and returned as given, while the list is exposed through an unmodifiable view.
 */
package com.syratec.ivr.modules.executors;

import java.util.Collections;
import java.util.List;

class RecognizeData {
	
	private final String[] contentIds;
	private final String[] grammars;
	private final List<MenuRuntimeItem> runtimeItems;

	RecognizeData(
			final String[] contentIds,
			final String[] grammars,
			final List<MenuRuntimeItem> runtimeItems)
	{
		this.contentIds = contentIds;
		this.grammars = grammars;
		// The view blocks changes through this object, but changes made by whoever holds the
		// original list still show through.
		this.runtimeItems = Collections.unmodifiableList(runtimeItems);
	}
	
	String[] getContentIds() {
		return contentIds;
	}
	
	String[] getGrammars() {
		return grammars;
	}
	
	List<MenuRuntimeItem> getRuntimeItems() {
		return runtimeItems;
	}

}
