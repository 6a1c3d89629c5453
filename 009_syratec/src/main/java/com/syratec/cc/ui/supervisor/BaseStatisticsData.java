/*
 * Base for a statistics sheet. update rebuilds the list of gauge owners from the storage for the
 * group's owner kind, keeps only the owners the filter accepts, and then notifies the registered
 * Runnable listeners. Readers use size, at and getOwners on the most recently built list. Before
 * the first update, size returns 0 and getOwners returns null.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.ui.supervisor.dashboard.DashboardManager;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.stats.filters.StatsDataFilter;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;
import com.syratec.cc.ui.supervisor.storage.GaugeOwners;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.util.ListenersProxy;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseStatisticsData implements StatisticsData
{
	private final ListenersProxy<Runnable> listeners = ListenersProxy.create(Runnable.class);

	private final Storage storage;
	private final GaugeGroup group;
	private final boolean total;
	private List<GaugeOwner> list;
	private final StatsDataFilter filter;

	public BaseStatisticsData(Storage storage, GaugeGroup group, StatsDataFilter filter, boolean total)
	{
		// Uses the fuller constructor and registers the sheet with the dashboard by default.
		this(storage, group, filter, total, true);
	}

	public BaseStatisticsData(Storage storage, GaugeGroup group, StatsDataFilter filter, boolean total, boolean addSheet)
	{
		this.storage = storage;
		this.group = group;
		this.filter = filter;
		this.total = total;

		if (addSheet)
		{
			// register new sheet
			if (DashboardManager.getInstance().isSupported())
				DashboardManager.getInstance().addSheet(this);
		}
	}

	@Override
	public GaugeOwner at(final int index)
	{
		return list.get(index);
	}

	@Override
	public int size()
	{
		if(list != null)
			return list.size();
		return 0;
	}

	@Override
	public GaugeGroup getGaugeGroup()
	{
		return group;
	}

	@Override
	public Storage getStorage()
	{
		return storage;
	}

	@Override
	public boolean hasTotal()
	{
		return total;
	}

	@Override
	public void addListener(final Runnable listener)
	{
		listeners.addListener(listener);
	}

	@Override
	public void update()
	{
		// Holds the storage's monitor while owners are read and listeners run, so other code that
		// synchronizes on storage waits until the listeners have finished.
		synchronized (storage)
		{
			List<GaugeOwner> old = list;
			// A new list is swapped in rather than clearing the old one, so a list returned
			// earlier by getOwners keeps its contents. The old size, or 128 on first use, is the
			// starting capacity.
			list = new ArrayList<>(old != null ? old.size() : 128);

			final GaugeOwners owners = storage.at(group.getOwnerKind());
			final int size = owners.size();
			for (int i = 0; i < size; ++i)
			{
				final GaugeOwner owner = owners.at(i);
				if (addOwner(owner))
					list.add(owner);
			}

			// Listeners run once per update, even when no owner passed the filter.
			listeners.proxy().run();
		}
	}

	@Override
	public List<GaugeOwner> getOwners()
	{
		return list;
	}

	protected boolean addOwner(final GaugeOwner owner)
	{
		// A null filter accepts every owner.
		return filter != null ? filter.verify(owner) : true;
	}
}
