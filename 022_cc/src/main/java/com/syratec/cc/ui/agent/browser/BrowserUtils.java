package com.syratec.cc.ui.agent.browser;

import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.ui.Platform;
import com.syratec.util.Logger;

import org.apache.commons.lang.StringUtils;

public class BrowserUtils {

    private static final Logger LOG = new Logger(BrowserUtils.class);

    public static boolean isUseBrowserForScriptArea() {
        String s = System.getProperty("five9.agent.scriptArea.useIE");
        LOG.debug("five9.agent.scriptArea.useIE="+s);
        if( !Platform.is(2) &&
            !Platform.is(7)) {
            return false;
        }
        return s == null || s.equalsIgnoreCase("true");
    }

    public static boolean isUseJxBrowser() {
        return Platform.is(7)
            || StringUtils.equals("true", System.getenv("FIVE9_USE_JXBROWSER"));
    }


    public static String getBrowserNotAvailableText() {
		if( Platform.is(2) ) {
			return Strings.TEXT_JEXPLORER_BROWSER_IS_NOT_AVAILABLE;
		} else {
			return Strings.TEXT_JXBROWSER_IS_NOT_AVAILABLE;
		}
	}
}
