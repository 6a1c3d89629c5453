/*
 * Shows a script page in a read-only Swing JEditorPane using its HTML support, with no external
 * browser. Calls run directly on the calling thread, and callbacks are called synchronously inside
 * the call. A page property listener reports each loaded URL to location listeners, and activated
 * hyperlinks load into the same pane. updateScript first substitutes field placeholders across the
 * document through StrUtils. Then, for HTML content, it replaces each anchor whose id matches a
 * map key with markup built from GenericConstants.CON_HTML_TAG_A.
 */
package com.syratec.cc.ui.agent.script;

import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.constants.client.nt.GenericConstants;
import com.syratec.ui.Five9OptionPane;
import com.syratec.util.ListenersProxy;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;
import com.syratec.util.StringFieldKeeper;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.apache.commons.lang.StringUtils;

class JEditorPaneBasedScriptArea implements ScriptArea {
    private static final Logger LOG = new Logger(JEditorPaneBasedScriptArea.class);

    private JEditorPane area;
    private JScrollPane scrollPane;
   
    private ListenersProxy<ScriptAreaLocationListener> listeners = 
        ListenersProxy.createSwingWeakProxy(ScriptAreaLocationListener.class, LOG.getImpl());
    
    public JEditorPaneBasedScriptArea() {
       LOG.entering("<init>");
       area = new JEditorPaneFixed();
       area.setFont(new Font(null, 
       Font.PLAIN, 14));
       area.setContentType("text/html");
       ((HTMLDocument) area.getDocument()).setAsynchronousLoadPriority(5);
       
       area.addPropertyChangeListener("page", new PropertyChangeListener() {                   
           @Override
           public void propertyChange(PropertyChangeEvent evt) {
               //Fire event if location is changed
               listeners.proxy().locationChanged(evt.getNewValue().toString());
           }
      });
      
      area.addHyperlinkListener(new HyperlinkListener() {
          @Override
          public void hyperlinkUpdate(HyperlinkEvent e) {
              if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                  try {                                    
                          // The link replaces the current page in this pane. If the load fails, a
                          // dialog shows the formatted URL message and the exception text, and the
                          // current page stays.
                          area.setPage(e.getURL());
                  } catch (IOException ioe) {
                       Object [] msg = {
                               MessageFormat.format(MessageConstants.MSG_ERR_LOADING_URL, e.getURL()),
                               ioe.getMessage()}; 
                       Five9OptionPane.showMessageDialog(area, msg);
                       return;
                  }
              }
          }
      });
      area.setEditable(false);
      scrollPane = new JScrollPane(area);
    }

    @Override
    public void addLocationListener(ScriptAreaLocationListener l) {
        listeners.addListener(l);
    }

    @Override
    public void removeLocationListener(ScriptAreaLocationListener l) {
        listeners.removeListener(l);
    }

    @Override
    public void close() {
        // nothing to do here.
    }

    @Override
    public void getContent(Callback<String> callback) {
        // Both this method and getLocationURL call back at once on the caller's thread; unlike the
        // browser-based area, the callback is used without a null check.
        callback.done(area.getText());
    }

    @Override
    public void getLocationURL(Callback<String> callback) {
        callback.done((area.getPage() != null) ? area.getPage().toExternalForm() : null);
    }

    @Override 
    public JComponent getUI() {
        return scrollPane;
    }

    @Override
    public void isEmpty(Callback<Boolean> callback) {
        LOG.entering("isEmpty");
        if (area.getPage() == null) {
            callback.done(Boolean.TRUE);
            LOG.exiting("isEmpty", Boolean.TRUE);
            return;
        }
        // Emptiness means the current text equals the text of a fresh default document from the
        // same editor kit; with no page loaded at all, the area counts as empty without comparing.
        Document document = createEmptyDocument();
        try {
            String emptyText = document.getText(0, document.getLength());
            String currentText = area.getDocument().getText(0, area.getDocument().getLength());
            Boolean result = emptyText.equals(currentText);
            LOG.exiting("isEmpty", result);
            callback.done(result);
        } catch (BadLocationException e) {
            LOG.error("", e);
        }
        LOG.exiting("isEmpty", Boolean.FALSE);
    }
    
    private Document createEmptyDocument() {
        return area.getEditorKit().createDefaultDocument();
    }
    
    @Override
    public void navigate(String url) {
        LOG.entering("navigate", url);
        try {
            // A malformed or unreachable URL is only logged; the current page stays and no error
            // reaches the caller.
            area.setPage(new URL(url));
        } catch (MalformedURLException e) {
            LOG.warn("Bad URL", e);
        } catch (IOException e) {
            LOG.warn("Could not load URL in script panel", e);
        }
    }

    @Override
    public void reloadScript() {
        LOG.entering("reloadScript");
        // The URL must be read before clearScript, because the fresh document it installs has no
        // stream description, and getPage then returns null.
        URL page = area.getPage();
        clearScript();
        if (page != null) {
            try {
                // Loading into a fresh document forces a real reload, since setPage with the URL
                // already shown would not read it again.
                area.setPage(page);
            } catch (IOException e) {
                LOG.error("Error reloading script: ", e);
            }
        }
    }

    @Override
    public void clearScript() {
        LOG.entering("clearScript");
        // The new document also drops the page URL, so afterwards isEmpty reports true and
        // getLocationURL reports null. The load priority is then set again to match the
        // constructor.
        area.setDocument(createEmptyDocument());
        ((AbstractDocument) area.getDocument()).setAsynchronousLoadPriority(5);
    }

    @Override
    public void updateScript(Map<String, String> map, StringFieldKeeper fieldKeeper) {    
        LOG.entering("updateScript", map, fieldKeeper);
        // Placeholders are substituted in any document, but anchor rewriting needs an
        // HTMLDocument, so it runs only when the content type is text/html.
        StrUtils.substituteFieldHolders((AbstractDocument) area.getDocument(), fieldKeeper);
        
        if ("text/html".equals(area.getContentType())) {
            updateScript((HTMLDocument) area.getDocument(), map);
        }
    }
   
    
    /**
     * A JEditorPane whose setPage pauses 50 ms after every load, including loads started by
     * hyperlinks and reloadScript. The pause holds the calling thread, which is the event thread
     * for clicked links, and an interrupt during the pause is swallowed.
     */
    private static final class JEditorPaneFixed extends JEditorPane {
        private static final long serialVersionUID = 1L;
        private static final Logger LOG = new Logger(JEditorPaneFixed.class);
        
        JEditorPaneFixed() {
            super();
        }

        @Override
        public void setPage(URL page) throws IOException {
            LOG.entering("setPage", page);
            super.setPage(page);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // no code needed here.
            }
        }
    }
    
    /**
     * Walks depth-first, children before their parent, and collects every element whose attributes
     * carry an A tag attribute set with a matching id. HTMLDocument keeps anchor attributes under
     * the HTML.Tag.A key on the content element.
     */
    private static Collection<Element> findAllMatchingElements(Collection<Element> al, Element element, String id) {
        LOG.entering("findAllMatchingElements", al, element, id);
        for (int i = 0; i < element.getElementCount(); i++) {
            findAllMatchingElements(al, element.getElement(i), id);
        }
        AttributeSet as = element.getAttributes();
        if (as != null) {
            AttributeSet aAttribs = (AttributeSet) as.getAttribute(HTML.Tag.A);
            if (aAttribs != null) {
                if (id.equals(aAttribs.getAttribute(HTML.Attribute.ID))) {
                    al.add(element);
                }
            }
        }
        return al;
    }
    
    private static Collection<Element> findAllMatchingElements(Element element, String id) {
        LOG.entering("findAllMatchingElements", element, id);
        return findAllMatchingElements(new ArrayList<Element>(), element, id);
    }

    private static void updateScriptHtml(HTMLDocument htmlDoc, String fieldName, String updatedText) throws Exception {
        LOG.entering("updateScriptHtml", htmlDoc, fieldName, fieldName, updatedText);
        Element rootElement = htmlDoc.getDefaultRootElement();
        
        // All matches are collected before any replacement, so setOuterHTML changes the tree only
        // after the walk, and every matching anchor is replaced, not just the first.
        for (Element e : findAllMatchingElements(rootElement, fieldName)) {
            LOG.trace("Updating element: " + e.getName() + ", field: " + fieldName + ", text: " + updatedText);
            htmlDoc.setOuterHTML(e, MessageFormat.format(GenericConstants.CON_HTML_TAG_A, 
                    fieldName, updatedText));
        }
    }

    private static void updateScript(HTMLDocument htmlDoc, Map<String, String> map) {
        LOG.entering("updateScriptHtml", htmlDoc, map);
        // A null or empty value leaves the anchor unchanged, and a failure on one entry is logged
        // without stopping the remaining entries.
        for (Map.Entry<String, String> e : map.entrySet()) {
            try {
                if (!StringUtils.isEmpty(e.getValue())) {
                    updateScriptHtml(htmlDoc, e.getKey(), e.getValue());
                }
            } catch (Exception exc) {
                LOG.error("Update Script failed: ", exc);
            }
        }
    }
}
