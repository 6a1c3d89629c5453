package com.syratec.cc.spi;

import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.CrmCriteriaLegacyConverter;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.inf.UserSessionContext;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.CrmLookupDncOption;
import com.syratec.inf.interfaces.UploadFile;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {

	private static final long addCRMField_aroundBody38(CCAdminSessionImpl self, CRMFieldInfoLight fieldInfo,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			self.checkAccessSession();
			UserSessionContext.Guard guard = self.setUpSessionContext();
			Throwable e = null;
			try {
				return self.ccs.getCRMManager().addCRMField(fieldInfo).getId();
			} catch (Throwable e1) {
				e = e1;
				throw e1;
			} finally {
				// close the session context, keeping the original failure as primary
				if (guard != null) {
					if (e != null) {
						try {
							guard.close();
						} catch (Throwable e1) {
							e.addSuppressed(e1);
						}
					} else {
						guard.close();
					}
				}
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object addCRMField_aroundBody39$advice(CCAdminSessionImpl self,
			CRMFieldInfoLight fieldInfo, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			o = Conversions.longObject(addCRMField_aroundBody38(self, fieldInfo, thisJoinPoint));
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void removeCRMField_aroundBody40(CCAdminSessionImpl self, CRMFieldInfoLight fieldInfo,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			self.checkAccessSession();
			UserSessionContext.Guard guard = self.setUpSessionContext();
			Throwable e = null;
			try {
				self.ccs.getCRMManager().removeCRMField(self.getRoledUserId(), fieldInfo);
			} catch (Throwable e1) {
				e = e1;
				throw e1;
			} finally {
				if (guard != null) {
					if (e != null) {
						try {
							guard.close();
						} catch (Throwable e1) {
							e.addSuppressed(e1);
						}
					} else {
						guard.close();
					}
				}
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object removeCRMField_aroundBody41$advice(CCAdminSessionImpl self,
			CRMFieldInfoLight fieldInfo, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			removeCRMField_aroundBody40(self, fieldInfo, thisJoinPoint);
			o = null;
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void updateCRMField_aroundBody42(CCAdminSessionImpl self, CRMFieldInfoLight fieldInfo,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			self.checkAccessSession();
			UserSessionContext.Guard guard = self.setUpSessionContext();
			Throwable e = null;
			try {
				self.ccs.getCRMManager().updateCRMField(fieldInfo);
			} catch (Throwable e1) {
				e = e1;
				throw e1;
			} finally {
				if (guard != null) {
					if (e != null) {
						try {
							guard.close();
						} catch (Throwable e1) {
							e.addSuppressed(e1);
						}
					} else {
						guard.close();
					}
				}
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object updateCRMField_aroundBody43$advice(CCAdminSessionImpl self,
			CRMFieldInfoLight fieldInfo, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			updateCRMField_aroundBody42(self, fieldInfo, thisJoinPoint);
			o = null;
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final String[] getNumberNames_aroundBody44(CCAdminSessionImpl self, JoinPoint point) {
		self.checkAccessSession();
		return self.ccs.getCRMManager().getNumberNames();
	}

	private static final Object getNumberNames_aroundBody45$advice(CCAdminSessionImpl self, JoinPoint thisJoinPoint,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			o = getNumberNames_aroundBody44(self, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final CRMRecordValue lookupCRM_aroundBody46(CCAdminSessionImpl self, Long crmRecordId,
			JoinPoint point) {
		try {
			self.checkAccessSession();
			return self.ccs.getCRMManager().readCrmRecord(crmRecordId);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object lookupCRM_aroundBody47$advice(CCAdminSessionImpl self, Long crmRecordId,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			o = lookupCRM_aroundBody46(self, crmRecordId, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final CRMLookupResult lookupCRMByCriteria_aroundBody48(CCAdminSessionImpl self, Map criteriaMap,
			CrmLookupDncOption dncOption, CRMCursor crmCursor, int limit, JoinPoint point) {
		try {
			self.checkAccessSession();
			// field names in the legacy criteria are resolved to field ids
			CrmCriteriaExt criteria = CrmCriteriaLegacyConverter.convert(criteriaMap,
					fieldName -> self._lambda$lookupCRMByCriteria$1(fieldName));
			criteria.setDncOption(dncOption);
			return self.ccs.getCRMManager().lookupRecordsOptimized(criteria, crmCursor, limit, true);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object lookupCRMByCriteria_aroundBody49$advice(CCAdminSessionImpl self, Map criteriaMap,
			CrmLookupDncOption dncOption, CRMCursor crmCursor, int limit, JoinPoint thisJoinPoint,
			UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			o = lookupCRMByCriteria_aroundBody48(self, criteriaMap, dncOption, crmCursor, limit, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final CRMRecordValue addCRMRecord_aroundBody50(CCAdminSessionImpl self, CRMRecordValue crmRecord,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			self.checkAccessSession();
			return self.ccs.getCRMManager().addCRMRecord(crmRecord,
					EnumSet.of(CRMTable.UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD,
							CRMTable.UpdateOptions.IGNORE_UNKNOWN_FIELDS,
							CRMTable.UpdateOptions.RETRIEVE_DNC_STATUS));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object addCRMRecord_aroundBody51$advice(CCAdminSessionImpl self, CRMRecordValue crmRecord,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			o = addCRMRecord_aroundBody50(self, crmRecord, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final CRMRecordValue updateCRMRecord_aroundBody52(CCAdminSessionImpl self,
			CRMRecordValue crmRecord, JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			self.checkAccessSession();
			return self.ccs.getCRMManager().updateCRMRecord(crmRecord,
					EnumSet.of(CRMTable.UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD,
							CRMTable.UpdateOptions.IGNORE_UNKNOWN_FIELDS,
							CRMTable.UpdateOptions.RETRIEVE_DNC_STATUS));
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object updateCRMRecord_aroundBody53$advice(CCAdminSessionImpl self,
			CRMRecordValue crmRecord, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			o = updateCRMRecord_aroundBody52(self, crmRecord, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void removeCRMrecords_aroundBody54(CCAdminSessionImpl self, Long[] crmRecordIds,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			self.checkAccessSession();

			self.ccs.getCRMManager().removeCustomers(crmRecordIds);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object removeCRMrecords_aroundBody55$advice(CCAdminSessionImpl self, Long[] crmRecordIds,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			removeCRMrecords_aroundBody54(self, crmRecordIds, thisJoinPoint);
			o = null;
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getEmailUploadedFiles_aroundBody56(CCAdminSessionImpl self, JoinPoint point) {
		self.checkAccessSession();
		return self.ccs.getConfigManager().getEmailUploadedFiles(self.sessionID);
	}

	private static final Object getEmailUploadedFiles_aroundBody57$advice(CCAdminSessionImpl self,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			o = getEmailUploadedFiles_aroundBody56(self, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final UploadFile updateEmailUploadedFile_aroundBody58(CCAdminSessionImpl self,
			Long uploadedFileId, int newDataSize, JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			self.checkAccessSession();
			return self.ccs.getConfigManager().updateEmailUploadedFile(uploadedFileId, newDataSize);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object updateEmailUploadedFile_aroundBody59$advice(CCAdminSessionImpl self,
			Long uploadedFileId, int newDataSize, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint thisJoinPoint1) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = aroundClosure;
			o = updateEmailUploadedFile_aroundBody58(self, uploadedFileId, newDataSize, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

}
