/*
 * Forward-only cursor over the voicemails at one Address, read lazily from the provider in pages
 * of pageSize ordered by VoicemailField.CREATED. canMove allows only staying in place or stepping
 * one forward, and it loads the next page when the requested position lies past the cached page.
 * Each new page keeps the previous page's last record at its head and continues the selector from
 * that record's creation value and id. getCurrentVm maps the cursor position into the page using
 * currentPageFirstIndex. size is fetched from the provider and cached, and reset clears the paging
 * state so reading starts over.
 */
package com.syratec.ivr.common;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.db.DatabaseException;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.common.util.systeminfo.CriteriaCondition;
import com.syratec.ivr.common.util.systeminfo.Cursor;
import com.syratec.ivr.common.util.systeminfo.DataTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

public class VoicemailCursor extends Cursor {

  private static final String RCSID = "$Id$";

  private final int pageSize;

  private final LogWrapper logger;

  private final SystemObjectsProvider provider;

  /**
   * The value -1 means not yet fetched. obtainSize also returns -1 on failure, so a failed count
   * is retried on the next size() call.
   */
  private int size = -1;

  private final Address address;

  private Selector<VoicemailField> selector;

  /**
   * Null until the first load. An empty list means the address has no voicemails at all.
   */
  private List<VmInfo> currentPage;

  /**
   * The cursor position of currentPage.get(0).
   */
  private int currentPageFirstIndex;

  /**
   * Used only by getType. A field name missing from this map is rejected there.
   */
  private static final Map<String, DataTypes> types = new HashMap<String, DataTypes>();

  static {
    types.put("user_ext", DataTypes.STRING);
    types.put("number", DataTypes.STRING);
    types.put("is_new", DataTypes.LONG);
    types.put("is_deleted", DataTypes.LONG);
    types.put("campaign", DataTypes.STRING);
    types.put("creation_date", DataTypes.DATE);
    types.put("creation_time", DataTypes.TIME);
    types.put("file", DataTypes.STRING);
  }

  public VoicemailCursor(final Address address, final LogWrapper logger,
      final SystemObjectsProvider provider, final int pageSize) {
    super(SystemInfoProvider.VoicemailInfo.getFields(), null);
    this.logger = logger;
    this.provider = provider;
    this.address = address;
    this.pageSize = pageSize;
  }

  @Override
  public DataTypes getType(final String field) {
    final DataTypes result = types.get(field);
    if (result == null) {
      throw new IllegalArgumentException("Cannot find type of field " + field);
    }
    return result;
  }

  @Override
  protected boolean canMove(final int position) {
    logger.info("Attempting to move VoicemailCursor to position " + position);
    // From position 3, for example, moves to 3 or 4 are allowed and moves to 2 or 5 are refused.
    if (position != getPosition() + 1 && position != getPosition()) {
      logger.info("Moving to VoicemailCursor position " + position + " from " + getPosition()
          + " is impossible");
      // allow only access to next item or retry for current item
      return false;
    }

    if (currentPage != null) {
      // An empty page after a load means there is nothing to read, and getNextPage also refuses to
      // query again in that case.
      if (currentPage.isEmpty()) {
        logger.info("No records at all, cannot move");
        return false; // No records at all, cannot move
      }
      // The move succeeds without a query when the position falls inside the cached page.
      if (position < currentPageFirstIndex + currentPage.size()) {
        return true; // enough items in cache
      }
    }
    // data not loaded of the requested position
    try {
      getNextPage();
    } catch (final DatabaseException e) {
      logger.error("Cannot read next page of voicemails: ", e);
      return false;
    }
    // page read. Its first element may be the last one of the previous page,
    // so a single element means nothing new was read
    return currentPage.size() > 1 || (position == 0 && !currentPage.isEmpty());
  }

  @Override
  public int size() {
    if (size == -1) {
      size = obtainSize();
    }
    return size;
  }

  @Override
  public Long getId() {
    final VmInfo vm = getCurrentVm();
    return vm == null ? null : vm.getId();
  }

  @Override
  public Long getAsLong(final String field) {
    if ("is_new".equals(field)) {
      // Booleans are exposed as 1 or 0 to match the LONG type declared for these fields.
      return getCurrentVm() == null ? null : Long.valueOf(getCurrentVm().isNew() ? 1 : 0);
    }
    if ("is_deleted".equals(field)) {
      return getCurrentVm() == null ? null : Long.valueOf(getCurrentVm().isDeleted() ? 1 : 0);
    }
    if ("creation_date".equals(field)
        || "creation_time".equals(field)) {
      // Both fields return the same getCreated value; they differ only in the DATE or TIME type
      // that getType reports.
      return getCurrentVm() == null ? null : getCurrentVm().getCreated();
    }
    throw new IllegalArgumentException("Cannot get field " + field + " as long");
  }

