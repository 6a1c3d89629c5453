/*
 * Pairs components with boolean suppliers; update() re-queries each supplier and sets its
 * component's enabled state, and a re-added component replaces its supplier.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.helper.Supplier;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

public class ComponentsUpdater {

	public Map<JComponent, Supplier<Boolean>> items = new HashMap<>();

	public void add(JComponent item, Supplier<Boolean> supplier) {
		items.put(item, supplier);
	}

	public void update() {
		for(Map.Entry<JComponent, Supplier<Boolean>> item : items.entrySet()) {
			item.getKey().setEnabled(item.getValue().get());
		}
	}

}
