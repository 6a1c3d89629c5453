/*
 * Defines every built-in function of IVR expressions in two layers: FunctionName holds the names a
 * script writes, and UniqueFunctionName ties each name to one or more typed variants, each with a
 * result type and an ordered list of argument types. getUniqueName resolves a call's Signature to
 * the single variant it stands for by scanning the variants. The two createCurrencyValue overloads
 * turn a CurrencyType into the matching currency value class, one from a BigDecimal and one by
 * parsing text.
 */
package com.syratec.ivr.variables;

import static com.syratec.ivr.variables.Type.CURRENCY;
import static com.syratec.ivr.variables.Type.CURRENCY_EURO;
import static com.syratec.ivr.variables.Type.CURRENCY_POUND;
import static com.syratec.ivr.variables.Type.DATE;
import static com.syratec.ivr.variables.Type.INTEGER;
import static com.syratec.ivr.variables.Type.KVLIST;
import static com.syratec.ivr.variables.Type.NUMERIC;
import static com.syratec.ivr.variables.Type.STRING;
import static com.syratec.ivr.variables.Type.TIME;

import com.syratec.cc.interfaces.CurrencyType;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The built-in functions of IVR expressions: their names, the typed variants of each name and
 * the helpers the implementations share.
 */
public final class FunctionUtils {

    /**
     * Only static members and nested enums live here, so no instance is ever made.
     */
    private FunctionUtils() {
    }

    /**
     * Names of the built-in functions as a script refers to them. One name may stand for several
     * typed variants (see {@link UniqueFunctionName}).
     */
    public enum FunctionName {
        /**
         * SUM, DIFF, PROD and QUOT apply to numbers and currencies; ADD is the one that moves a
         * DATE or TIME by an INTEGER amount.
         */
        SUM, DIFF, PROD, QUOT, CONCAT, ADD,
        TO_INT, TO_NUM, TO_CUR, TO_STR, TO_DATE, TO_TIME, TO_E164_PHONE,
        STRLEN, LEFT, RIGHT, SUBSTRING, LOCATE, PAD, RANDOM,
        TO_BASE64, FROM_BASE64, HASH_BYTES, WAV_TO_BASE64,
        KVLIST_GET, KVLIST_PUT, KVLIST_TO_KVLIST, KVLIST_TO_STRING, KVLIST_REMOVE, KVLIST_SIZE,
        KVLIST_GET_KEY
    }

