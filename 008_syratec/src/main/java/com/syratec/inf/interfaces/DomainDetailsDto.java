/*
 * Serializable Lombok value carrying a domain's two long flag fields and its tenant features; the
 * builder's own methods add flags one at a time into those fields.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.util.FlagsUtil;

import java.io.Serializable;
import java.util.Set;

import lombok.Builder;
import lombok.Singular;
import lombok.Value;
import lombok.experimental.NonFinal;

@Builder(builderClassName = "Builder", toBuilder = true)
@Value
@NonFinal
public class DomainDetailsDto implements Serializable {

	private static final long serialVersionUID = -2973669416771148167L;

	long extentsFlags;

	long domainFlags;

	@Singular
	Set<TenantFeature> tenantFeatures;

	public static class Builder {

		/**
		 * Calls accumulate: each passes the builder's current value and the flag to FlagsUtil.set
		 * and keeps the result, and extentsFlag does the same for extentsFlags.
		 */
		public Builder domainFlag(int flag) {
			domainFlags = FlagsUtil.set(domainFlags, flag);
			return this;
		}

		public Builder extentsFlag(int flag) {
			extentsFlags = FlagsUtil.set(extentsFlags, flag);
			return this;
		}
	}

}
