package com.syratec.cc.spi;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.ANIvalidationResult;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.InvalidANIException;
import com.syratec.cc.interfaces.IsNotLockOwnerException;
import com.syratec.cc.interfaces.LockedObject;
import com.syratec.cc.interfaces.MaxStorageSizeException;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.cc.interfaces.ObjectDoesNotExistException;
import com.syratec.cc.interfaces.PDEmailUploadedFileValue;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMFieldValueIncorrectException;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMMaxCustomFieldsException;
import com.syratec.inf.interfaces.CRMRecordAlreadyExistsException;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordObsoleteException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMSessionsRemoveException;
import com.syratec.inf.interfaces.CampaignsAreRunningException;
import com.syratec.inf.interfaces.CanNotDisableFieldValueException;
import com.syratec.inf.interfaces.CrmLookupDncOption;
import com.syratec.inf.interfaces.FieldAlreadyExistException;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.MappingAlreadyExistException;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Pair;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;
import java.util.function.Supplier;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.NoPermissionException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CCAdminSessionImpl
        extends CCUserSessionImpl
        implements CCAdminSession {
    // AspectJ join point static parts for the methods woven with UIClientLogger
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;

    @Override
    public boolean isPartitionAdmin() {
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
        try {
            return Conversions.booleanValue(isPartitionAdmin_aroundBody1$advice(this, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String getUptime() {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
        try {
            return (String) getUptime_aroundBody3$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String getLogLevel() {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
        try {
            return (String) getLogLevel_aroundBody5$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setLogLevel(String newLevel) {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, newLevel);
        try {
            setLogLevel_aroundBody7$advice(this, newLevel, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Pair<String, String> getAnis() {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this);
        try {
            return (Pair) getAnis_aroundBody9$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setAnis(Pair<String, String> anis) throws InvalidANIException, NoPermissionException {
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, anis);
        try {
            setAnis_aroundBody11$advice(this, anis, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    protected <E extends Exception> void checkPermission(int flag, boolean[] permArray, Supplier<E> exceptionSupplier) throws E {
        // flag 64 grants every permission
        final boolean nofullPermission = FlagsUtil.isNotSet(permArray, 64);
        final boolean noflagPermission = FlagsUtil.isNotSet(permArray, flag);
        if (nofullPermission && noflagPermission) {
            if (log.isInfoEnabled()) {
                log.infov("checkPermission failed: nofullPermission && noflagPermission(flag={0}).", Integer.valueOf(flag));
            }
            throw exceptionSupplier.get();
        }
    }

    public String getAni() {
        JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this);
        try {
            return (String) getAni_aroundBody13$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    public String getDidAni() {
        JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this);
        try {
            return (String) getDidAni_aroundBody15$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public ANIvalidationResult validateANI(String ani) {
        JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, ani);
        try {
            return (ANIvalidationResult) validateANI_aroundBody17$advice(this, ani, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean checkDncForNumber(String number) throws Exception {
        JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this, number);
        try {
            return Conversions.booleanValue(checkDncForNumber_aroundBody19$advice(this, number, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean[] checkDncForNumbers(String[] numbers) {
        // the array is passed as a single argument, not as the argument list
        JoinPoint point = Factory.makeJP(ajc$tjp_10, (Object) this, (Object) this, (Object) numbers);
        try {
            return (boolean[]) checkDncForNumbers_aroundBody21$advice(this, numbers, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public int importDnc(Collection<String> numbers) throws Exception {
        JoinPoint point = Factory.makeJP(ajc$tjp_11, this, this, numbers);
        try {
            return Conversions.intValue(importDnc_aroundBody23$advice(this, numbers, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public int removeNumberFromDnc(String number) throws Exception {
        JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this, number);
        try {
            return Conversions.intValue(removeNumberFromDnc_aroundBody25$advice(this, number, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public int removeNumbersFromDnc(String[] numbers) throws Exception {
        JoinPoint point = Factory.makeJP(ajc$tjp_13, (Object) this, (Object) this, (Object) numbers);
        try {
            return Conversions.intValue(removeNumbersFromDnc_aroundBody27$advice(this, numbers, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public boolean isUserLoggedIn(long userId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_14, (Object) this, (Object) this, (Object) Conversions.longObject(userId));
        try {
            return Conversions.booleanValue(isUserLoggedIn_aroundBody29$advice(this, userId, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<RoleValue> getRoles() throws FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this);
        try {
            return (Collection) getRoles_aroundBody31$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public int getMaxCCFFields() {
        JoinPoint point = Factory.makeJP(ajc$tjp_16, this, this);
        try {
            return Conversions.intValue(getMaxCCFFields_aroundBody33$advice(this, point, UIClientLogger.aspectOf(),
                    null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updateObjectLock(ObjectType objectType, String objectName, boolean lock) throws ObjectAlreadyLockedException, IsNotLockOwnerException {
        Object[] args = new Object[3];
        args[0] = objectType;
        args[1] = objectName;
        args[2] = Conversions.booleanObject(lock);
        JoinPoint point = Factory.makeJP(ajc$tjp_17, this, this, args);
        try {
            updateObjectLock_aroundBody35$advice(this, objectType, objectName, lock, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<LockedObject, RoledId> getExistingObjectLocks() {
        JoinPoint point = Factory.makeJP(ajc$tjp_18, this, this);
        try {
            return (Map) getExistingObjectLocks_aroundBody37$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long addCRMField(CRMFieldInfoLight fieldInfo) throws FieldAlreadyExistException, CRMMaxCustomFieldsException, MappingAlreadyExistException, InfException {
        JoinPoint point = Factory.makeJP(ajc$tjp_19, this, this, fieldInfo);
        try {
            return Conversions.longValue(addCRMField_aroundBody39$advice(this, fieldInfo, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeCRMField(CRMFieldInfoLight fieldInfo) throws RemoveException, FieldDoesNotExistException, InfException, CampaignsAreRunningException, RemovingObjectIsInUseException {
        JoinPoint point = Factory.makeJP(ajc$tjp_20, this, this, fieldInfo);
        try {
            removeCRMField_aroundBody41$advice(this, fieldInfo, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updateCRMField(CRMFieldInfoLight fieldInfo) throws FieldDoesNotExistException, FieldAlreadyExistException, MappingAlreadyExistException, CanNotDisableFieldValueException, InfException {
        JoinPoint point = Factory.makeJP(ajc$tjp_21, this, this, fieldInfo);
        try {
            updateCRMField_aroundBody43$advice(this, fieldInfo, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String[] getNumberNames() {
        JoinPoint point = Factory.makeJP(ajc$tjp_22, this, this);
        try {
            return (String[]) getNumberNames_aroundBody45$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMRecordValue lookupCRM(Long crmRecordId) throws InfException, CRMRecordDoesNotExistException {
        JoinPoint point = Factory.makeJP(ajc$tjp_23, this, this, crmRecordId);
        try {
            return (CRMRecordValue) lookupCRM_aroundBody47$advice(this, crmRecordId, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    @Deprecated
    public CRMLookupResult lookupCRMByCriteria(Map<Object, Map<String, String>> criteriaMap, CrmLookupDncOption dncOption, CRMCursor crmCursor, int limit) throws InfException, FieldDoesNotExistException {
        Object[] args = new Object[4];
        args[0] = criteriaMap;
        args[1] = dncOption;
        args[2] = crmCursor;
        args[3] = Conversions.intObject(limit);
        JoinPoint point = Factory.makeJP(ajc$tjp_24, this, this, args);
        try {
            return (CRMLookupResult) lookupCRMByCriteria_aroundBody49$advice(this, criteriaMap, dncOption, crmCursor,
                    limit, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMRecordValue addCRMRecord(CRMRecordValue crmRecord) throws CRMFieldValueIncorrectException, CRMRecordAlreadyExistsException, InfException {
        JoinPoint point = Factory.makeJP(ajc$tjp_25, this, this, crmRecord);
        try {
            return (CRMRecordValue) addCRMRecord_aroundBody51$advice(this, crmRecord, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMRecordValue updateCRMRecord(CRMRecordValue crmRecord) throws CRMFieldValueIncorrectException, CRMRecordObsoleteException, CRMRecordDoesNotExistException, CRMRecordAlreadyExistsException, InfException {
        JoinPoint point = Factory.makeJP(ajc$tjp_26, this, this, crmRecord);
        try {
            return (CRMRecordValue) updateCRMRecord_aroundBody53$advice(this, crmRecord, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeCRMrecords(Long[] crmRecordIds) throws InfException, CRMSessionsRemoveException {
        JoinPoint point = Factory.makeJP(ajc$tjp_27, (Object) this, (Object) this, (Object) crmRecordIds);
        try {
            removeCRMrecords_aroundBody55$advice(this, crmRecordIds, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<PDEmailUploadedFileValue> getEmailUploadedFiles() {
        JoinPoint point = Factory.makeJP(ajc$tjp_28, this, this);
        try {
            return (Collection) getEmailUploadedFiles_aroundBody57$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UploadFile updateEmailUploadedFile(Long uploadedFileId, int newDataSize) throws MaxStorageSizeException, ObjectDoesNotExistException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_29, this, this, uploadedFileId, Conversions.intObject(newDataSize));
        try {
            return (UploadFile) updateEmailUploadedFile_aroundBody59$advice(this, uploadedFileId, newDataSize, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }
}
