/*
 * Holds one connector's settings (id, flags, name, description, URL, post query, starting message
 * and class name) plus a DiffCollection of Long ids for PD dispositions, which the add, remove,
 * set and clear methods edit by delegating to that collection. equals needs a non-null id on both
 * sides, then compares the id and every other field, the disposition collection included. hashCode
 * folds in the same fields. The copy constructor and copyPDDispositionsFrom share the source's
 * collection instance rather than building a new one, so later edits through either value show in
 * both.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.util.DiffCollection;

import java.util.Collection;

public class ConnectorValue extends NamedValue implements NamedIdObject<Long> {
  private Long id;

  private long flags;

  private String name;

  private String description;

  private String url;

  private String postQuery;

  private String startingConnectorMessage;

  private String className;

  /**
   * Created empty for each new instance; the two copy paths replace it with another value's
   * instance, after which both values hold the same collection.
   */
  private DiffCollection<Long> PDDispositions = new DiffCollection<Long>();

  public ConnectorValue() {
  }

  public ConnectorValue(Long id, long flags, String name, String description, String url,
      String postQuery, String startingConnectorMessage, String className) {
    this.id = id;
    this.flags = flags;
    this.name = name;
    this.description = description;
    this.url = url;
    this.postQuery = postQuery;
    this.startingConnectorMessage = startingConnectorMessage;
    this.className = className;
  }

  /**
   * Copies each scalar field, but the disposition collection is the same object as otherValue's,
   * so addPDDisposition on the copy also changes the original.
   */
  public ConnectorValue(ConnectorValue otherValue) {
    this.id = otherValue.id;
    this.flags = otherValue.flags;
    this.name = otherValue.name;
    this.description = otherValue.description;
    this.url = otherValue.url;
    this.postQuery = otherValue.postQuery;
    this.startingConnectorMessage = otherValue.startingConnectorMessage;
    this.className = otherValue.className;
    this.PDDispositions = otherValue.PDDispositions;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public long getFlags() {
    return flags;
  }

  public void setFlags(long flags) {
    this.flags = flags;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getPostQuery() {
    return postQuery;
  }

  public void setPostQuery(String postQuery) {
    this.postQuery = postQuery;
  }

  public String getStartingConnectorMessage() {
    return startingConnectorMessage;
  }

  public void setStartingConnectorMessage(String startingConnectorMessage) {
    this.startingConnectorMessage = startingConnectorMessage;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public DiffCollection<Long> getPDDispositions() {
    return PDDispositions;
  }

  /**
   * Keeps the current collection instance and loads the given ids into it through
   * DiffCollection.set, so any value sharing this collection sees the change too.
   */
  public void setPDDispositions(Collection<Long> PDDispositions) {
    this.PDDispositions.set(PDDispositions);
  }

  public void clearPDDispositions() {
    this.PDDispositions.clear();
  }

  public void addPDDisposition(Long added) {
    this.PDDispositions.add(added);
  }

  public void removePDDisposition(Long removed) {
    this.PDDispositions.remove(removed);
  }

  /**
   * Calls clearDiff rather than clear, so unlike clearPDDispositions it does not go through the
   * collection's clear.
   */
  public void cleanPDDisposition() {
    this.PDDispositions.clearDiff();
  }

  /**
   * Assigns the reference, not a copy of the ids: from and this share one collection afterwards.
   */
  public void copyPDDispositionsFrom(ConnectorValue from) {
    this.PDDispositions = from.PDDispositions;
  }

  @Override
  public String toString() {
    // The disposition collection is left out, and null fields print as null; for example id 5,
    // flags 3 and all strings null give {id=5 flags=3 name=null description=null url=null
    // postQuery=null startingConnectorMessage=null className=null}.
    StringBuilder out = new StringBuilder(256);
    out.append('{');
    out.append("id=");
    out.append(getId());
    out.append(" ");
    out.append("flags=");
    out.append(getFlags());
    out.append(" ");
    out.append("name=");
    out.append(getName());
    out.append(" ");
    out.append("description=");
    out.append(getDescription());
    out.append(" ");
    out.append("url=");
    out.append(getUrl());
    out.append(" ");
    out.append("postQuery=");
    out.append(getPostQuery());
    out.append(" ");
    out.append("startingConnectorMessage=");
    out.append(getStartingConnectorMessage());
    out.append(" ");
    out.append("className=");
    out.append(getClassName());
    out.append('}');
    return out.toString();
  }

  protected boolean hasIdentity() {
    return id != null;
  }

  /**
   * The same reference is always equal, but two distinct values without an id are never equal,
   * even with identical fields. When both have ids, that.canEqual(this) lets a subclass refuse
   * equality with this class; after the ids match, isIdentical checks the remaining fields.
   */
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!hasIdentity()) {
      return false;
    }
    boolean lEquals = true;
    if (other instanceof ConnectorValue) {
      ConnectorValue that = (ConnectorValue) other;
      if (!that.hasIdentity()) {
        return false;
      }
      if (that.canEqual(this)) {
        if (this.id == null) {
          lEquals = lEquals && that.id == null;
        } else {
          lEquals = lEquals && this.id.equals(that.id);
        }
      } else {
        return false;
      }
      lEquals = lEquals && this.isIdentical(that);
    } else {
      return false;
    }
    return lEquals;
  }

  protected boolean canEqual(Object other) {
    return other instanceof ConnectorValue;
  }

  /**
   * Compares every field except id, so two values with different ids but the same content return
   * true; unlike equals it needs no id and works on values not yet given one. A non-ConnectorValue
   * argument gives false.
   */
  public boolean isIdentical(Object other) {
    boolean lEquals = true;
    if (other instanceof ConnectorValue) {
      ConnectorValue that = (ConnectorValue) other;
      {
        lEquals = lEquals && this.flags == that.flags;
      }
      {
        if (this.name == null) {
          lEquals = lEquals && that.name == null;
        } else {
          lEquals = lEquals && this.name.equals(that.name);
        }
      }
      {
        if (this.description == null) {
          lEquals = lEquals && that.description == null;
        } else {
          lEquals = lEquals && this.description.equals(that.description);
        }
      }
      {
        if (this.url == null) {
          lEquals = lEquals && that.url == null;
        } else {
          lEquals = lEquals && this.url.equals(that.url);
        }
      }
      {
        if (this.postQuery == null) {
          lEquals = lEquals && that.postQuery == null;
        } else {
          lEquals = lEquals && this.postQuery.equals(that.postQuery);
        }
      }
      {
        if (this.startingConnectorMessage == null) {
          lEquals = lEquals && that.startingConnectorMessage == null;
        } else {
          lEquals =
              lEquals && this.startingConnectorMessage.equals(that.startingConnectorMessage);
        }
      }
      {
        if (this.className == null) {
          lEquals = lEquals && that.className == null;
        } else {
          lEquals = lEquals && this.className.equals(that.className);
        }
      }
      {
        if (this.getPDDispositions() == null) {
          lEquals = lEquals && that.getPDDispositions() == null;
        } else {
          lEquals = lEquals && this.getPDDispositions().equals(that.getPDDispositions());
        }
      }
    } else {
      return false;
    }
    return lEquals;
  }

  /**
   * Accumulates with 17 and 37 over the same fields equals reads, so equal values hash alike.
   * flags is folded to 32 bits by xoring its halves: flags 1 and flags 1L<<32 both contribute 1.
   */
  public int hashCode() {
    int result = 17;
    result = 37 * result + (id != null ? id.hashCode() : 0);
    result = 37 * result + (int) (flags ^ (flags >>> 32));
    result = 37 * result + (name != null ? name.hashCode() : 0);
    result = 37 * result + (description != null ? description.hashCode() : 0);
    result = 37 * result + (url != null ? url.hashCode() : 0);
    result = 37 * result + (postQuery != null ? postQuery.hashCode() : 0);
    result =
        37 * result + (startingConnectorMessage != null ? startingConnectorMessage.hashCode() : 0);
    result = 37 * result + (className != null ? className.hashCode() : 0);
    result = 37 * result + (getPDDispositions() != null ? getPDDispositions().hashCode() : 0);
    return result;
  }
}
