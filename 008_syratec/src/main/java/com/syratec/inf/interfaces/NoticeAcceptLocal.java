package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Local interface for NoticeAcceptBean: a user's acceptance of a notice.
 */
public interface NoticeAcceptLocal extends EJBLocalObject {

}