    /**
     * One typed variant of a built-in function: its name, result type and argument types. The
     * constant's own name spells the same, e.g. IntSumIntInt is SUM(INTEGER, INTEGER) giving
     * INTEGER.
     */
    public enum UniqueFunctionName {
        /**
         * Arguments are, in order, the script-level name, the result type, then the argument
         * types. A lookup compares all three, so overloads of one name must differ in result type
         * or argument list.
         */
        IntSumIntInt(FunctionName.SUM, INTEGER, INTEGER, INTEGER),
        IntDiffIntInt(FunctionName.DIFF, INTEGER, INTEGER, INTEGER),
        IntProdIntInt(FunctionName.PROD, INTEGER, INTEGER, INTEGER),
        IntQuotIntInt(FunctionName.QUOT, INTEGER, INTEGER, INTEGER),
        IntDiffDateDate(FunctionName.DIFF, INTEGER, DATE, DATE),
        IntDiffTimeTime(FunctionName.DIFF, INTEGER, TIME, TIME),
        NumSumNumNum(FunctionName.SUM, NUMERIC, NUMERIC, NUMERIC),
        NumDiffNumNum(FunctionName.DIFF, NUMERIC, NUMERIC, NUMERIC),
        NumProdNumNum(FunctionName.PROD, NUMERIC, NUMERIC, NUMERIC),
        NumQuotNumNum(FunctionName.QUOT, NUMERIC, NUMERIC, NUMERIC),
        CurrSumCurrCurr_Dollar(FunctionName.SUM, CURRENCY, CURRENCY, CURRENCY),
        CurrDiffCurrCurr_Dollar(FunctionName.DIFF, CURRENCY, CURRENCY, CURRENCY),
        /**
         * Currency is multiplied and divided only by an INTEGER, and the result keeps the
         * currency; no variant multiplies two currencies.
         */
        CurrProdCurrInt_Dollar(FunctionName.PROD, CURRENCY, CURRENCY, INTEGER),
        CurrQuotCurrInt_Dollar(FunctionName.QUOT, CURRENCY, CURRENCY, INTEGER),
        CurrSumCurrCurr_Euro(FunctionName.SUM, CURRENCY_EURO, CURRENCY_EURO, CURRENCY_EURO),
        CurrDiffCurrCurr_Euro(FunctionName.DIFF, CURRENCY_EURO, CURRENCY_EURO, CURRENCY_EURO),
        CurrProdCurrInt_Euro(FunctionName.PROD, CURRENCY_EURO, CURRENCY_EURO, INTEGER),
        CurrQuotCurrInt_Euro(FunctionName.QUOT, CURRENCY_EURO, CURRENCY_EURO, INTEGER),
        CurrSumCurrCurr_Pound(FunctionName.SUM, CURRENCY_POUND, CURRENCY_POUND, CURRENCY_POUND),
        CurrDiffCurrCurr_Pound(FunctionName.DIFF, CURRENCY_POUND, CURRENCY_POUND, CURRENCY_POUND),
        CurrProdCurrInt_Pound(FunctionName.PROD, CURRENCY_POUND, CURRENCY_POUND, INTEGER),
        CurrQuotCurrInt_Pound(FunctionName.QUOT, CURRENCY_POUND, CURRENCY_POUND, INTEGER),
        StrConcatStrStr(FunctionName.CONCAT, STRING, STRING, STRING),
        DateAddDateInt(FunctionName.ADD, DATE, DATE, INTEGER),
        TimeAddTimeInt(FunctionName.ADD, TIME, TIME, INTEGER),
        /**
         * TO_INT has several variants with the same result type, told apart only by their argument
         * lists, which may differ in length: TO_INT(STRING) and TO_INT(DATE, STRING) are separate
         * entries.
         */
        ToIntNum(FunctionName.TO_INT, INTEGER, NUMERIC),
        ToIntCur(FunctionName.TO_INT, INTEGER, CURRENCY),
        ToIntCur_Euro(FunctionName.TO_INT, INTEGER, CURRENCY_EURO),
        ToIntCur_Pound(FunctionName.TO_INT, INTEGER, CURRENCY_POUND),
        ToIntStr(FunctionName.TO_INT, INTEGER, STRING),
        ToIntDateStr(FunctionName.TO_INT, INTEGER, DATE, STRING),
        ToIntTimeStr(FunctionName.TO_INT, INTEGER, TIME, STRING),
        ToNumInt(FunctionName.TO_NUM, NUMERIC, INTEGER),
        ToNumCur(FunctionName.TO_NUM, NUMERIC, CURRENCY),
        ToNumCur_Euro(FunctionName.TO_NUM, NUMERIC, CURRENCY_EURO),
        ToNumCur_Pound(FunctionName.TO_NUM, NUMERIC, CURRENCY_POUND),
        ToNumStr(FunctionName.TO_NUM, NUMERIC, STRING),
        ToCurInt_Dollar(FunctionName.TO_CUR, CURRENCY, INTEGER),
        ToCurNum_Dollar(FunctionName.TO_CUR, CURRENCY, NUMERIC),
        ToCurStr_Dollar(FunctionName.TO_CUR, CURRENCY, STRING),
        ToCurInt_Euro(FunctionName.TO_CUR, CURRENCY_EURO, INTEGER),
        ToCurNum_Euro(FunctionName.TO_CUR, CURRENCY_EURO, NUMERIC),
        ToCurStr_Euro(FunctionName.TO_CUR, CURRENCY_EURO, STRING),
        ToCurInt_Pound(FunctionName.TO_CUR, CURRENCY_POUND, INTEGER),
        ToCurNum_Pound(FunctionName.TO_CUR, CURRENCY_POUND, NUMERIC),
        ToCurStr_Pound(FunctionName.TO_CUR, CURRENCY_POUND, STRING),
        ToStrInt(FunctionName.TO_STR, STRING, INTEGER),
        ToStrNum(FunctionName.TO_STR, STRING, NUMERIC),
        ToStrCur(FunctionName.TO_STR, STRING, CURRENCY),
        ToStrCur_Euro(FunctionName.TO_STR, STRING, CURRENCY_EURO),
        ToStrCur_Pound(FunctionName.TO_STR, STRING, CURRENCY_POUND),
        ToStrDate(FunctionName.TO_STR, STRING, DATE),
        ToStrDateStr(FunctionName.TO_STR, STRING, DATE, STRING),
        ToStrTime(FunctionName.TO_STR, STRING, TIME),
        ToStrTimeStr(FunctionName.TO_STR, STRING, TIME, STRING),
        ToDateStr(FunctionName.TO_DATE, DATE, STRING),
        ToTimeStr(FunctionName.TO_TIME, TIME, STRING),
        ToE146Phone(FunctionName.TO_E164_PHONE, STRING, STRING, STRING),
        StrLen(FunctionName.STRLEN, INTEGER, STRING),
        Left(FunctionName.LEFT, STRING, STRING, INTEGER),
        Right(FunctionName.RIGHT, STRING, STRING, INTEGER),
        SubString(FunctionName.SUBSTRING, STRING, STRING, INTEGER, INTEGER),
        Locate(FunctionName.LOCATE, INTEGER, STRING, STRING),
        Pad(FunctionName.PAD, STRING, STRING, INTEGER, STRING),
        /**
         * No argument types are given, so the list is empty and only a call with zero operands
         * matches this variant.
         */
        RandomFunc(FunctionName.RANDOM, NUMERIC),
        ToBase64(FunctionName.TO_BASE64, STRING, STRING),
        FromBase64(FunctionName.FROM_BASE64, STRING, STRING),
        HashBytes(FunctionName.HASH_BYTES, STRING, STRING, STRING),
        KVListGet(FunctionName.KVLIST_GET, STRING, KVLIST, STRING),
        // put and remove change the list of their first argument in place
        KVListPut(FunctionName.KVLIST_PUT, STRING, KVLIST, STRING, STRING),
        /**
         * Builds a KVLIST from a single STRING; KVListToString goes the other way.
         */
        KVListToKVList(FunctionName.KVLIST_TO_KVLIST, KVLIST, STRING),
        KVListToString(FunctionName.KVLIST_TO_STRING, STRING, KVLIST),
        KVListRemove(FunctionName.KVLIST_REMOVE, STRING, KVLIST, STRING),
        KVListSize(FunctionName.KVLIST_SIZE, INTEGER, KVLIST),
        KVListGetKey(FunctionName.KVLIST_GET_KEY, STRING, KVLIST, INTEGER),
        WAVToBase64(FunctionName.WAV_TO_BASE64, STRING, STRING);

