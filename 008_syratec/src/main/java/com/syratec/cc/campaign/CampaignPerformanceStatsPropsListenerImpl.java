/*
 * Hands campaign performance stats property changes to the campaign controller on a single-thread
 * child executor, coalescing bursts. Each change overwrites one atomic slot. Only a change that
 * finds the slot empty schedules a run. That run keeps delivering the newest value until it can
 * clear the slot, so values that are replaced before delivery are skipped.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.campaign.interfaces.QueuedExecutor;
import com.syratec.cc.interfaces.CampaignPerformanceStatsProps;
import com.syratec.cc.interfaces.CampaignPerformanceStatsPropsListener;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.jboss.logging.Logger;

public class CampaignPerformanceStatsPropsListenerImpl implements CampaignPerformanceStatsPropsListener, Runnable {
	private final CCCampaignController ccc;
	private final QueuedExecutor executor;
	private final Logger log;
	private final AtomicReference<CampaignPerformanceStatsProps> latestStatsProps;
	
	public CampaignPerformanceStatsPropsListenerImpl( CCCampaignController ccc, Logger log ) {
		this.ccc = ccc;
		this.log = Logger.getLogger(log.getName(), "StatsPropsListener");
		this.latestStatsProps = new AtomicReference<CampaignPerformanceStatsProps>(null);
		// Uses one worker thread, so runs never overlap and deliveries stay in order.
		executor = ccc.getScheduledThreadPool().createFixedSizeChildExecutor("StatsPropsListener", 1);
	}

	@Override
	public void onCampaignPerformanceStatsPropsChange(CampaignPerformanceStatsProps props) {
		try {
			log.debug("onCampaignPerformanceStatsPropsChange[" + props + "]");
			// A non-null previous value means a run is already scheduled or in progress and will
			// pick up this newer value.
			final CampaignPerformanceStatsProps prev = latestStatsProps.getAndSet(props);
			if ( prev == null ) {
				executor.execute(this);
			}			
		} catch ( RejectedExecutionException ree ) {
			log.debug("Change of CampaignPerformanceStatsProps[" + props + "] is rejected");
		} catch ( Exception ex ) {
			log.error("Unexpected exception", ex);
		}
	}

	@Override
	public void run() {
		CampaignPerformanceStatsProps statsProps = null;
		// The compare is by identity. It clears the slot only if no newer props arrived after the
		// last delivery; otherwise the loop reads and delivers the newer value. The first pass
		// compares against null, so it fails whenever props are waiting.
		while ( !latestStatsProps.compareAndSet(statsProps, null) ) {
			statsProps = latestStatsProps.get();
			try {
				// A runtime failure is logged so that later values are still delivered and the
				// slot is still cleared.
				ccc.onCampaignPerformanceStatsPropsChange(statsProps);
			} catch ( RuntimeException ex ) {
				log.error("Unexpected exception", ex);
			}
		}
	}
}
