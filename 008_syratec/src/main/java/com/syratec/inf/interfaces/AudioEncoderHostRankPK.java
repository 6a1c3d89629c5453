/*
 * Wraps a single Long id as the primary-key class for host-rank records; equals and hashCode both
 * depend on that id alone.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class AudioEncoderHostRankPK
    implements Serializable
{
    public Long id;

    public AudioEncoderHostRankPK()
    {
    }

    public AudioEncoderHostRankPK(Long id)
    {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int hashCode()
    {
         // A null id hashes to 0; otherwise the result is Long's hash, so id 42 gives 42.
         int _hashCode = 0;
         if(id != null)
         {
             _hashCode += id.hashCode();
         }
         return _hashCode;
    }

    public boolean equals(Object obj)
    {
         if(!( obj instanceof AudioEncoderHostRankPK ))
         {
             return false;
         }
         AudioEncoderHostRankPK pk = (AudioEncoderHostRankPK) obj;
         boolean eq = true;
         if(obj == null)
         {
             eq = false;
         }
         else if(this.id != null)
         {
             // Compares by value through Long.equals; two keys with null ids count as equal.
             eq = eq && this.id.equals(pk.getId());
         }
         else
         {
             eq = eq && pk.getId() == null;
         }
         return eq;
    }

    public String toString() {
        StringBuffer toStringValue = new StringBuffer("[");
        // For id 7 this yields "[.7.]", and a null id gives "[.null.]".
        toStringValue.append("." + id + ".");
        toStringValue.append(']');
        return toStringValue.toString();
    }

}
