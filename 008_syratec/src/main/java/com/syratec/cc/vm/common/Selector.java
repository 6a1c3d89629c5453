package com.syratec.cc.vm.common;

import com.syratec.cc.rec.RecordingField;
import com.syratec.inf.SqlUtil;
import com.syratec.util.Pair;

import java.io.Serializable;

/**
 * Selects a page of records from the database, which then should be used to populate UI tables.
 *
 * This selector uses "keyset pagination approach".
 *
 * @param <FieldType> an enum that represents a db field used for sorting
 */
public final class Selector<FieldType> implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final int MAX_PAGE_SIZE = 300; // maximum possible number of rows per page

	private final int pageSize;

	/**
	 * sort by field// Pair<field,value>
	 *
	 * value != null when we filter
	 * value == null means we are on the start/end of the everything (there is not filtering)
	 */
	private final Pair<FieldType, Object> sortBy;

	private final Long baseRecordId;
	private final boolean ascending;
	private final boolean forward;

	public static <FieldType> Selector<FieldType> newInstance(final int pageSize, final FieldType sortByField, final boolean ascending)
	{
		return new Selector<FieldType>(pageSize, Pair.make(sortByField, null), null, true, ascending);
	}

	static <FieldType> Selector<FieldType> newInstance(final int pageSize, final FieldType sortByField, final String sortByValue, final boolean ascending)
	{
		return new Selector<FieldType>(pageSize, Pair.make(sortByField, sortByValue), null, true, ascending);
	}

	public static <FieldType> Selector<FieldType> newInstance(final int pageSize, final  FieldType sortByField, final Number sortByValue, final boolean ascending)
	{
		return new Selector<FieldType>(pageSize, Pair.make(sortByField, sortByValue), null, true, ascending);
	}

	/**
	 * Every selector is immutable; paging methods build new instances, and the page size is kept
	 * within 1 to MAX_PAGE_SIZE.
	 */
	private Selector(int pageSize, Pair<FieldType, Object> sortBy, Long baseRecordId, boolean forward, final boolean asc)
	{
		if(sortBy.first == null)
			throw new NullPointerException("FieldType");

		if (pageSize < 1 || pageSize > MAX_PAGE_SIZE)
			throw new IllegalArgumentException("Page size cannot be less then 1 or greater then " + MAX_PAGE_SIZE);

		this.pageSize = pageSize;
		this.sortBy = sortBy;
		this.baseRecordId = baseRecordId;
		this.ascending = asc;
		this.forward = forward;
	}

	/**
	 * @return false if we are at the beginning(forward==true)/end(forward==false) of the everything (there is no any page back)
	 */
	public boolean isFiltering()
	{
		return sortBy.second != null;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public boolean isResultReversed(){return !forward;}

	public FieldType getSortByField(){return sortBy.first;}

	public boolean isAscending(){return ascending;}

	/**
	 * Selects a next page of records.
	 *
	 * @param sortByValue a field value after which the next page should tbe selected
	 * @param baseRecordId which record
	 * @return a next page of records
	 */
	public Selector<FieldType> nextPage(String sortByValue, final long baseRecordId)
	{
		// A null value is rejected here because a null sort value would make the new page look
		// like a first or last page.
		if(sortByValue == null)
			throw new NullPointerException("sortByValue");
		return new Selector<FieldType>(pageSize, Pair.make(sortBy.first, sortByValue), baseRecordId, true, ascending);
	}

	public Selector<FieldType> nextPage(Number sortByValue, final long baseRecordId)
	{
		if(sortByValue == null)
			throw new NullPointerException("sortByValue");
		return new Selector<FieldType>(pageSize, Pair.make(sortBy.first, sortByValue), baseRecordId, true, ascending);
	}

	/**
	 * Selects a previous page of records.
	 *
	 * @param sortByValue a field value before which the previous page should tbe selected
	 * @param baseRecordId which record
	 * @return a previous page of records
	 */
	public Selector<FieldType> prevPage(String sortByValue, final long baseRecordId)
	{
		if(sortByValue == null)
			throw new NullPointerException("sortByValue");
		return new Selector<FieldType>(pageSize, Pair.make(sortBy.first, sortByValue), baseRecordId, false, ascending);
	}

	public Selector<FieldType> prevPage(Number sortByValue, final long baseRecordId)
	{
		if(sortByValue == null)
			throw new NullPointerException("sortByValue");
		return new Selector<FieldType>(pageSize, Pair.make(sortBy.first, sortByValue), baseRecordId, false, ascending);
	}

	/**
	 * Selects a new page of records with a different size.
	 *
	 * @param newPageSize the new page size
	 * @return the newly created selector
	 */
	public Selector<FieldType> resize(final int newPageSize)
	{
		if(newPageSize < 1 || newPageSize > MAX_PAGE_SIZE)
			throw new IllegalArgumentException("Invalid page size: " + newPageSize);

		// An unchanged size returns this same instance, which is safe because selectors are
		// immutable.
		if(newPageSize == this.pageSize)
			return this;

		return new Selector<FieldType>(newPageSize, sortBy, baseRecordId, forward, ascending);
	}

	/**
	 * Selects the first page of records. The created {@code Selector} object will be marked as the first page,
	 * meaning no more previous pages will be possible. If the current selector represents the first page, it
	 * is returned as is.
	 *
	 * @return the first page of records
	 */
	public Selector<FieldType> firstPage()
	{
		// A first page is one with no sort value, no base record and forward direction; lastPage
		// mirrors this with forward false.
		if(sortBy.second == null && baseRecordId == null && forward)
			return this;

		return new Selector<FieldType>(pageSize, Pair.make(sortBy.first, null), null, true, ascending);
	}

	public Selector<FieldType> lastPage()
	{
		if(sortBy.second == null && baseRecordId == null && !forward)
			return this;

		return new Selector<FieldType>(pageSize, Pair.make(sortBy.first, null), null, false, ascending);
	}

	/**
	 * Translates the current {@code Selector} object into SQL statement.
	 *
	 * @return the translated SQL statement.
	 */
	public String toSql()
	{
		final StringBuilder result = new StringBuilder();

		// The SQL direction is ascending when ascending and forward agree, e.g. descending order
		// paged backward reads ascending, so prevPage rows come back reversed (see
		// isResultReversed).
		final boolean ascDirection = !(ascending ^ forward);
		final String compareOperation = ascDirection ? ">" : "<";
		final String sortDirection = ascDirection ? " ASC" : " DESC";

		String sortBy_ = sortBy.first.toString().toLowerCase();
		if(sortBy.second != null)
		{
			// a missing campaign is compared as 0
			if(sortBy.first == RecordingField.PD_CAMPAIGN_FK)
				sortBy_ = "ifnull(pd_campaign_fk,0)";

			// Numbers are inlined as is, and anything else is quoted through SqlUtil as an SQL
			// string.
			final String sortByValue_ = sortBy.second instanceof Number ? sortBy.second.toString() : SqlUtil.quoteSQLString(sortBy.second.toString());

			result.append("(").append(sortBy_).append(compareOperation).append(sortByValue_);

			if (baseRecordId != null)
			{
				// Keyset tie-break: rows with an equal sort value are ordered by id, so a page
				// boundary inside a run of equal values neither skips nor repeats rows.
				result.append(" OR (").append(sortBy_).append("=").append(sortByValue_)
						.append(" AND id").append(compareOperation).append(baseRecordId).append(")");
			}

			result.append(") ");
		}

		// Without a filter value no WHERE condition is emitted, so the result starts with ORDER BY
		// and returns the first or last page depending on forward.
		result.append("ORDER BY ").append(sortBy_).append(sortDirection)
			.append(", id").append(sortDirection).append(" LIMIT ").append(pageSize);

		return result.toString();
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + '(' +
			"pageSize=" + pageSize +
			", sortBy=" + sortBy +
			", baseRecordId=" + baseRecordId +
			", ascending=" + ascending +
			", forward=" + forward +
			')';
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if(!(o instanceof Selector)) return false;
		final Selector that = (Selector) o;
		return that != null
			&& this.pageSize == that.pageSize
			&& this.sortBy.equals(that.sortBy)
			&& (this.baseRecordId == null ? that.baseRecordId == null : this.baseRecordId.equals(that.baseRecordId))
			&& this.ascending == that.ascending
			&& this.forward == that.forward
		;
	}

	@Override
	public int hashCode()
	{
		// Uses the same fields as equals, so equal selectors hash alike.
		int result = pageSize;
		result = 31 * result + sortBy.hashCode();
		result = 31 * result + (baseRecordId != null ? baseRecordId.hashCode() : 0);
		result = 31 * result + (ascending ? 1 : 0);
		result = 31 * result + (forward ? 1 : 0);
		return result;
	}
}
