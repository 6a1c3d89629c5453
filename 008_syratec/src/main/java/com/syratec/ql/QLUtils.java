package com.syratec.ql;

/** Assembly of (JBoss) EJB-QL queries. */
public final class QLUtils {

	private QLUtils() {
	}

	/**
	 * {@code SELECT [DISTINCT] OBJECT(alias) FROM Entity alias [WHERE condition] [ORDER BY orderBy]
	 * [OFFSET offset] [LIMIT limit]} (OFFSET and LIMIT are JBoss-QL).
	 *
	 * @param condition may be null or empty
	 * @param orderBy may be null or empty
	 * @param offset rows skipped, or null
	 * @param limit most rows returned; 0 or less for no limit
	 */
	public static String getSelectQuery(String entity, String alias, String condition, String orderBy, Integer offset,
			int limit, boolean distinct) {
		// E.g. ("User", "u", "u.id = ?1", "u.name", 20, 10, true) gives "SELECT DISTINCT OBJECT(u)
		// FROM User u WHERE u.id = ?1 ORDER BY u.name OFFSET 20 LIMIT 10".
		StringBuilder ql = new StringBuilder("SELECT ");
		if (distinct)
			ql.append("DISTINCT ");
		ql.append("OBJECT(").append(alias).append(") FROM ").append(entity).append(' ').append(alias);
		if (condition != null && !condition.isEmpty())
			ql.append(" WHERE ").append(condition);
		if (orderBy != null && !orderBy.isEmpty())
			ql.append(" ORDER BY ").append(orderBy);
		// A null, zero or negative offset adds no OFFSET clause.
		if (offset != null && offset > 0)
			ql.append(" OFFSET ").append(offset);
		if (limit > 0)
			ql.append(" LIMIT ").append(limit);
		return ql.toString();
	}
}
