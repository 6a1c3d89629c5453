/*
 * Builds a MultiIndexMap over sessions with a unique index on the id and a non-unique index on the
 * user, declared by extractor classes or by extractor instances, and checks duplicate refusal,
 * grouping, and lookup or removal by key alone.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MultiIndexMapTest {

	static final class Session {
		final String id;
		final long user;

		Session(String id, long user) {
			this.id = id;
			this.user = user;
		}
	}

	static final class IdKey implements KeyExtractor<Session, String> {
		@Override
		public String getKey(Session s) {
			return s.id;
		}
	}

	/**
	 * The NonUniqueKey marker lets several sessions share one user; IdKey lacks it, so its index
	 * keeps one session per id.
	 */
	static final class UserKey implements KeyExtractor<Session, Long>, NonUniqueKey {
		@Override
		public Long getKey(Session s) {
			return s.user;
		}
	}

	@Test
	void uniqueIndexRefusesSecondValueWithSameKey() {
		MultiIndexMap<Session> map = new MultiIndexMap<Session>(16, IdKey.class, UserKey.class);
		assertTrue(map.add(new Session("a", 1)));
		// The second "a" is refused whole, so user 2's collection stays empty and user 1 ends with
		// "a" and "b".
		assertFalse(map.add(new Session("a", 2)));
		assertTrue(map.add(new Session("b", 1)));
		assertEquals(2, map.getCollection(UserKey.class, 1L).size());
		assertEquals(0, map.getCollection(UserKey.class, 2L).size());
	}

	@Test
	void keyAloneFindsIndexByKeyType() {
		MultiIndexMap<Session> map = new MultiIndexMap<Session>(new IdKey(), new UserKey());
		Session a = new Session("a", 7);
		map.add(a);
		// "a" matches only IdKey's String key and 7L only UserKey's Long key, so no index class is
		// needed.
		assertEquals(a, map.get("a"));
		assertEquals(1, map.getCollection(7L).size());
		assertEquals(a, map.remove("a"));
		assertNull(map.get(UserKey.class, 7L));
		assertTrue(map.isEmpty());
	}
}