        private final FunctionName functionName;
        private final Type returnType;
        private final List<Type> arguments;

        /**
         * The varargs array is wrapped in an unmodifiable list, so callers of getArguments cannot
         * change a constant's argument types.
         */
        private UniqueFunctionName(FunctionName functionName, Type returnType, Type... arguments) {
            this.functionName = functionName;
            this.returnType = returnType;
            this.arguments = Collections.unmodifiableList(Arrays.asList(arguments));
        }

        public FunctionName getFunctionName() {
            return functionName;
        }

        public Type getReturnType() {
            return returnType;
        }

        public List<Type> getArguments() {
            return arguments;
        }

        /**
         * @return true when the argument at the index is handed to the function as the variable's
         *         own value, so the function's changes stay in the variable
         */
        boolean isReference(int argIndex) {
            // Only the first argument of KVListPut and KVListRemove is passed by reference. For
            // example, the key argument at index 1 of KVListPut gives false, and every argument of
            // every other variant gives false.
            return argIndex == 0 && (this == KVListPut || this == KVListRemove);
        }

        /**
         * Name and result type are enum constants compared with ==. The argument lists are
         * compared with List.equals, which needs the same length and the same types in the same
         * order. So a SUM(INTEGER, NUMERIC) signature with a NUMERIC result matches no constant.
         */
        boolean matches(Signature s) {
            return functionName == s.getName() && returnType == s.getReturnType()
                    && arguments.equals(s.getArguments());
        }
    }

    /**
     * Finds the typed variant that a signature (name, result type and argument types in order)
     * stands for.
     *
     * @throws UnknownFunctionException when no built-in function has that signature
     */
    public static UniqueFunctionName getUniqueName(Signature s) {
        // A linear scan in declaration order, where the first constant whose signature matches is
        // returned. values() builds a new array on each call, so the cost grows with the number of
        // variants for every lookup.
        for (UniqueFunctionName name : UniqueFunctionName.values()) {
            if (name.matches(s)) {
                return name;
            }
        }
        // The method declares no throws clause, so this exception type must be unchecked, and
        // callers are not forced to catch it.
        throw new UnknownFunctionException("Unknown Function with signature " + s);
    }

    /**
     * Creates the currency value class of the currency type.
     */
    public static Value createCurrencyValue(CurrencyType type, boolean secure, BigDecimal value) {
        // A switch on a null enum throws NullPointerException before any case runs. The default
        // branch is reached only by a CurrencyType constant other than DOLLAR, EURO and POUND.
        switch (type) {
            case DOLLAR:
                return new CurrencyValue(secure, value);
            case EURO:
                return new CurrencyEuroValue(secure, value);
            case POUND:
                return new CurrencyPoundValue(secure, value);
            default:
                throw new IllegalArgumentException("Unknown currency type " + type);
        }
    }

    /**
     * Parses the text into the currency value class of the currency type.
     *
     * @throws OperationException when the text is not an amount
     */
    public static Value createCurrencyValue(CurrencyType type, boolean secure, String value) throws OperationException {
        // Parsing failures come from the value constructors as OperationException. An unhandled
        // currency type raises the unchecked IllegalArgumentException instead, so callers that
        // catch only OperationException do not see it.
        switch (type) {
            case DOLLAR:
                return new CurrencyValue(secure, value);
            case EURO:
                return new CurrencyEuroValue(secure, value);
            case POUND:
                return new CurrencyPoundValue(secure, value);
            default:
                throw new IllegalArgumentException("Unknown currency type " + type);
        }
    }
}
