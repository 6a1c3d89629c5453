/*
 * Maps a call signature to the Function object that evaluates it. The signature is first reduced
 * to a UniqueFunctionName, and a switch on that name creates a new instance of the matching class.
 * Currency variants share one class per operation and differ only in the CurrencyType passed in.
 * Some conversions out of currency ignore the currency and map several names to one class. The
 * NumberFormatGetter reaches only the phone-number function.
 */
package com.syratec.ivr.variables;

import com.syratec.cc.interfaces.CurrencyType;
import com.syratec.ivr.common.NumberFormatGetter;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;

public class FunctionBuilder {

	/**
	 * Returns a fresh instance on every call, so callers never share function objects through this
	 * factory.
	 */
	public static Function getFunction(Signature s, NumberFormatGetter getter) {
		UniqueFunctionName name = FunctionUtils.getUniqueName(s);
		switch (name) {
		case IntSumIntInt:
			return new IntSumIntInt(name);

		case IntDiffIntInt:
			return new IntDiffIntInt(name);

		case IntProdIntInt:
			return new IntProdIntInt(name);

		case IntQuotIntInt:
			return new IntQuotIntInt(name);
		case IntDiffDateDate:
			return new IntDiffDateDate(name);
		case IntDiffTimeTime:
			return new IntDiffTimeTime(name);
		case NumSumNumNum:
			return new NumSumNumNum(name);
		case NumDiffNumNum:
			return new NumDiffNumNum(name);
		case NumProdNumNum:
			return new NumProdNumNum(name);
		case NumQuotNumNum:
			return new NumQuotNumNum(name);
		// Each currency arithmetic class is reused for DOLLAR, EURO and POUND. For example,
		// CurrSumCurrCurr_Euro yields a CurrSumCurrCurr whose results are all built as EURO.
		case CurrSumCurrCurr_Dollar:
			return new CurrSumCurrCurr(name, CurrencyType.DOLLAR);
		case CurrDiffCurrCurr_Dollar:
			return new CurrDiffCurrCurr(name, CurrencyType.DOLLAR);
		case CurrProdCurrInt_Dollar:
			return new CurrProdCurrInt(name, CurrencyType.DOLLAR);
		case CurrQuotCurrInt_Dollar:
			return new CurrQuotCurrInt(name, CurrencyType.DOLLAR);
		case CurrSumCurrCurr_Euro:
			return new CurrSumCurrCurr(name, CurrencyType.EURO);
		case CurrDiffCurrCurr_Euro:
			return new CurrDiffCurrCurr(name, CurrencyType.EURO);
		case CurrProdCurrInt_Euro:
			return new CurrProdCurrInt(name, CurrencyType.EURO);
		case CurrQuotCurrInt_Euro:
			return new CurrQuotCurrInt(name, CurrencyType.EURO);
		case CurrSumCurrCurr_Pound:
			return new CurrSumCurrCurr(name, CurrencyType.POUND);
		case CurrDiffCurrCurr_Pound:
			return new CurrDiffCurrCurr(name, CurrencyType.POUND);
		case CurrProdCurrInt_Pound:
			return new CurrProdCurrInt(name, CurrencyType.POUND);
		case CurrQuotCurrInt_Pound:
			return new CurrQuotCurrInt(name, CurrencyType.POUND);
		case StrConcatStrStr:
			return new StrConcatStrStr(name);
		case DateAddDateInt:
			return new DateAddDateInt(name);
		case TimeAddTimeInt:
			return new TimeAddTimeInt(name);
		case ToIntNum:
			return new ToIntNum(name);
		// All three names fall through to one ToIntCur, which receives only the name and no
		// CurrencyType. ToNumCur and ToStrCur use the same grouping.
		case ToIntCur_Euro:
		case ToIntCur_Pound:
		case ToIntCur:
			return new ToIntCur(name);
		case ToIntStr:
			return new ToIntStr(name);
		case ToIntDateStr:
			return new ToIntDateStr(name);
		case ToIntTimeStr:
			return new ToIntTimeStr(name);
		case ToNumInt:
			return new ToNumInt(name);
		case ToNumCur_Euro:
		case ToNumCur_Pound:
		case ToNumCur:
			return new ToNumCur(name);	
		case ToNumStr:
			return new ToNumStr(name);
		// Conversions into currency do take a CurrencyType, so the target currency is fixed by
		// whichever named variant matched.
		case ToCurInt_Dollar:
			return new ToCurInt(name, CurrencyType.DOLLAR);
		case ToCurNum_Dollar:
			return new ToCurNum(name, CurrencyType.DOLLAR);
		case ToCurStr_Dollar:
			return new ToCurStr(name, CurrencyType.DOLLAR);
		case ToCurInt_Euro:
			return new ToCurInt(name, CurrencyType.EURO);
		case ToCurNum_Euro:
			return new ToCurNum(name, CurrencyType.EURO);
		case ToCurStr_Euro:
			return new ToCurStr(name, CurrencyType.EURO);
		case ToCurInt_Pound:
			return new ToCurInt(name, CurrencyType.POUND);
		case ToCurNum_Pound:
			return new ToCurNum(name, CurrencyType.POUND);
		case ToCurStr_Pound:
			return new ToCurStr(name, CurrencyType.POUND);
		case ToStrInt:
			return new ToStrInt(name);
		case ToStrNum:
			return new ToStrNum(name);
		case ToStrCur:
		case ToStrCur_Euro:
		case ToStrCur_Pound:
			return new ToStrCur(name);
		case ToStrDate:
			return new ToStrDate(name);
		case ToStrDateStr:
			return new ToStrDateStr(name);
		case ToStrTime:
			return new ToStrTime(name);
		case ToStrTimeStr:
			return new ToStrTimeStr(name);
		case ToDateStr:
			return new ToDateStr(name);
		case ToTimeStr:
			return new ToTimeStr(name);
		// Passes the enum constant directly, which equals name because this case matched it,
		// together with the getter.
		case ToE146Phone:
			return new ToE146Phone(UniqueFunctionName.ToE146Phone, getter);
		case StrLen:
			return new StrLen(name);
		case Left:
			return new Left(name);
		case Right:
			return new Right(name);
		case SubString:
			return new SubString(name);
		case Locate:
			return new Locate(name);
		case Pad:
			return new Pad(name);
		case RandomFunc:
			return new RandomFunc(name);
		case ToBase64:
			return new ToBase64(name);
		case FromBase64:
			return new FromBase64(name);
		case HashBytes:
			return new HashBytes(name);
		case KVListGet:
			return new KVListGet(name);
		case KVListPut:
			return new KVListPut(name);
		case KVListToKVList:
			return new KVListToKVList(name);
		case KVListToString:
			return new KVListToString(name);
		case KVListRemove:
			return new KVListRemove(name);
		case KVListSize:
			return new KVListSize(name);
		case KVListGetKey:
			return new KVListGetKey(name);
		case WAVToBase64:
			return new WAVToBase64(name);
		// Any UniqueFunctionName without its own case lands here, so a constant added to that enum
		// also needs a branch above.
		default:
			throw new UnknownFunctionException("Unknown Function with name " + name.toString());
		}
	}

}
