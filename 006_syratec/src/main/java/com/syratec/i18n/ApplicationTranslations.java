/*
 * Serializable bean of one locale's string resources for an application; Lombok @Data generates
 * accessors, equals and hashCode.
 */
package com.syratec.i18n;

import com.syratec.cc.interfaces.I18nAppName;

import java.io.Serializable;

import lombok.Data;

@Data
public class ApplicationTranslations implements Serializable {

	private String locale;
	
	private I18nAppName application;
	
	private ApplicationStringDescriptor[] resources;
	
}
