package com.syratec.cc.conf;

import com.syratec.cc.conf.interfaces.GlobalVccFeature;
import com.syratec.junit.connect.Tested;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.jcip.annotations.GuardedBy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supplies the cross domain feature using original configuration of {@link #supplyIfTotalEnabledLessThanOrEqualTo(int, Long, Function)}.
 * The method checks the configuration of the feature supplied by the original source and limits the number of domains
 * in which the feature may be enabled at the same time.
 */
@Tested
@RequiredArgsConstructor
public class CrossDomainFeatureSupplier
{
	private static final Logger log = LoggerFactory.getLogger(CrossDomainFeatureSupplier.class);

	public static final GlobalVccFeature.Config DISABLED = GlobalVccFeature.Config.enabled(false);

	@NonNull
	private final GlobalVccFeature feature;
	private final Object syncObject = new Object();
	@GuardedBy("syncObject")
	private final Set<Long> domainsWithEnabledFeature = Sets.newHashSet();

	public static CrossDomainFeatureSupplier forFeature(@NonNull GlobalVccFeature feature)
	{
		return new CrossDomainFeatureSupplier(feature);
	}

	/**
	 * Asks the original supplier for the configuration of the feature and, if it is enabled, checks that the feature is allowed in the domain.
	 * The method supports self healing algorithm to assure that only configured count of domains use the feature.
	 *
	 * @param maxAllowedNumberOfDomains configured number of allowed domains which the feature may be enabled
	 * @param domainId                  numeric ID of domain for feature set management
	 * @param originalSupplier          original configuration feature of domain applied only if the feature is allowed in the domain
	 * @return result of original feature configuration or disable if maximum allowed number of domains was reached
	 */
	public GlobalVccFeature.Config supplyIfTotalEnabledLessThanOrEqualTo(int maxAllowedNumberOfDomains, Long domainId, Function<GlobalVccFeature, GlobalVccFeature.Config> originalSupplier)
	{
		// The original supplier is consulted on every call, outside the lock, so its result
		// decides first whether the domain takes part in counting at all.
		GlobalVccFeature.Config originalConfig = originalSupplier.apply(this.feature);
		if (originalConfig.isEnabled())
		{
			boolean featureAccepted;
			int totalNumberOfDomainsWithEnabledFeature;
			// Checking membership, applying the limit and reading the size happen under one lock
			// so two domains cannot both take the last free slot.
			synchronized (this.syncObject)
			{
				// A domain already in the set keeps its slot unless the limit has dropped below
				// the current count; a new domain gets a slot only if one is free.
				featureAccepted = this.domainsWithEnabledFeature.contains(domainId) ? this.tryAcceptForAlreadyEnabledDomain(maxAllowedNumberOfDomains, domainId)
						: this.tryAcceptForNewlyEnabledDomain(maxAllowedNumberOfDomains, domainId);
				totalNumberOfDomainsWithEnabledFeature = this.domainsWithEnabledFeature.size();
			}
			if (!featureAccepted)
			{
				log.debug("The feature [{}] for domain [{}] was NOT accepted because the maxAllowedNumberOfDomains limit of [{}] has been reached.", this.feature.getPropertyName(), domainId, maxAllowedNumberOfDomains);
				return DISABLED;
			}
			log.debug("The feature [{}] for domain [{}] is enabled by global configuration with totalNumberOfDomainsWithEnabledFeature [{}].", this.feature.getPropertyName(), domainId,
					totalNumberOfDomainsWithEnabledFeature);
		}
		else
		{
			// A globally disabled domain frees its slot, so a later enable in another domain can
			// be accepted.
			this.onFeatureDisabledBecause("of global domain configuration", domainId);
		}
		return originalConfig;
	}

	@GuardedBy("syncObject")
	private boolean tryAcceptForAlreadyEnabledDomain(int maxAllowedNumberOfDomains, Long domainId)
	{
		// The Domain is already present in this.domainsWithEnabledFeature set. Thus the length of this.domainsWithEnabledFeature should be <= maxAllowedNumberOfDomains.
		// If it is not true then the allowed number of domains was lowered between invocations of this method.
		// Here we heal the possible damage by removing domain from the set of domains with enabled feature.
		if (this.domainsWithEnabledFeature.size() > maxAllowedNumberOfDomains)
		{
			this.domainsWithEnabledFeature.remove(domainId);
			return false;
		}
		return true;
	}

	@GuardedBy("syncObject")
	private boolean tryAcceptForNewlyEnabledDomain(int maxAllowedNumberOfDomains, Long domainId)
	{
		// With a limit of 3 and 3 domains counted, 3 + 1 > 3 rejects the new domain; a limit of
		// zero or less rejects every new domain.
		if (this.domainsWithEnabledFeature.size() + 1 > maxAllowedNumberOfDomains)
		{
			return false;
		}
		this.domainsWithEnabledFeature.add(domainId);
		return true;
	}

	private void onFeatureDisabledBecause(String cause, Long domainId)
	{
		int totalNumberOfDomainsWithEnabledFeature;
		synchronized (this.syncObject)
		{
			// Removing a domain that is not in the set leaves it unchanged, so repeated disable or
			// shutdown calls are harmless.
			this.domainsWithEnabledFeature.remove(domainId);
			totalNumberOfDomainsWithEnabledFeature = this.domainsWithEnabledFeature.size();
		}
		log.debug("The feature [{}] for domain [{}] is disabled because {} with totalNumberOfDomainsWithEnabledFeature [{}].", this.feature.getPropertyName(), domainId, cause,
				totalNumberOfDomainsWithEnabledFeature);
	}

	/**
	 * When the domain is shutdown then a domain may no longer allocate the cross domain feature, thus we must reduce a total count.
	 *
	 * @param domainId of domain shutting down
	 */
	public void onDomainShutdown(Long domainId)
	{
		// A shut-down domain stops calling the supplier, so without this its slot would stay taken
		// for good.
		this.onFeatureDisabledBecause("domain was shut down", domainId);
	}
}
