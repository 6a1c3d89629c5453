package com.syratec.cc.spi;

import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVGroupFullValue;
import com.syratec.cc.interfaces.CAVGroupValue;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.inf.UserSessionContext;
import java.util.ArrayList;
import java.util.Collection;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {

	private static final Object getUserGreeting_aroundBody131$advice(CCAdminSessionImpl ajc$this, String userName, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			obj = getUserGreeting_aroundBody130(ajc$this, userName, joinpoint);
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final Collection getSoonExpireUsers_aroundBody132(CCAdminSessionImpl ajc$this, JoinPoint joinpoint) {
		ajc$this.checkAccessSession();
		return ajc$this.ccs.getUserManager().getSoonExpireUsers();
	}

	private static final Object getSoonExpireUsers_aroundBody133$advice(CCAdminSessionImpl ajc$this, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			obj = getSoonExpireUsers_aroundBody132(ajc$this, joinpoint);
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final Collection deprecatedGetCAVGroups_aroundBody134(CCAdminSessionImpl ajc$this, JoinPoint joinpoint) {
		ajc$this.checkAccessSession();
		return new ArrayList(ajc$this.ccs.getObjectsManager().getCache().getCavGroups().getValues());
	}

	private static final Object deprecatedGetCAVGroups_aroundBody135$advice(CCAdminSessionImpl ajc$this, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			obj = deprecatedGetCAVGroups_aroundBody134(ajc$this, joinpoint);
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
							.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final long createCAVGroup_aroundBody136(CCAdminSessionImpl ajc$this, CAVGroupValue newCAVGroupValue, JoinPoint joinpoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinpoint);
			ajc$this.checkAccessSession();
			return ajc$this.ccs.getConfigManager().getCavGroupManager().create(newCAVGroupValue);
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	private static final Object createCAVGroup_aroundBody137$advice(CCAdminSessionImpl ajc$this, CAVGroupValue newCAVGroupValue, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			obj = Conversions.longObject(createCAVGroup_aroundBody136(ajc$this, newCAVGroupValue, joinpoint));
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final long deprecatedCreateCAVGroup_aroundBody138(CCAdminSessionImpl ajc$this, CAVGroupFullValue newCAVGroupValue, JoinPoint joinpoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinpoint);
			ajc$this.checkAccessSession();
			return ajc$this.ccs.getConfigManager().getCavGroupManager().create(newCAVGroupValue);
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	private static final Object deprecatedCreateCAVGroup_aroundBody139$advice(CCAdminSessionImpl ajc$this, CAVGroupFullValue newCAVGroupValue, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance,
			AroundClosure ajc$aroundClosure, JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			obj = Conversions.longObject(deprecatedCreateCAVGroup_aroundBody138(ajc$this, newCAVGroupValue, joinpoint));
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
							.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final void removeCAVGroup_aroundBody140(CCAdminSessionImpl ajc$this, long cavGroupTag, JoinPoint joinpoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinpoint);
			ajc$this.checkAccessSession();
			ajc$this.ccs.getConfigManager().getCavGroupManager().remove(cavGroupTag, ajc$this.getRoledUserId());
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	private static final Object removeCAVGroup_aroundBody141$advice(CCAdminSessionImpl ajc$this, long cavGroupTag, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			removeCAVGroup_aroundBody140(ajc$this, cavGroupTag, joinpoint);
			obj = null;
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final void saveCAVGroup_aroundBody142(CCAdminSessionImpl ajc$this, CAVGroupValue cavGroup, JoinPoint joinpoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinpoint);
			ajc$this.checkAccessSession();
			ajc$this.ccs.getConfigManager().getCavGroupManager().update(cavGroup, ajc$this.getRoledUserId());
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	private static final Object saveCAVGroup_aroundBody143$advice(CCAdminSessionImpl ajc$this, CAVGroupValue cavGroup, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			saveCAVGroup_aroundBody142(ajc$this, cavGroup, joinpoint);
			obj = null;
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final void deprecatedSaveCAVGroup_aroundBody144(CCAdminSessionImpl ajc$this, CAVGroupFullValue cavGroup, JoinPoint joinpoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinpoint);
			ajc$this.checkAccessSession();
			ajc$this.ccs.getConfigManager().getCavGroupManager().update(cavGroup, ajc$this.getRoledUserId());
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	private static final Object deprecatedSaveCAVGroup_aroundBody145$advice(CCAdminSessionImpl ajc$this, CAVGroupFullValue cavGroup, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance,
			AroundClosure ajc$aroundClosure, JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			deprecatedSaveCAVGroup_aroundBody144(ajc$this, cavGroup, joinpoint);
			obj = null;
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final Collection getCAVs_aroundBody146(CCAdminSessionImpl ajc$this, JoinPoint joinpoint) {
		ajc$this.checkAccessSession();
		return new ArrayList(ajc$this.ccs.getObjectsManager().getCache().getCavs().getValues());
	}

	private static final Object getCAVs_aroundBody147$advice(CCAdminSessionImpl ajc$this, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			obj = getCAVs_aroundBody146(ajc$this, joinpoint);
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final long createCAV_aroundBody148(CCAdminSessionImpl ajc$this, CAVFullValue newCAV, JoinPoint joinpoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinpoint);
			ajc$this.checkAccessSession();
			UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
			Throwable throwable = null;
			try {
				return ajc$this.ccs.getConfigManager().getCavManager().create(newCAV);
			} catch (Throwable throwable1) {
				throwable = throwable1;
				throw throwable1;
			} finally {
				if (guard != null)
					if (throwable != null)
						try {
							guard.close();
						} catch (Throwable throwable2) {
							throwable.addSuppressed(throwable2);
						}
					else
						guard.close();
			}
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	private static final Object createCAV_aroundBody149$advice(CCAdminSessionImpl ajc$this, CAVFullValue newCAV, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			obj = Conversions.longObject(createCAV_aroundBody148(ajc$this, newCAV, joinpoint));
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final void removeCAV_aroundBody150(CCAdminSessionImpl ajc$this, long cavTag, JoinPoint joinpoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinpoint);
			ajc$this.checkAccessSession();
			UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
			Throwable throwable = null;
			try {
				ajc$this.ccs.getConfigManager().getCavManager().remove(Long.valueOf(cavTag), ajc$this.getRoledUserId());
			} catch (Throwable throwable1) {
				throwable = throwable1;
				throw throwable1;
			} finally {
				if (guard != null)
					if (throwable != null)
						try {
							guard.close();
						} catch (Throwable throwable2) {
							throwable.addSuppressed(throwable2);
						}
					else
						guard.close();
			}
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	private static final Object removeCAV_aroundBody151$advice(CCAdminSessionImpl ajc$this, long cavTag, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			removeCAV_aroundBody150(ajc$this, cavTag, joinpoint);
			obj = null;
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final void saveCAV_aroundBody152(CCAdminSessionImpl ajc$this, CAVFullValue cavValue, JoinPoint joinpoint) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(joinpoint);
			ajc$this.checkAccessSession();
			UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
			Throwable throwable = null;
			try {
				ajc$this.ccs.getConfigManager().getCavManager().update(cavValue);
			} catch (Throwable throwable1) {
				throwable = throwable1;
				throw throwable1;
			} finally {
				if (guard != null)
					if (throwable != null)
						try {
							guard.close();
						} catch (Throwable throwable2) {
							throwable.addSuppressed(throwable2);
						}
					else
						guard.close();
			}
		} catch (Throwable t) {
			throw rethrow$(t);
		}
	}

	private static final Object saveCAV_aroundBody153$advice(CCAdminSessionImpl ajc$this, CAVFullValue cavValue, JoinPoint joinpoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$outerJoinpoint) {
		Object obj = null;
		try {
			UIClientLogger.logInvocation(ajc$outerJoinpoint);
			saveCAV_aroundBody152(ajc$this, cavValue, joinpoint);
			obj = null;
			UIClientLogger.logReturn(ajc$outerJoinpoint);
		} catch (RuntimeException runtimeexception) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(ajc$outerJoinpoint.getThis()))))
					.append("RuntimeException occured").toString(), runtimeexception);
			throw new VCCServerRuntimeException(runtimeexception.getMessage(), runtimeexception);
		}
		return obj;
	}

	private static final Collection getUserProfiles_aroundBody154(CCAdminSessionImpl ajc$this, JoinPoint joinpoint) {
		ajc$this.checkAccessSession();
		return new ArrayList(ajc$this.ccs.getObjectsManager().getCache().getUserProfiles().getValues());
	}
}
