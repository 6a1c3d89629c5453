/*
 * Works out, from an import task's modes and warning flags, which quantities (ZERO, ONE, MANY,
 * FIRST_OF_MANY) map to update, add, delete or error, stored as one EnumSet per action.
 * getQuantities first merges the task's warning flags with configured overrides. It then
 * dispatches on the task type to a fill method for the std and/or crm Quantities. Each fill method
 * sets the action sets from its modes and finishes with fillErrorParam, which marks flagged
 * quantities that no action covers as errors. toString renders each set as its string of symbols.
 */
package com.syratec.scheduler.sum;

import java.util.EnumSet;
import java.util.Set;

public class SumImportQuantities {

    /**
     * Each constant carries a one-character symbol, which symbols() concatenates for display.
     */
    public enum Quantity {
        ZERO("0"),
        ONE("1"),
        MANY("*"),
        FIRST_OF_MANY("#");

        private final String symbol;

        Quantity(String symbol) {
            this.symbol = symbol;
        }

        public String getSymbol() {
            return this.symbol;
        }
    }


    /**
     * Holds four sets, one per action kind, all starting empty. The fields are final, but the fill
     * methods and copy change their contents in place.
     */
    public static class Quantities {
        public final EnumSet<Quantity>  upd = EnumSet.noneOf(Quantity.class);
        public final EnumSet<Quantity>  add = EnumSet.noneOf(Quantity.class);
        public final EnumSet<Quantity>  err = EnumSet.noneOf(Quantity.class);
        public final EnumSet<Quantity>  del = EnumSet.noneOf(Quantity.class);

        /**
         * Replaces target's contents with source's. Passing the same set as both empties it,
         * because clear runs before addAll.
         */
        public static void copy(EnumSet<Quantity> source, EnumSet<Quantity> target) {
            target.clear();
            target.addAll(source);
        }

        public void copy(Quantities source) {
            copy(source.upd, upd);
            copy(source.add, add);
            copy(source.err, err);
            copy(source.del, del);
        }

        /**
         * EnumSet iterates in declaration order, so {MANY, ONE} renders as "1*". An empty set
         * renders as an empty string.
         */
        public static String symbols(EnumSet<Quantity> what) {
            StringBuffer sb = new StringBuffer();
            for (Quantity elem : what)
                sb.append(elem.getSymbol());
            return sb.toString();
        }

        @Override
        public String toString() {
            return String.format("(upd: '%1$s'; add: '%2$s'; err: '%3$s'; del: '%4$s')", symbols(upd), symbols(add), symbols(err), symbols(del));
        }
    }


    public static class QuantitiesSet {
        public final Quantities std = new Quantities();
        public final Quantities crm = new Quantities();

        @Override
        public String toString() {
            return String.format("std: %1$s; crm: %2$s", std, crm);
        }
    }


    /**
     * Error quantities are the flagged ones that no add, update or delete covers. Example: upd
     * {ONE} with flags EXISTS and MULTI_MATCH gives flagged {ONE, MANY}. The complement of {ONE}
     * is {ZERO, MANY, FIRST_OF_MANY}, and intersecting it with the flagged set adds {MANY} to err.
     * FIRST_OF_MANY never reaches err, since no flag selects it.
     */
    private static void fillErrorParam( Quantities quantities, Set<SumAppClasses.WarningFlag> warnFlags ) {
        EnumSet<Quantity> selected = EnumSet.noneOf(Quantity.class);
        selected.addAll(quantities.add);
        selected.addAll(quantities.upd);
        selected.addAll(quantities.del);

        // MANY and FIRST_OF_MANY count as one case, so covering either one keeps MANY out of the
        // errors.
        if (selected.contains(Quantity.MANY))
            selected.add(Quantity.FIRST_OF_MANY);
        else if (selected.contains(Quantity.FIRST_OF_MANY))
            selected.add(Quantity.MANY);

        EnumSet<Quantity> flaggedErrors = EnumSet.noneOf(Quantity.class);
        if (warnFlags.contains(SumAppClasses.WarningFlag.EXISTS)) {
            flaggedErrors.add(Quantity.ONE);
            flaggedErrors.add(Quantity.MANY);
        }
        if (warnFlags.contains(SumAppClasses.WarningFlag.NOT_EXISTS))
            flaggedErrors.add(Quantity.ZERO);
        if (warnFlags.contains(SumAppClasses.WarningFlag.MULTI_MATCH))
            flaggedErrors.add(Quantity.MANY);

        EnumSet<Quantity> result = EnumSet.complementOf(selected);
        result.retainAll(flaggedErrors);
        // err is only added to, never cleared, so it keeps anything already in it.
        quantities.err.addAll(result);
    }

