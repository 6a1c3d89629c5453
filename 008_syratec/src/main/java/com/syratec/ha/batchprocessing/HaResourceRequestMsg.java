/*
 * A serializable message naming a set of domain ids, a host resources flag, and a datacenter and
 * host name.
 */
package com.syratec.ha.batchprocessing;

import java.io.Serializable;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class HaResourceRequestMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	Set<Long> domainIds;
	boolean hostResources;
    String dcName;
    String hostName;

}
