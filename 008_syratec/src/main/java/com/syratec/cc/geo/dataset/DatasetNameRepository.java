/*
 * Resolves dataset names by id, with subclasses supplying the lookup. The OrThrow variants check
 * that every returned entry has a name. If any is absent, they throw a KnownException listing
 * those ids; subclasses may supply their own exception, and the default is used when they return
 * null. For ids {1, 2} with 2 unnamed, the exception lists [2].
 */
package com.syratec.cc.geo.dataset;

import com.syratec.cc.geo.common.MessageConstants;
import com.syratec.cc.geo.common.OperationIOException;
import com.syratec.inf.interfaces.KnownException;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

public abstract class DatasetNameRepository {

	public Map<Long, Optional<String>> getNames(Collection<Long> datasetIds) throws KnownException {
		return lookupNamesByIds(datasetIds);
	}

	/**
	 * The returned map is a Guava view over the looked-up map, with each Optional unwrapped when
	 * read; this is safe only because ensureNamesExist has already checked presence.
	 */
	public Map<Long, String> getNamesOrThrow(Collection<Long> datasetIds) throws KnownException {
		Map<Long, Optional<String>> names = getNames(datasetIds);
		ensureNamesExist(names);

		return Maps.transformValues(names, new Function<Optional<String>, String>() {
			@Override public String apply(Optional<String> nameOpt) {
				return nameOpt.get();
			}
		});
	}

	/**
	 * Returns null, not an absent Optional, if the lookup leaves the id out of its map.
	 */
	public Optional<String> getName(long datasetId) throws KnownException {
		return getNames(ImmutableList.of(datasetId)).get(datasetId);
	}

	public String getNameOrThrow(long datasetId) throws KnownException {
		return getNamesOrThrow(ImmutableList.of(datasetId)).get(datasetId);
	}

	protected abstract Map<Long, Optional<String>> lookupNamesByIds(Collection<Long> datasetIds) throws OperationIOException;

	/**
	 * Only entries in the map are checked: an id the lookup left out entirely is not reported as
	 * missing.
	 */
	private void ensureNamesExist(Map<Long, Optional<String>> names) throws KnownException {
		Collection<Long> missingIds = FluentIterable.from(names.entrySet())
				.filter(new Predicate<Map.Entry<Long, Optional<String>>>() {
					@Override public boolean apply(Map.Entry<Long, Optional<String>> idToName) {
						return !idToName.getValue().isPresent();
					}
				})
				.transform(new Function<Map.Entry<Long, Optional<String>>, Long>() {
					@Override public Long apply(Map.Entry<Long, Optional<String>> idToName) {
						return idToName.getKey();
					}
				})
				.toList();

		if (!missingIds.isEmpty()) {
			throw MoreObjects.firstNonNull(getMissingIdsException(missingIds), getDefaultMissingIdsException(missingIds));
		}
	}

	/**
	 * Subclasses can override this to return a custom exception; returning null falls back to the
	 * default.
	 */
	protected KnownException getMissingIdsException(Collection<Long> missingIds) {
		return getDefaultMissingIdsException(missingIds);
	}

	private static KnownException getDefaultMissingIdsException(Collection<Long> missingIds) {
		return new KnownException(MessageConstants.datasetWithIdsNotExist(missingIds));
	}
}
