/*
 * Pairs an SI processor with a cardinality counter that starts at 1 and with a listener list, both
 * read and changed only in synchronized methods so that concurrent callers see consistent values.
 */
package com.syratec.ha;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.jboss.logging.Logger;

/**
 *    Stores the SI processor, its cardinality and its listeners
 */
final class SiProcessorRec {
  SiProcessorRec(SiProcessor siProcessor) {
    m_processor = siProcessor;
    m_cardinality = 1;
  }

  public synchronized String dumpDebug() {
    String res = ToStringBuilder.reflectionToString(this);
    return res + "\n" + m_processor.dumpDebug();
  }
  
  public String toString() {
    return m_processor.toString();
  }

  SiProcessor getProcessor() {
    return m_processor;
  }

  synchronized int getCardinality() {
    return m_cardinality;
  }

  synchronized int incrementCardinality() {
    m_cardinality++;
    log.debug("Cardinality for " + m_processor + " is incremented to " + m_cardinality);
    // A value above 2 is logged but still returned: two increments from the start give 3 and an
    // error entry.
    if (m_cardinality > 2) {
      log.error("Cardinality for " + m_processor + " is > 2 : " + m_cardinality);
    }
    return m_cardinality;
  }

  synchronized int decrementCardinality() {
    m_cardinality--;
    log.debug("Cardinality for " + m_processor + " is decremented to " + m_cardinality);
    // Going negative is only warned about, and the caller still gets the negative value.
    if (m_cardinality < 0) {
      log.warn("Cardinality for " + m_processor + " is < 0 : " + m_cardinality);
    }
    return m_cardinality;
  }

  synchronized Collection<SiEventListener> getListeners() {
    // return a copy of the listeners
    return new ArrayList<SiEventListener>(m_listeners);
  }

  synchronized void addListener(SiEventListener listener) {
    // A duplicate add is logged and ignored, so each listener appears at most once.
    if (m_listeners.contains(listener)) {
      log.error("Listener " + listener + " is added twice for " + m_processor);
    } else {
      m_listeners.add(listener);
    }
  }

  synchronized void removeListener(SiEventListener listener) {
    if (!m_listeners.remove(listener)) {
      log.error(m_processor + " did not have listener " + listener);
    }
  }

  private static final Logger log = Logger.getLogger(SiProcessorRec.class);
  private final SiProcessor m_processor;
  private int m_cardinality;
  private ArrayList<SiEventListener> m_listeners = new ArrayList<SiEventListener>(1);
}
