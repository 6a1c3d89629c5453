/*
 * Base class for filters that accept owners by a set of selected item ids; it holds that set and
 * the object cache for its subclasses. It builds an HTML-style tooltip from the subclass's name,
 * then up to three item names sorted with StringComparator, each passed through Translator.crop
 * with a limit of 40. If more names exist, a message with the remaining count follows. Subclasses
 * supply the name and the mapping from an id to a named item.
 */
package com.syratec.cc.ui.supervisor.stats.filters;

import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.SupervisorObjectsCache;
import com.syratec.cc.utils.StringComparator;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.NamedIdObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

public abstract class AcceptSelectedItemsFilter {
  protected final Set<Long> groups;
  protected final SupervisorObjectsCache cache;

  private static final int MAX_DETAILED_STRINGS = 3;
  private static final int MAX_GROUP_LENGTH = 40;

  public AcceptSelectedItemsFilter(Set<Long> groups, SupervisorObjectsCache cache) {
    this.groups = groups;
    this.cache = cache;
  }

  public abstract String getName();

  protected abstract NamedIdObject<Long> getItemById(Long id);

  public String getToolTip() {
    // getItemById runs twice for each found id. Ids with no item map to null, and the next step
    // drops them, so they neither appear nor count toward the remainder.
    Collection<String> names = CollectionUtils.collect(groups, new Transformer<Long, String>() {
      @Override
      public String transform(Long id) {
        return getItemById(id) != null ? getItemById(id).getName() : null;
      }
    });
    CollectionUtils.filter(names, new Predicate<Object>() {
      @Override
      public boolean evaluate(Object item) {
        return item != null;
      }
    });
    List<String> sortedNames = new ArrayList<String>(names);
    Collections.sort(sortedNames, StringComparator.comparator());
    StringBuilder builder = new StringBuilder(getName());
    builder.append(":");
    int count = 0;
    for (String name : sortedNames) {
      // Breaks and indents use HTML tags and entities, so the text is meant for a component that
      // renders HTML.
      builder.append("<br>&nbsp;&nbsp;&nbsp;- ").append(Translator.crop(name, MAX_GROUP_LENGTH));
      if (++count >= MAX_DETAILED_STRINGS) {
        break;
      }
    }
    // Example: with five names, three are listed and the remainder message receives 5 - 3 = 2.
    if (sortedNames.size() > MAX_DETAILED_STRINGS) {
      builder.append(MessageFormat.format(Strings.FILTER_STATUS_TOOLTIP_ANDMORE, sortedNames.size()
          - MAX_DETAILED_STRINGS));
    }
    return builder.toString();
  }

}
