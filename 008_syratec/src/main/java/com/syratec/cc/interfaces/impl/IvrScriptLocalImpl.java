/*
 * Adapts one IvrScript entity to the IvrScriptLocal interface, passing most getters and setters
 * straight through to the entity loaded by the base class. The query methods each run a named
 * query keyed on this object's primary key and turn the rows into values, names or local objects.
 * Local objects built here inherit this object's partition id, so they resolve in the same
 * partition. setIvrScriptValue writes the value and its backup through the current session in one
 * call.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.IvrScriptLocal;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.PDCampaignIvrScheduleValue;
import com.syratec.datamodel.entities.customer.IvrScript;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;

public class IvrScriptLocalImpl
	extends EntityLocalObject<IvrScript, IvrScriptLocal, Long>
	implements IvrScriptLocal
{
	public Long getId()
	{
		return getEntity().getId();
	}

	public Long getDomainId()
	{
		return getEntity().getDomainId();
	}

	public String getName()
	{
		return getEntity().getName();
	}

	public void setName( String name)
	{
		getEntity().setName( name);
	}

	public String getDescription()
	{
		return getEntity().getDescription();
	}

	public void setDescription( String description)
	{
		getEntity().setDescription( description);
	}

	public String getData1()
	{
		return getEntity().getData1();
	}

	/**
	 * Reads the entity's data field, not a field named backup.
	 */
	public String getBackup()
	{
		return getEntity().getData();
	}

	public int getVersion()
	{
		return getEntity().getVersion();
	}

	public void setVersion( int version)
	{
		getEntity().setVersion( version);
	}
        
	public IvrScriptValue getIvrScriptValue()
	{
		return getEntity().getIvrScriptValue();
	}
        
	public IvrScriptLightValue getIvrScriptLightValue()
	{
		return getEntity().getIvrScriptLightValue();
	}
        
	/**
	 * Applies the value first and then its backup, both in the same current session; a null value
	 * fails on the second step.
	 */
	public void setIvrScriptValue( IvrScriptValue value)
	{
		getEntity().setIvrScriptValue(getCurrentSession(), value);
		getEntity().setBackup( getCurrentSession(), value.getBackup());
	}

	public long getFlags()
	{
		return getEntity().getFlags();
	}

	public void setFlags( long flags)
	{
		getEntity().setFlags( flags);
	}
        
        /**
         * Runs the parent-id query for this script and wraps each returned id as a local object,
         * in query order; an empty result gives an empty collection.
         */
        public Collection<IvrScriptLocal> getParentScripts() 
        {            
		List<?> ids = getNamedQuery("IvrScript.selectParentScriptIdsById")
			.setParameter("id", getPrimaryKey())
			.list();            
            List<IvrScriptLocal> locals = new ArrayList<IvrScriptLocal>( ids.size());
            for (Iterator<?> iter = ids.iterator(); iter.hasNext();)
			{
                // The query must return Long ids, or this cast fails.
                Long id = (Long) iter.next();
                locals.add( createLocalObject(IvrScriptLocalImpl.class, getPartitionId(), id));
            }
            // Unlike the name lists below, callers cannot add to or remove from this collection.
            return Collections.unmodifiableCollection(locals);
        }
        
        /**
         * Copies each returned row, cast to String, into a new mutable list in query order.
         */
        public List<String> getRelatedCampaignNames() throws FinderException
		{
		List<?> entities = getNamedQuery("IvrScript.selectRelatedCampaignNamesById")
			.setParameter("id", getPrimaryKey())
			.list();            
		List<String> values = new ArrayList<String>( entities.size());
		for (Iterator<?> iter = entities.iterator(); iter.hasNext();)
			{
			String value = (String) iter.next();
			values.add( value);
			}
		return values;
        }
        
	public List<String> getParentScriptNames()
	{
		List<?> entities = getNamedQuery("IvrScript.selectParentScriptNamesById")
			.setParameter("id", getPrimaryKey())
			.list();            
        List<String> values = new ArrayList<String>( entities.size());
        for (Iterator<?> iter = entities.iterator(); iter.hasNext();)
			{
			String value = (String) iter.next();
			values.add( value);
			}
        return values;
	}
        
	/**
	 * Each row is an Object[] whose first three columns map by position to the value's
	 * constructor, for example {5L, "A", "B"} becomes new PDCampaignIvrScheduleValue(5L, "A",
	 * "B").
	 */
	public Collection<PDCampaignIvrScheduleValue> getRelatedCampaignsIvrScheduleValues() 
	{            
	List<?> ids = getNamedQuery("IvrScript.selectCampaignIdNameIvrScheduleById")
		.setParameter("id", getPrimaryKey())
		.list();            
	List<PDCampaignIvrScheduleValue> values = new ArrayList<PDCampaignIvrScheduleValue>( ids.size());
	for (Iterator<?> iter = ids.iterator(); iter.hasNext();)
		{
		Object[] objs = (Object[]) iter.next();
		values.add( new PDCampaignIvrScheduleValue((Long) objs[0], (String) objs[1], (String) objs[2]));
		}
	return values;
	}}
