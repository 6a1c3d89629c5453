/*
 * Gets a CustomResourceLocalHome for one partition from EntityHomeObject, with
 * CustomResourceLocalHomeImpl as the implementing class.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.CustomResourceLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class CustomResourceUtil {
  public static CustomResourceLocalHome getLocalHome(Long partitionId) {
    return EntityHomeObject.createHomeObject(CustomResourceLocalHomeImpl.class,
        CustomResourceLocalHome.class, partitionId);
  }
}
