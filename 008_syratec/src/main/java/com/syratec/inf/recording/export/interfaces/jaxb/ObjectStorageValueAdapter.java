/*
 * Converts objects to and from XML by id. Marshalling writes only the object's Long id as a
 * LongId, and unmarshalling looks that id up in the ObjectStorage given at construction.
 */
package com.syratec.inf.recording.export.interfaces.jaxb;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.NamedIdObject;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ObjectStorageValueAdapter<T extends NamedIdObject<Long>> 
  extends XmlAdapter<LongId, T> {

  /**
   * Lombok's generated constructor rejects a null storage.
   */
  @NonNull
  protected final ObjectStorage<T> storage; 
  
  @Override
  public T unmarshal(LongId id) {
    return storage.findById(id.getId());
  }

  @Override
  public LongId marshal(T v) {
    return new LongId(v.getId());
  }

}