    private static void fillCrmQuantities( Quantities dest,
                                            SumAppClasses.CrmAddMode crmAddMode, SumAppClasses.CrmUpdMode crmUpdMode, SumAppClasses.CrmDelMode crmDelMode,
                                            Set<SumAppClasses.WarningFlag> warnFlags )
    {
        // Any mode not named in a switch leaves that action's set unchanged.
        EnumSet<Quantity> q = dest.add;
        switch( crmAddMode ) {
            case ALL:
                q.add(Quantity.ZERO);
                break;
            default:
                break;
        }
        q = dest.upd;
        switch( crmUpdMode ) {
            case ALL:
                q.add(Quantity.ONE);
                q.add(Quantity.MANY);
                break;
            case IF_SINGLE:
                q.add(Quantity.ONE);
                break;
            case FIRST_ONLY:
                q.add(Quantity.ONE);
                q.add(Quantity.FIRST_OF_MANY);
                break;
            default:
                break;
        }
        q = dest.del;
        switch( crmDelMode ) {
            case ALL:
                q.add(Quantity.ONE);
                q.add(Quantity.MANY);
                break;
            case IF_SINGLE:
                q.add(Quantity.ONE);
                break;
            case EXCEPT_FIRST:
                q.add(Quantity.FIRST_OF_MANY);
                break;
            default:
                break;
        }
        fillErrorParam(dest,warnFlags);
    }
    private static void fillListQuantities( Quantities dest,
                                            SumAppClasses.ListAddMode listAddMode, SumAppClasses.ListDelMode listDelMode,
                                            Set<SumAppClasses.WarningFlag> warnFlags )
    {
        // The property is read once per call. When it is false, no list add mode includes ZERO.
        final boolean allowZeroMatches = SumProperties.allowZeroCrmMatchesForListUpdate.get();
        EnumSet<Quantity> q = dest.add;
        switch( listAddMode ) {
            case ALL:
                if (allowZeroMatches)
                    q.add(Quantity.ZERO);
                q.add(Quantity.ONE);
                q.add(Quantity.MANY);
                break;
            case IF_SINGLE:
                if (allowZeroMatches)
                    q.add(Quantity.ZERO);
                q.add(Quantity.ONE);
                break;
            case FIRST_ONLY:
                if (allowZeroMatches)
                    q.add(Quantity.ZERO);
                q.add(Quantity.ONE);
                q.add(Quantity.FIRST_OF_MANY);
                break;
            default:
                break;
        }
        q = dest.del;
        switch( listDelMode ) {
            case ALL:
                q.add(Quantity.ONE);
                q.add(Quantity.MANY);
                break;
            case IF_SINGLE:
                q.add(Quantity.ONE);
                break;
            case EXCEPT_FIRST:
                q.add(Quantity.FIRST_OF_MANY);
                break;
            default:
                break;
        }
        fillErrorParam(dest,warnFlags);
    }
    private static void fillDispQuantities( Quantities dest,
                                            SumAppClasses.DispUpdMode dispUpdMode,
                                            Set<SumAppClasses.WarningFlag> warnFlags )
    {
        EnumSet<Quantity> q = dest.upd;
        switch( dispUpdMode ) {
            case ALL:
                q.add(Quantity.ONE);
                q.add(Quantity.MANY);
                break;
            case IF_SINGLE:
                q.add(Quantity.ONE);
                break;
            default:
                break;
        }
        fillErrorParam(dest,warnFlags);
    }
    /**
     * add always gets ONE, since there is no mode to choose from.
     */
    @Deprecated
    private static void fillDncQuantities( Quantities dest, Set<SumAppClasses.WarningFlag> warnFlags )
    {
        EnumSet<Quantity> q = dest.add;
        q.add(Quantity.ONE);
        fillErrorParam(dest,warnFlags);
    }

