package com.syratec.cc.geo.validation;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;

import java.util.Collection;
import java.util.Map;

/**
 * The instances of this class describe cause/reason why row must be rejected or otherwise ignored.
 * In addition to its category it's thought to carry human readable description of the problem/error.
 */
public class Cause {
    private final String description;
    private final Category category;

    /**
     * Creates a cause with given category and description.
     *
     * @param category    a category of the cause.
     * @param description a detailed description of the cause.
     */
    protected Cause(Category category, String description) {
        Preconditions.checkNotNull(category);
        Preconditions.checkNotNull(description);

        this.category = category;
        this.description = description;
    }

    public static Cause create(Category category, String description) {
        return new Cause(category, description);
    }

    /**
     * Creates a cause with given category and description.
     * Description author can use formatted syntax to specify the cause description text.
     *
     * @param category     a category of the cause.
     * @param descriptionF a detailed description of the cause.
     * @param args         string format arguments to fill the description.
     */
    public static Cause createFmt(Category category, String descriptionF, Object... args) {
        return new Cause(category, String.format(descriptionF, args));
    }

    /**
     * Creates a compound cause from given collection of causes.
     * It groups them by category, sort categories according top priority first and joins them
     * to a single description string. Such cause can be useful if some scenario have several subflows
     * and validation results of each of them must be reported as a single cause in some single column.
     *
     * @param causes causes to combine.
     * @return combined cause instance.
     */
    public static Cause createCompound(Collection<Cause> causes) {
        // Null or empty input is rejected because the top category is taken from the first map
        // entry, which would not exist.
        Preconditions.checkArgument(causes != null && !causes.isEmpty());

        // Tree map keyed by byTopPriority keeps the most important category first, so iteration
        // order drives both the chosen category and the description order.
        final Map<Category, Collection<Cause>> groupByCategory = Maps.newTreeMap(Category.byTopPriority);
        // First, put results into map and collection
        groupByCategory.putAll(Multimaps.index(causes, new Function<Cause, Category>() {
            @Override
            public Category apply(Cause cause) {
                return cause.getCategory();
            }
        }).asMap());

        // Second, take category with top priority
        Category topCategory = groupByCategory.entrySet().iterator().next().getKey();

        // Third, join descriptions to create cause description
        String compoundDescription = Joiner.on(", ").join(getCategoryDescriptions(groupByCategory));

        // The compound cause prints only its description, without the category prefix, since the
        // description already names each category.
        return new Cause(topCategory, compoundDescription) {
            @Override
            public String toString() {
                return getDescription();
            }
        };
    }

    private static Iterable<String> getCategoryDescriptions(Map<Category, Collection<Cause>> groupByCategory) {
        return FluentIterable
                .from(groupByCategory.entrySet())
                .transform(new Function<Map.Entry<Category, Collection<Cause>>, String>() {
                    @Override
                    public String apply(Map.Entry<Category, Collection<Cause>> entry) {
                        Category category = entry.getKey();
                        Collection<Cause> causes = entry.getValue();

                        // Produces text like "ERROR={ a, b }"; groups are then joined with ", " in
                        // priority order.
                        return category + "={ " + Joiner.on(", ").join(getCauseDescriptions(causes)) + " }";
                    }

                    private FluentIterable<String> getCauseDescriptions(Collection<Cause> causes) {
                        return FluentIterable.from(causes).transform(new Function<Cause, String>() {
                            @Override
                            public String apply(Cause cause) {
                                return cause.getDescription();
                            }
                        });
                    }
                });
    }

    public String getDescription() {
        return description;
    }

    public Category getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return "[category=" + category + "]: " + description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Cause cause = (Cause) o;

        // Equality uses description and category only and requires the exact same class, so
        // subclasses never equal a plain Cause; interning relies on this.
        return description.equals(cause.description) && category == cause.category;
    }

    @Override
    public int hashCode() {
        int result = description.hashCode();
        result = 31 * result + category.hashCode();
        return result;
    }

    /* Visitor pattern */

    /**
     * Dispatches this cause to the matching visit method of the given visitor.
     * @param visitor a visitor to dispatch to.
     */
    public void accept(CauseVisitor visitor) {
        // Subclasses override this so overload resolution selects their specific visit method; a
        // new subclass without an override is dispatched as a plain Cause.
        visitor.visit(this);
    }
}
