/*
 * Mutable event record with a category, a type, up to three object ids, a domain id, a start
 * timestamp and an optional end timestamp; toString prints the class name followed by
 * paramString's fields.
 */
package com.syratec.inf.interfaces;

import java.text.MessageFormat;

/**
 * Generic Event
 */
public class EventValue {
  /**
   * Values meant for eventCategory; the default of 0 matches neither.
   */
  public static final int SYSTEM_EVENT =1;
  public static final int USER_EVENT =2;

  protected long ts;
  protected int eventCategory =0;
  protected int eventType=0;
  protected long objectId=0;
  protected long object2Id=0;
  protected long object3Id=0;
  protected long domainId=0;
  /**
   * null means the event has no end time; paramString doesn't print it.
   */
  protected Long endTimestamp=null;

  public EventValue() { }

  public long getTimestamp()
  {
    return ts;
  }

  public void setTimestamp( long ts )
  {
    this.ts = ts;
  }

  public Long getEndTimestamp() { return endTimestamp; }

  public void setEndTimestamp(Long ts) {
    endTimestamp = ts;
  }

  public int getEventCategory()
  {
    return eventCategory;
  }

  public void setEventCategory( int eventCategory )
  {
    this.eventCategory = eventCategory;
  }

  
  public int getEventType()
  {
    return eventType;
  }


  /**
   * Linear scan, so an empty array gives false; a null array throws NullPointerException in the
   * for-each.
   */
  public boolean eventTypeIn(int[] list)

  {
    for(int n: list) {
      if( n == eventType) {
        return true;
      }
    }
    return false;
  }

  
  public void setEventType(int eventType)
  {
    this.eventType = eventType;
  }


  public long getObjectId()
  {
    return objectId;
  }

  public void setObjectId( long objectId )
  {
    this.objectId = objectId;
  }

  public long getObject2Id()
  {
    return object2Id;
  }

  public void setObject2Id( long object2Id )
  {
    this.object2Id = object2Id;
  }

  public long getObject3Id()
  {
    return object3Id;
  }

  public void setObject3Id( long object3Id )
  {
    this.object3Id = object3Id;
  }

  public long getDomainId()
  {
    return domainId;
  }

  public void setDomainId( long domainid )
  {
    domainId = domainid;
  }
  
  /**
   * Numbers are passed as strings, so MessageFormat prints 12345 rather than 12,345. domainId and
   * endTimestamp are not included.
   */
  protected String paramString()
  {
    return MessageFormat.format("eventCategory:{0}, eventType:{1}, objectId:{2}, object2Id:{3}, object3Id:{4}, ts:{5}",
                                         Integer.toString(eventCategory),
                                         Integer.toString(eventType),
                                         Long.toString(objectId),
                                         Long.toString(object2Id),
                                         Long.toString(object3Id),
                                         Long.toString(ts));
  }
  
  /**
   * Produces, for example, the class name followed by "[eventCategory:1, eventType:5, objectId:0,
   * object2Id:0, object3Id:0, ts:0]"; subclasses that override paramString change the part inside
   * the brackets.
   */
  @Override
  public String toString(){
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("[");
    buf.append(paramString());
    buf.append("]");
    return buf.toString();
  }  
}
