package com.syratec.cc.spi;

import com.syratec.cc.interfaces.CCExtendedAgentSession;
import com.syratec.cc.interfaces.freedom.FdmUserValue;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.UserValue;
import java.util.TimeZone;
import org.apache.commons.lang.StringUtils;

public class CCExtendedAgentSessionImpl extends CCAgentSessionImpl implements
    CCExtendedAgentSession {

  // Throws any throwable, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Decides whether a value may be written into a CRM field marked read-only; returning false
   * keeps the field untouched.
   */
  private interface CRMFieldChecker {
    boolean canFillReadOnly(CRMFieldInfoLight fieldInfo, String value);
  }

  private static class DefaultCRMFieldChecker implements CRMFieldChecker {
    @Override
    public boolean canFillReadOnly(CRMFieldInfoLight fieldInfo, String value) {
      return false;
    }
  }

  /**
   * Updates never fill read-only fields, whatever the value.
   */
  private static class UpdateCRMFieldChecker implements CRMFieldChecker {
    @Override
    public boolean canFillReadOnly(CRMFieldInfoLight fieldInfo, String value) {
      return false;
    }
  }

  private final class FdmUserTransformer implements
      CCAgentSessionImpl.UserTransformer<FdmUserValue> {
    @Override
    public FdmUserValue transform(UserValue user, TimeZone domainTimeZone) {
      FdmUserValue fdmUser = new FdmUserValue(user);
      // The domain time zone is passed in to resolve the user's time zone.
      fdmUser.setTimeZoneID(getUserTimeZone(user, domainTimeZone));
      return fdmUser;
    }
  }

  private class AddCRMFieldChecker implements CRMFieldChecker {
    private String remoteNumber;

    public AddCRMFieldChecker(String remoteNumber) {
      this.remoteNumber = remoteNumber;
    }

    // A read-only "number1" field may only be filled with the remote party's number.
    @Override
    public boolean canFillReadOnly(CRMFieldInfoLight fieldInfo, String value) {
      // Both numbers are normalized before comparing, so differently formatted forms of the same
      // number still match; StringUtils.equals does not throw on null.
      return "number1".equals(fieldInfo.getName()) &&
          StringUtils.equals(normalizeNumber(remoteNumber), normalizeNumber(value));
    }
  }
}