  @Override
  public String getAsString(final String field) {
    if ("user_ext".equals(field)) {
      return getCurrentVm() == null ? null : getCurrentVm().getExtension();
    }
    if ("campaign".equals(field)) {
      return getCurrentVm() == null ? null : getCurrentVm().getCampaign();
    }
    if ("number".equals(field)) {
      return getCurrentVm() == null ? null : getCurrentVm().getNumber();
    }
    if ("file".equals(field)) {
      // TODO get actual file name
      return getCurrentVm() == null ? null : "Voicemail [" + getCurrentVm().getId() + "]";
    }
    throw new IllegalArgumentException("Cannot get field " + field + " as string");
  }

  /**
   * Requires a page loaded by canMove. It returns null only when the address has no voicemails.
   * For example, with currentPageFirstIndex 10 and four cached records, positions 10 to 13 map to
   * list indexes 0 to 3, and position 14 throws.
   */
  VmInfo getCurrentVm() {
    if (currentPage == null) {
      throw new RuntimeException("Attempt to current Voicemail before calling canMove()");
    } else if (currentPage.isEmpty()) {
      logger.info("There are not VM records");
      return null;
    } else if (getPosition() >= currentPageFirstIndex + currentPage.size()) {
      throw new RuntimeException("Page is not loaded! Cannot get");
    }
    return currentPage.get(getPosition() - currentPageFirstIndex);
  }

  private int obtainSize() {
    try {
      // Uses the first element of the provider's count pair for this address.
      return provider.getVoicemailCount(address, null).first;
    } catch (final DatabaseException e) {
      logger.error("Cannot get count of voicemails", e);
      return -1;
    }
  }

  boolean getNextPage() throws DatabaseException {
    // Once the result is known to be empty, no further queries are made.
    if (currentPage != null && currentPage.isEmpty()) {
      return false; // There is no records at all
    }
    if (selector == null) {
      selector = Selector.newInstance(pageSize, VoicemailField.CREATED, false);
    } else {
      Validate.notNull(currentPage, "currentPage");
      // Continues after the last cached record, passing its creation value and id as the starting
      // point of the next page.
      selector = selector.nextPage(currentPage.get(currentPage.size() - 1).getCreated(),
          currentPage.get(currentPage.size() - 1).getId().longValue());
    }
    final List<VoicemailValue> read = provider.getVoicemails(address, null, selector);
    final List<VmInfo> newPage = new ArrayList<VmInfo>();
    if (currentPage != null && !currentPage.isEmpty()) {
      // keep the last item of the previous page at the head of the new one
      newPage.add(currentPage.get(currentPage.size() - 1));

    }
    for (final VoicemailValue vv : read) {
      newPage.add(VmInfo.fromVoicemailValue(vv, provider));
    }
    currentPage = newPage;
    // The carried-over record sits at the current position, so the newly read records follow it.
    // For example, a page covering positions 0 to 4, with canMove(5) called at position 4, starts
    // the new page at index 4, and the new records take positions 5 onward.
    currentPageFirstIndex = getPosition() <= 0 ? 0 : getPosition();
    // Reports whether any new record was read. canMove ignores this and checks the page size
    // instead.
    return !read.isEmpty();
  }

  @Override
  public void reset() {
    selector = null;
    currentPage = null;
    currentPageFirstIndex = 0;
    // Sets the inherited index back to -1, so the next move is judged from before the first
    // record.
    index = -1;
  }

  static Address createAddress(final Long userId) {
    if (userId != null) {
      // A given user id targets that agent. A null id produces an address that matches any agent.
      return new Address(new Address.Agent(userId.longValue(), false));
    }
    return new Address(Address.Agent.anyAgent(false));
  }

  public static Address createAddress(final List<CriteriaCondition> conditions) {
    // The first user_ext condition wins, and its additional data must be a UserValue because it is
    // cast to one.
    for (final CriteriaCondition condition : conditions) {
      if (condition.getFieldName().equals("user_ext")) {
        return createAddress(((UserValue) condition.getAdditionalData()).getId());
      }
    }
    return createAddress((Long) null);
  }

}
