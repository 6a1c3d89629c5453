/*
 * Binds one shared ColorCodingRule to one GaugeOwner and takes colour, comparison, value, priority
 * and gauge from the rule. ColorCodingRuleMaker keeps these per owner and uses equals to skip
 * duplicates and to find instances to remove.
 */
package com.syratec.cc.ui.supervisor.colorcoding;

import com.syratec.cc.ui.supervisor.alert.ComparisonType;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.OwnerKind;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;

import java.awt.Color;

public class ColorCodingRuleInstance implements IRule 
                      , Comparable<ColorCodingRuleInstance>
{
	private final ColorCodingRule type;
	private final GaugeOwner owner;
	
	/**
	 * Both the rule and the owner are required; either one being null throws at once.
	 */
	public ColorCodingRuleInstance(ColorCodingRule type, GaugeOwner owner) 
															throws NullPointerException {
		if((type == null) || (owner == null)){
			throw new NullPointerException();
		}
		
		this.type = type;
		this.owner = owner;
	}
	
	@Override
	public Color getColor() {
		return type.getColor();
	}
	
	@Override
	public ComparisonType getComparisonType() {
		return type.getComparisonType();
	}
	
	public OwnerKind getKind(){
		return type.getKind();
	}

	@Override
	public GaugeOwner getOwner() {
		return owner;
	}

	@Override
	public int getPriority() {
		return type.getPriority();
	}

	@Override
	public Object getValue() {
		return type.getValue();
	}

	/**
	 * Ordering follows the rules' priorities, with the lower priority first.
	 */
	@Override
	public int compareTo(ColorCodingRuleInstance o) {
		return type.compareTo(o.type);
	}
	
	@Override
	public boolean isGaugeSpecified()
	{
		return type.isGaugeSpecified();
	}
	
	@Override
	public Gauge getGauge()
	{
		return type.getGauge();
	}
	
	/**
	 * Two instances match when they share an owner and both are gauge rules on the same gauge or
	 * both are kind rules of the same kind, with colour and value the same objects, since == is
	 * used. Comparison type and priority are ignored. Any other object falls back to
	 * Object.equals.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof ColorCodingRuleInstance)
		{
			ColorCodingRuleInstance other = (ColorCodingRuleInstance)obj;
			
			if(this == other)
			{
				return true;
			}
			
			if (!other.getOwner().equals(this.getOwner()))
			{
				return false;
			}
			
			if(other.type.isGaugeSpecified() && this.type.isGaugeSpecified())
			{
				if(other.type.getGauge() == this.type.getGauge() &&
				   other.type.getColor() == this.type.getColor() &&
				   other.type.getValue() == this.type.getValue())
				{
					return true;
				}				
			}else if(!other.type.isGaugeSpecified() && !this.type.isGaugeSpecified()){
				if(other.type.getKind() == this.type.getKind() &&
				   other.type.getColor() == this.type.getColor() &&
				   other.type.getValue() == this.type.getValue())
				{
					return true;
				}				
			}
			
			return false;			
		}
		
		return super.equals(obj);
	}
	
	@Override
	public int hashCode()
	{
		// The hash is the bound rule's full hash; the owner does not feed into it.
		return this.type.hashCode();
	}
	
}
