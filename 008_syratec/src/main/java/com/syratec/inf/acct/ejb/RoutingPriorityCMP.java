/*
 * Completes the routing-priority entity with empty container lifecycle callbacks and the
 * conversion between the entity and a detached `RoutingPriorityValue`. Reading builds a fresh
 * value from the scalar fields plus value or key snapshots of each non-null relation. Writing
 * copies the scalar fields back and resolves each related entity by the id carried in the value,
 * looking it up through its local home. Any failure in either direction reaches the caller as an
 * `EJBException`.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.CarrierGroupLocal;
import com.syratec.inf.acct.interfaces.CarrierGroupLocalHome;
import com.syratec.inf.acct.interfaces.DialPlanLocal;
import com.syratec.inf.acct.interfaces.DialPlanLocalHome;
import com.syratec.inf.acct.interfaces.LocationLocal;
import com.syratec.inf.acct.interfaces.LocationLocalHome;
import com.syratec.inf.acct.interfaces.RoutingPriorityValue;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.HostLocalHome;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PartitionLocalHome;

import javax.ejb.EJBException;

public abstract class RoutingPriorityCMP
   extends RoutingPriorityBean
   implements javax.ejb.EntityBean

{
   public void ejbPostCreate()
   {
   }

   public void ejbLoad()
   {
   }

   public void ejbStore()
   {
   }

   public void ejbActivate()
   {
   }

   public void ejbPassivate()
   {
      // Drops the last built value object so a passivated instance does not keep it.
      RoutingPriorityValue = null;
   }

   public void setEntityContext(javax.ejb.EntityContext ctx)
   {
   }

   public void unsetEntityContext()
   {
   }

   public void ejbRemove()
      throws javax.ejb.RemoveException
   {
   }


   /**
    * Holds the value object built by the most recent read; every read replaces it.
    */
   private RoutingPriorityValue RoutingPriorityValue = null;

   @Override
   public RoutingPriorityValue getRoutingPriorityValue()
   {
      // A new value object is built on each call, so a value already handed out is not changed by
      // later reads.
      RoutingPriorityValue = new RoutingPriorityValue();

      try {
         RoutingPriorityValue.setId(getId());
         RoutingPriorityValue.setPriority(getPriority());
         RoutingPriorityValue.setSource(getSource());
         RoutingPriorityValue.setDestination(getDestination());
         RoutingPriorityValue.setIsFinal( getIsFinal() );

         // A null relation leaves the matching property of the value unset.
         if( getCarrierGroup()!= null )
         {
            // Carrier group and location are copied as their full value objects, while partition,
            // host and dial plan below are copied only as key values.
            RoutingPriorityValue.setCarrierGroup(getCarrierGroup().getCarrierGroupValue());
         }

         if( getLocation()!= null )
         {
            RoutingPriorityValue.setLocation(getLocation().getLocationValue());
         }

         if( getPartition()!= null )
         {
            RoutingPriorityValue.setPartition(getPartition().getPartitionKeyValue());
         }

         if( getHost()!= null )
         {
            RoutingPriorityValue.setHost( getHost().getHostKeyValue() );
         }

         if( getDialPlan()!= null )
         {
            RoutingPriorityValue.setDialPlan( getDialPlan().getDialPlanKeyValue() );
         }

      } catch (Exception e) {
         throw new EJBException(e);
      }

      return RoutingPriorityValue;
   }

   @Override
   public void setRoutingPriorityValue(RoutingPriorityValue valueHolder)
   {
      try {

         // The id is not written from the value, so the value's id does not move this entity to
         // another key.
         setPriority(valueHolder.getPriority());
         setSource(valueHolder.getSource());
         setDestination(valueHolder.getDestination());
         setIsFinal(valueHolder.getIsFinal());

         // carrierGroup =o=> RoutingPriority
         if( valueHolder.getCarrierGroup()!= null )
         {
            // Only the id of the related value is used; the entity found under that id becomes the
            // relation, and any other fields of the value are ignored.
            Long pk = valueHolder.getCarrierGroup().getId();
            CarrierGroupLocalHome home =
               LocalHomes.getCarrierGroupHome(true);
            // If no entity has this id, the `FinderException` is rethrown as `EJBException`;
            // fields set earlier in this method keep their new values.
            CarrierGroupLocal relation =
               home.findByPrimaryKey(pk);
            setCarrierGroup(relation);
         }
         else
         {
            // A null related value clears the relation instead of keeping the old one.
            setCarrierGroup(null);
         }

         // location =o=> RoutingPriority
         if( valueHolder.getLocation()!= null )
         {
            Long pk = valueHolder.getLocation().getId();
            LocationLocalHome home =
               LocalHomes.getLocationHome(true);
            LocationLocal relation =
               home.findByPrimaryKey(pk);
            setLocation(relation);
         }
         else
         {
            setLocation(null);
         }

         // partition =o=> RoutingPriority
         if( valueHolder.getPartition()!= null )
         {
            Long pk = valueHolder.getPartition().getId();
            PartitionLocalHome home =
               LocalHomes.getPartitionHome(true);
            PartitionLocal relation =
               home.findByPrimaryKey(pk);
            setPartition(relation);
         }
         else
         {
            setPartition(null);
         }

         // Host and dial plan follow the same lookup-or-clear rule as the relations above.
         if( valueHolder.getHost()!= null )
         {
            Long pk = valueHolder.getHost().getId();
            HostLocalHome home =
               LocalHomes.getHostHome(true);
            HostLocal relation =
               home.findByPrimaryKey(pk);
            setHost(relation);
         }
         else
         {
            setHost( null );
         }

         if( valueHolder.getDialPlan()!= null )
         {
            Long pk = valueHolder.getDialPlan().getId();
            DialPlanLocalHome home =
               LocalHomes.getDialPlanHome(true);
            DialPlanLocal relation =
               home.findByPrimaryKey(pk);
            setDialPlan( relation );
         }
         else
         {
            setDialPlan( null );
         }

      } catch (Exception e) {
         throw new EJBException(e);
      }

   }


}
