/*
 * Pairs the staff access settings before and after an audited change; Lombok generates accessors.
 */
package com.syratec.audit.event.logger;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Five9AccessSettingsChange {
	private Five9AccessSettings oldValue;
	private Five9AccessSettings newValue;
}
