/*
 * Serializable result of a coordinator provider change, holding separate deactivation and
 * activation error texts; Lombok generates its constructor, getters and toString.
 */
package com.syratec.ha.batchprocessing.api;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public class NotifyCoordinatorProviderChangedResult implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private final String deactivationError;
	private final String activationError;
	
}
