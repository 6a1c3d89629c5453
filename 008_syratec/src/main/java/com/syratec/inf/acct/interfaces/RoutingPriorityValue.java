package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.HostKeyValue;
import com.syratec.inf.interfaces.PartitionKeyValue;

import java.io.Serializable;

/**
 * Serializable snapshot of a routing rule; each field has a flag that records whether it was ever
 * assigned, even to null.
 */
public class RoutingPriorityValue
    implements Serializable {

    private Long id;

    private boolean idHasBeenSet = false;

    private byte priority;

    private boolean priorityHasBeenSet = false;

    private String source;

    private boolean sourceHasBeenSet = false;

    private String destination;

    private boolean destinationHasBeenSet = false;

    private boolean isFinal;

    private boolean isFinalHasBeenSet = false;

    private CarrierGroupValue CarrierGroup;

    private boolean CarrierGroupHasBeenSet = false;

    private LocationValue Location;

    private boolean LocationHasBeenSet = false;

    private PartitionKeyValue Partition;

    private boolean PartitionHasBeenSet = false;

    private HostKeyValue Host;

    private boolean HostHasBeenSet = false;

    private DialPlanKeyValue DialPlan;

    private boolean DialPlanHasBeenSet = false;

    private Long pk;


    /**
     * Default constructor.
     */
    public RoutingPriorityValue() {
    }


    /**
     * Create an instance that copies its data from another.
     *
     * @param otherValue The RoutingPriorityValue to copy.
     */
    public RoutingPriorityValue(RoutingPriorityValue otherValue) {
        // The copy marks every field as set, even those never set on the source, and shares the
        // nested references rather than cloning them.
        this.id = otherValue.id;
        idHasBeenSet = true;
        this.priority = otherValue.priority;
        priorityHasBeenSet = true;
        this.source = otherValue.source;
        sourceHasBeenSet = true;
        this.destination = otherValue.destination;
        destinationHasBeenSet = true;
        this.isFinal = otherValue.isFinal;
        isFinalHasBeenSet = true;
        this.CarrierGroup = otherValue.CarrierGroup;
        CarrierGroupHasBeenSet = true;
        this.Location = otherValue.Location;
        LocationHasBeenSet = true;
        this.Partition = otherValue.Partition;
        PartitionHasBeenSet = true;
        this.Host = otherValue.Host;
        HostHasBeenSet = true;
        this.DialPlan = otherValue.DialPlan;
        DialPlanHasBeenSet = true;

        // Keeps pk in step with the copied id.
        pk = getId();
    }

    /**
     * Create an instance from the given field values.
     *
     * @param id The value of id.
     * @param priority The value of priority.
     * @param source The value of source.
     * @param destination The value of destination.
     * @param isFinal The value of isFinal.
     */

    public RoutingPriorityValue(Long id, byte priority, String source, String destination,  boolean isFinal) {
        // Reference fields are left null and their flags false; only the scalar fields count as
        // set.
        this.id = id;
        idHasBeenSet = true;
        this.priority = priority;
        priorityHasBeenSet = true;
        this.source = source;
        sourceHasBeenSet = true;
        this.destination = destination;
        destinationHasBeenSet = true;
        this.isFinal = isFinal;
        isFinalHasBeenSet = true;

        pk = getId();
     }


    public Long getPrimaryKey() {
        return pk;
    }

    /**
     * Assigns both pk and id and marks id as set, so the two never diverge through this path.
     */
    public void setPrimaryKey(Long pk) {
        this.pk = pk;
        setId(pk);
    }


    /**
     * Get the id field value.
     *
     * @return the id.
     */
    public Long getId()
    {
        return this.id;
    }

    /**
     * Set the id field value.
     *
     * @param id The id to set.
     */
    public void setId(Long id)
    {
        this.id = id;
        this.idHasBeenSet = true;

        // setId also moves pk, so either setter keeps both fields equal.
        pk = id;
    }

    /**
     * Identify if id field has been set.
     *
     * @return whether the id field has been set.
     */
    public boolean idHasBeenSet()
    {
        return idHasBeenSet;
    }

    /**
     * Get the priority field value.
     *
     * @return the priority.
     */
    public byte getPriority()
    {
        return this.priority;
    }

    /**
     * Set the priority field value.
     *
     * @param priority The priority to set.
     */
    public void setPriority(byte priority)
    {
        this.priority = priority;
        this.priorityHasBeenSet = true;
    }

    /**
     * Identify if priority field has been set.
     *
     * @return whether the priority field has been set.
     */
    public boolean priorityHasBeenSet()
    {
        return priorityHasBeenSet;
    }

    /**
     * Get the source field value.
     *
     * @return the source.
     */
    public String getSource()
    {
        return this.source;
    }

    /**
     * Set the source field value.
     *
     * @param source The source to set.
     */
    public void setSource(String source)
    {
        this.source = source;
        this.sourceHasBeenSet = true;
    }

    /**
     * Identify if source field has been set.
     *
     * @return whether the source field has been set.
     */
    public boolean sourceHasBeenSet()
    {
        return sourceHasBeenSet;
    }

    /**
     * Get the destination field value.
     *
     * @return the destination.
     */
    public String getDestination()
    {
        return this.destination;
    }

    /**
     * Set the destination field value.
     *
     * @param destination The destination to set.
     */
    public void setDestination(String destination)
    {
        this.destination = destination;
        this.destinationHasBeenSet = true;
    }

    /**
     * Identify if destination field has been set.
     *
     * @return whether the destination field has been set.
     */
    public boolean destinationHasBeenSet()
    {
        return destinationHasBeenSet;
    }

    /**
     * Get the isFinal field value.
     *
     * @return the isFinal.
     */
    public boolean getIsFinal()
    {
        return this.isFinal;
    }

    /**
     * Set the isFinal field value.
     *
     * @param isFinal The isFinal to set.
     */
    public void setIsFinal(boolean isFinal)
    {
        this.isFinal = isFinal;
        this.isFinalHasBeenSet = true;
    }

    /**
     * Identify if isFinal field has been set.
     *
     * @return whether the isFinal field has been set.
     */
    public boolean isFinalHasBeenSet()
    {
        return isFinalHasBeenSet;
    }

    /**
     * Get the CarrierGroup field value.
     *
     * @return the CarrierGroup.
     */
    public CarrierGroupValue getCarrierGroup()
    {
        return this.CarrierGroup;
    }

    /**
     * Set the CarrierGroup field value.
     *
     * @param CarrierGroup The CarrierGroup to set.
     */
    public void setCarrierGroup(CarrierGroupValue CarrierGroup)
    {
        // Unlike the scalar setters, this assignment makes no copy; changes to the passed value
        // are seen here.
        this.CarrierGroup = CarrierGroup;
        CarrierGroupHasBeenSet = true;
    }


    /**
     * Get the Location field value.
     *
     * @return the Location.
     */
    public LocationValue getLocation()
    {
        return this.Location;
    }

    /**
     * Set the Location field value.
     *
     * @param Location The Location to set.
     */
    public void setLocation(LocationValue Location)
    {
        this.Location = Location;
        LocationHasBeenSet = true;
    }


    /**
     * Get the Partition field value.
     *
     * @return the Partition.
     */
    public PartitionKeyValue getPartition()
    {
        return this.Partition;
    }

    /**
     * Set the Partition field value.
     *
     * @param Partition The Partition to set.
     */
    public void setPartition(PartitionKeyValue Partition)
    {
        this.Partition = Partition;
        PartitionHasBeenSet = true;
    }


    /**
     * Get the Host field value.
     *
     * @return the Host.
     */
    public HostKeyValue getHost()
    {
        return this.Host;
    }

    /**
     * Set the Host field value.
     *
     * @param Host The Host to set.
     */
    public void setHost(HostKeyValue Host)
    {
        this.Host = Host;
        HostHasBeenSet = true;
    }


    /**
     * Get the DialPlan field value.
     *
     * @return the DialPlan.
     */
    public DialPlanKeyValue getDialPlan()
    {
        return this.DialPlan;
    }

    /**
     * Set the DialPlan field value.
     *
     * @param DialPlan The DialPlan to set.
     */
    public void setDialPlan(DialPlanKeyValue DialPlan)
    {
        this.DialPlan = DialPlan;
        DialPlanHasBeenSet = true;
    }


    /**
     * Return the simple String representation of this value.
     *
     * @return the simple String representation of this value.
     */
    @Override
	public String toString() {
        // Only the scalar fields appear; the related objects are left out of the string.
        StringBuffer str = new StringBuffer("{");
        str.append("id=" + getId() + " priority=" + getPriority() + " source=" + getSource()
                + " destination=" + getDestination() + " isFinal=" + getIsFinal());
        str.append('}');
        return str.toString();
    }

    protected boolean hasIdentity() {
       return idHasBeenSet;
    }

    @Override
	public boolean equals(Object other) {
       if (this == other) return true;
       // An instance whose id was never set equals only itself, even when every field matches.
       if (! hasIdentity()) return false;

       if (other instanceof RoutingPriorityValue) {
          RoutingPriorityValue that = (RoutingPriorityValue) other;
          if (! that.hasIdentity()) return false;
          boolean lEquals = true;

          // Two null ids count as equal once both flags are set, for example after setId(null).
          if( this.id == null )
    	  {
             lEquals = lEquals && ( that.id == null );
    	  }
          else
    	  {
             lEquals = lEquals && ( this.id.equals( that.id ) );
    	  }

          lEquals = lEquals && isIdentical(that);
          return lEquals;
       }
       return false;
    }

    /**
     * Compares every field except id and ignores the has-been-set flags, so two rules can be
     * identical while not equal.
     */
    public boolean isIdentical(Object other) {
       if (other instanceof RoutingPriorityValue) {
          RoutingPriorityValue that = (RoutingPriorityValue) other;
          boolean lEquals = true;

          lEquals = lEquals && this.priority == that.priority;
          if( this.source == null )
           {
             lEquals = lEquals && ( that.source == null );
           }
           else
           {
             lEquals = lEquals && ( this.source.equals( that.source ) );
           }
          if( this.destination == null )
           {
             lEquals = lEquals && ( that.destination == null );
           }
           else
           {
             lEquals = lEquals && ( this.destination.equals( that.destination ) );
           }
          lEquals = lEquals && this.isFinal == that.isFinal;
          if( this.CarrierGroup == null )
    	  {
             lEquals = lEquals && ( that.CarrierGroup == null );
    	  }
          else
    	  {
             lEquals = lEquals && ( this.CarrierGroup.equals( that.CarrierGroup ) );
    	  }
          if( this.Location == null )
    	  {
             lEquals = lEquals && ( that.Location == null );
    	  }
          else
    	  {
             lEquals = lEquals && ( this.Location.equals( that.Location ) );
    	  }
          if( this.Partition == null )
    	  {
             lEquals = lEquals && ( that.Partition == null );
    	  }
          else
    	  {
             lEquals = lEquals && ( this.Partition.equals( that.Partition ) );
    	  }
          if( this.Host == null )
    	  {
             lEquals = lEquals && ( that.Host == null );
    	  }
          else
    	  {
             lEquals = lEquals && ( this.Host.equals( that.Host ) );
    	  }
          if( this.DialPlan == null )
    	  {
             lEquals = lEquals && ( that.DialPlan == null );
    	  }
          else
    	  {
             lEquals = lEquals && ( this.DialPlan.equals( that.DialPlan ) );
    	  }

          return lEquals;
       }
       return false;
    }

    @Override
	public int hashCode() {
       // Hashes id along with every field that equals compares, so equal values give equal hashes.
       int result = 17;
       result = 37 * result + (id != null ? id.hashCode() : 0);
       // Widening the byte to long and folding the high half keeps the usual pattern for long
       // fields; for priority 5 the term is 5.
       long l = priority;
       result = 37 * result + (int)(l ^ (l >>> 32));
       result = 37 * result + (source != null ? source.hashCode() : 0);
       result = 37 * result + (destination != null ? destination.hashCode() : 0);
       // True contributes 0 and false 1, the inverse of the common convention, yet it stays
       // consistent with equals.
       result = 37 * result + (isFinal ? 0 : 1);
       result = 37 * result + (CarrierGroup != null ? CarrierGroup.hashCode() : 0);
       result = 37 * result + (Location != null ? Location.hashCode() : 0);
       result = 37 * result + (Partition != null ? Partition.hashCode() : 0);
       result = 37 * result + (Host != null ? Host.hashCode() : 0);
       result = 37 * result + (DialPlan != null ? DialPlan.hashCode() : 0);
              return result;
    }

}
