/*
 * Drives an embedded Browser inside a Swing panel to show a script page and fill field values into
 * it. The empty field caches whether the page is blank: TRUE and FALSE are known states, and null
 * means unknown after a navigate. getContent and isEmpty resolve the unknown state lazily by
 * asking the browser for its URL and content. updateScript does nothing on a blank page. Otherwise
 * it builds two JavaScript programs and runs them together in the page: one rewrites the inner
 * HTML of anchors by id, and one replaces field placeholders in text nodes. The methods block on
 * browser.waitReady, and BrowserBasedScriptArea calls them from a single worker thread.
 */
package com.syratec.cc.ui.agent.script;

import com.syratec.cc.ui.agent.browser.Browser;
import com.syratec.cc.ui.agent.control.BrowserKeyStrokeListener;
import com.syratec.util.ListenersProxy;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;
import com.syratec.util.StringFieldKeeper;

import java.awt.BorderLayout;
import java.awt.SystemColor;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Used to maintain a script screen in html format. <br>
 * Can update itself with current field values
 */
class BrowserBasedScriptAreaImpl {
    private static final Logger LOG = new Logger(BrowserBasedScriptAreaImpl.class);
    
    private final Browser browser;
    /**
     * Starts as TRUE, so a clearScript before the first navigate returns at once without touching
     * the browser.
     */
    private Boolean empty = Boolean.TRUE;
    private JPanel browserPanel;
    
    private final ListenersProxy<ScriptAreaLocationListener> listeners = 
        ListenersProxy.createSwingWeakProxy(ScriptAreaLocationListener.class, LOG.getImpl());
    
    public BrowserBasedScriptAreaImpl(final BrowserKeyStrokeListener listener, Browser browser) throws Throwable {
        LOG.entering("<init>");
        // getUI() creates the panel here, before browser is assigned, so the panel handed to
        // adjustBrowser is the same one getUI returns later. The Runnable passed along calls
        // clearScript.
        this.browser = browser.
            adjustBrowser(listeners, listener, getUI(), new Runnable() {
               public void run() {
                   clearScript();
               }
            });
    }
    
    public JComponent getUI() {
        if (browserPanel == null) {
            browserPanel = new JPanel(new BorderLayout());
            browserPanel.setBackground(SystemColor.window);
            browserPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        }
        return browserPanel;
    }
    
    public void addLocationListener(ScriptAreaLocationListener l) {
        listeners.addListener(l);
    }
    
    public void removeLocationListener(ScriptAreaLocationListener l) {
        listeners.removeListener(l);
    }
    
    public void clearScript() {
        // The identity check works because empty holds either Boolean.TRUE or an autoboxed value,
        // and autoboxing yields the cached TRUE instance. A null (unknown) or FALSE state falls
        // through and navigates to blank.
        if (empty == Boolean.TRUE) {
            LOG.debug("will not do clear script - it is empty already");
            return;
        }
        browser.navigate("about:blank");
        empty = Boolean.TRUE;    
    }
    
    public void reloadScript() {
        if (browser != null) {
            browser.waitReady();
            // Navigating to the current URL reloads it; the empty flag is left unchanged.
            browser.navigate(browser.getLocationURL());
        }        
    }

    public String getContent() {
        if (browser == null) {
            return null;
        }
        browser.waitReady();
        // For the unknown state, the page counts as empty when the URL is blank or about:blank, or
        // the content is blank or exactly <HTML></HTML>. The content is still returned this once:
        // for example, about:blank with content <HTML></HTML> sets the flag to TRUE and returns
        // that markup, while later calls return "".
        if (empty == null) {
            String url = browser.getLocationURL();
            String content = browser.getContent(false);
            empty = (StrUtils.isBlank(url) || "about:blank".equals(url)
                    || StrUtils.isBlank(content)
                    || "<HTML></HTML>".equals(content));
            LOG.debug("getContent update empty=" + empty + ", url=" + url);
            return content;
        } else if (!empty) {
            return browser.getContent(false);
        } 
        return "";
    }
    
    public String getLocationURL() {
        if (browser == null) {
            return null;
        }
        browser.waitReady();
        return browser.getLocationURL();
    }
    
    public boolean isEmpty() {
        if (browser == null) {
            return true;
        } 
        if (empty == null) {
            browser.waitReady();
            String url = browser.getLocationURL();
            // The content is fetched only when the URL alone does not prove the page blank, which
            // saves a browser round trip for about:blank.
            empty = StrUtils.isBlank(url) || "about:blank".equals(url);
            LOG.debug("isEmpty update empty=" + empty + ", url=" + url);
            if (!empty) {
                String content = browser.getContent(true);
                empty = StrUtils.isBlank(content) || "<HTML></HTML>".equals(content);
                LOG.debug("isEmpty update empty step2=" + empty);
            }
        }
        return empty;
    }
    
