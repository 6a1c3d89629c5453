/*
 * Static helpers that decide, from the platform, a system property and an environment variable,
 * whether the script area embeds a browser and which engine it uses, and that pick the matching
 * message for when that browser is unavailable.
 */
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
        // On any platform other than Windows and macOS the answer is false. On those two, an unset
        // property means true.
        if( !Platform.is(Platform.WINDOWS) &&
            !Platform.is(Platform.MACOS)) {
            return false;
        }
        return s == null || s.equalsIgnoreCase("true");
    }

    public static boolean isUseJxBrowser() {
        return Platform.is(Platform.MACOS)
            || StringUtils.equals("true", System.getenv("FIVE9_USE_JXBROWSER"));
    }


    public static String getBrowserNotAvailableText() {
		if( Platform.is(Platform.WINDOWS) ) {
			return Strings.TEXT_JEXPLORER_BROWSER_IS_NOT_AVAILABLE;
		} else {
			return Strings.TEXT_JXBROWSER_IS_NOT_AVAILABLE;
		}
	}
}