    /**
     * Types that fill only one of std and crm leave the other empty. Any type not handled here
     * throws a RuntimeException.
     */
    public static QuantitiesSet getQuantities( SumAppClasses.SumTask task )
    {
        QuantitiesSet result = new QuantitiesSet();
        // Overrides are applied before dispatch, so each fill method sees the merged flags.
        final Set<SumAppClasses.WarningFlag> warnFlags = overrideWarningFlags(task.getWarnFlags(), SumProperties.warningFlagsOverrides.get());
        switch( task.getType() ) {
            case CRM:
                fillCrmQuantities( result.crm,
                        task.getCrmAddMode(), task.getCrmUpdMode(), task.getCrmDelMode(),
                        warnFlags );
                break;
            case CALL_LIST:
                fillListQuantities( result.std,
                        task.getListAddMode(), task.getListDelMode(),
                        warnFlags);

                // The crm side of a call list gets at most MULTI_MATCH, and only when crm updates
                // run IF_SINGLE. With upd {ONE}, that turns MANY into an error. Deletes are forced
                // to SKIP, which falls to the default branch and adds no delete quantity.
                Set<SumAppClasses.WarningFlag> crmWarnFlags = EnumSet.noneOf(SumAppClasses.WarningFlag.class);
                if (warnFlags.contains(SumAppClasses.WarningFlag.MULTI_MATCH) && task.getCrmUpdMode() == SumAppClasses.CrmUpdMode.IF_SINGLE) {
                    crmWarnFlags.add(SumAppClasses.WarningFlag.MULTI_MATCH);
                }
                fillCrmQuantities( result.crm,
                                   task.getCrmAddMode(), task.getCrmUpdMode(), SumAppClasses.CrmDelMode.SKIP
                , crmWarnFlags );
                break;
            case DISPOSITIONS:
                fillDispQuantities( result.std,
                        task.getDispUpdMode(),
                        warnFlags);
                break;
            case DNC:
                fillDncQuantities( result.std, warnFlags);
                break;
            default:
                throw new RuntimeException(String.format("Unexpected %1$s enum value '%2$s'"
                        , SumAppClasses.SumImportType.class.getName(), task.getType()));
        }
        return result;
    }

    /**
     * An override equal to true adds the flag and one equal to false omits it. Any other value
     * lets the source set decide.
     */
    private static void overrideWarningFlag( Set<SumAppClasses.WarningFlag> dest, Set<SumAppClasses.WarningFlag> source,
                                             SumAppClasses.WarningFlag flag, Boolean override ) {
        if (SumUtils.safeEquals(override, true) || (!SumUtils.safeEquals(override, false) && source.contains(flag)))
            dest.add(flag);
    }

    /**
     * Only EXISTS, NOT_EXISTS and MULTI_MATCH are carried into the result. Any other flag in
     * original is dropped.
     */
    private static Set<SumAppClasses.WarningFlag> overrideWarningFlags( Set<SumAppClasses.WarningFlag> original,
                                                                        SumPropertiesClasses.WarningFlagsOverrides overrides ) {
        EnumSet<SumAppClasses.WarningFlag> result = EnumSet.noneOf(SumAppClasses.WarningFlag.class);
        overrideWarningFlag(result, original, SumAppClasses.WarningFlag.EXISTS, overrides.overrideExists);
        overrideWarningFlag(result, original, SumAppClasses.WarningFlag.NOT_EXISTS, overrides.overrideNotExists);
        overrideWarningFlag(result, original, SumAppClasses.WarningFlag.MULTI_MATCH, overrides.overrideMultiMatch);
        return result;
    }
}