    public void navigate(String url) {
        LOG.entering("navigate", url);
        // Marks the state unknown so the next isEmpty or getContent checks the newly loaded page
        // again.
        empty = null;
        browser.navigate(url);
    }
    
    public void updateScript(Map<String, String> map, StringFieldKeeper fieldKeeper) {
        if (isEmpty()) {
            LOG.debug("will not do update script - it is empty");
            return;
        }
        
        String jsUpdateText = createUpdateTextJavaScript(fieldKeeper);
        String jsUpdateHTML = createUpdateHTMLJavaScript(map);
        
        LOG.debug("going to execute java script");
        // Both scripts go in one call, but the anchor script's timer is 50 ms and the text
        // script's is 100 ms, so anchors are rewritten before text nodes are scanned.
        browser.executeScript(jsUpdateHTML + jsUpdateText);
        LOG.debug("java script executed");
    }
    
    public void close() {
        LOG.entering("close");
        if (browser != null) {
            browser.close();
        }
    }

    private static String createUpdateHTMLJavaScript(Map<String, String> map) {
        LOG.entering("createUpdateHTMLJavaScript", map);
        final String jsUpdateHTMLTemplate = "function updateScriptTags() { %n" +
          "   elements = document.getElementsByTagName('a'); %n" +
          "   if (elements != null) { %n" +
          "       for (var i=0; i < elements.length; i++) { %n" +
          "           e = elements[i]; %n" +
          "           %1$s" +
          "       } %n" +
          "   } %n" +
        "} %n" +
        "setTimeout('updateScriptTags()', 50); %n"; 
        
        final String updateHTMLTemplate = "if (e.id == '%1$s') e.innerHTML='%2$s';%n";
        StringBuilder updateHTML = new StringBuilder();
        // Entries with null or empty values are skipped, and each later match is chained with
        // else. For example, map {a: "1", b: "", c: "2"} yields "if (e.id == 'a') ..." then "else
        // if (e.id == 'c') ...", and b is left untouched.
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (!StringUtils.isEmpty(e.getValue())) {
                if (updateHTML.length() > 0) {
                    updateHTML.append("         else ");
                }
                // The value is escaped so it fits inside the single-quoted JavaScript string.
                updateHTML.append(String.format(updateHTMLTemplate, e.getKey(), StringEscapeUtils.escapeJavaScript(e.getValue())));
            }
        }
        String jsUpdateHTML = String.format(jsUpdateHTMLTemplate, updateHTML);
        LOG.debug("Created JS to update HTML anchors:");
        LOG.debug(jsUpdateHTML);
        return jsUpdateHTML;
    }
    
    private static String createUpdateTextJavaScript(StringFieldKeeper fieldKeeper) {
        LOG.entering("createUpdateTextJavaScript", fieldKeeper);

        final String jsUpdateTextTemplate = "%1$s function updateScript(n) { %n" +
          "     var children = n.childNodes; %n" +
          "     for (var i=0; i<children.length; i++) { %n" +
          "         var m = children[i]; %n" +
          "         updateScript(m); %n" +
          "         if (m.nodeType == 3) { %n" +
          "             var str = m.nodeValue; %n" +
          "%2$s" +
          "             m.nodeValue = str; %n" +
          "         } %n" +
          "     } %n" +
        " }; %n" + 
        " setTimeout('updateScript(document)', 100); %n"; 
        
        final String updateTextTemplate = "             str = str.replace(%1$s, '%2$s'); %n";
        final String patternTemplate = " %1$s = new RegExp(\"%2$s\", \"gim\");%n";
        StringBuilder updateText = new StringBuilder();
        StringBuilder patterns = new StringBuilder();
        int n = 0;

        // Each id gets its own numbered global RegExp variable (counter 0, 1, ...), built from its
        // holder string with flags gim, so every occurrence is replaced regardless of case. The
        // replacement lines run in id order on each text node.
        for (Object id : fieldKeeper.getIds()) {
            String holder = fieldKeeper.getFieldHolder(id);
            String value = StrUtils.nonNullStr((String) fieldKeeper.getValue(id));
            String varName = "_FIVE9_" + (n++) + "_";
            patterns.append(String.format(patternTemplate, varName, holder));
            updateText.append(String.format(updateTextTemplate, varName, StringEscapeUtils.escapeJavaScript(value)));
        }
        
        // The pattern declarations go before the function definition and the replacements go
        // inside it. The generated updateScript function walks the DOM depth-first and rewrites
        // only text nodes (nodeType 3).
        String jsUpdateText = String.format(jsUpdateTextTemplate, patterns, updateText);
        LOG.debug("Created JS to update text values:");
        LOG.debug(jsUpdateText);
        return jsUpdateText;
    }
}
