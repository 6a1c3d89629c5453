/*
 * Collects transfer statistics for one FTP server, labelled by ftpInfo. Each onTransfer call takes
 * a duration in whole seconds and a rate from the transfer's context, adds them to the overall
 * counters and to either the upload or the download counters, counts successes and keeps the
 * details object. toString shows average, maximum and minimum for each counter pair, and
 * toTransferListString lists each recorded details entry on its own line.
 */
package com.syratec.upload;

import com.syratec.upload.interfaces.FTPDetails;
import com.syratec.upload.interfaces.TransferContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.jboss.logging.Logger;

public class TransferStatistics implements Serializable {

	private static final long serialVersionUID = -7180330968744020845L;

	private static final org.jboss.logging.Logger log = Logger.getLogger(TransferStatistics.class);

	StatisticValueLong transferTimeStat = new StatisticValueLong();
	StatisticValueLong kbpsStat = new StatisticValueLong();

	// statistic for upload operation:
	StatisticValueLong transferTimeUploadStat = new StatisticValueLong();
	StatisticValueLong kbpsUploadStat = new StatisticValueLong();

	// statistic for download operation:
	StatisticValueLong transferTimeDownloadStat = new StatisticValueLong();
	StatisticValueLong kbpsDownloadStat = new StatisticValueLong();

	int successUploadCount;
	int successDownloadCount;
	int successCount;

	// brief info about the corresponding ftp server
	String ftpInfo;

	// details of each transfer
	ArrayList<FTPDetails> transferList = new ArrayList<FTPDetails>();

	TransferStatistics(String ftpInfo) {
		this.ftpInfo = ftpInfo;
	}

	/**
	 * Synchronized so that counters and list are updated together when several transfers finish at
	 * the same time.
	 */
	public synchronized void onTransfer(FTPDetails transferDetails, int kb, boolean isUpload) {
		if (log.isDebugEnabled()) {
			log.debug("Attempting TransferStatistics::onTransfer : kb=" + kb + ", details = " + transferDetails);
		}
		long transferTime = 0;
        TransferContext context = transferDetails.context;
        long start = context.getStart();
        long end = context.getEnd();

        // A start or end of -1 means the time is not known, and the duration is then taken as 0.
        if (end != -1 && start != -1) {
	        // Integer division to whole seconds: start 1000 and end 4500 give 3500/1000 = 3.
	        transferTime = (end - start) / 1000;
        } else {
        	transferTime = 0;
        }

        // With 900 kb over 3 s this gives 300; a duration of 0 (unknown or under one second)
        // avoids the division by zero and records the raw kb instead.
        long kbps = (transferTime == 0 ? kb : (kb / transferTime));

        boolean success = (transferDetails.context.getTransferResult() == TransferStatus.OK);

		// if no success kbps is 0
		if (!success) {
			// A failed transfer still adds its duration but adds a rate of 0, which pulls the rate
			// average and minimum down.
			kbps = 0;
		}
		transferTimeStat.addValue(transferTime);
		kbpsStat.addValue(kbps);

		if (success) {
			successCount++;
		}

		if (isUpload) {
			transferTimeUploadStat.addValue(transferTime);
			kbpsUploadStat.addValue(kbps);
			if (success)
				successUploadCount++;
		} else {
			transferTimeDownloadStat.addValue(transferTime);
			kbpsDownloadStat.addValue(kbps);
			if (success)
				successDownloadCount++;
		}

		// Every details object is kept, so the list grows with each transfer recorded.
		transferList.add(transferDetails);
	}

	public String toTransferListString() {
		if (log.isDebugEnabled()) {
			log.debug("Attempting TransferStatistics::toTransferListString...");
		}
		StringBuilder sbuf = new StringBuilder("List Status :: ");
		Iterator iter = transferList.iterator();
		while (iter.hasNext()) {
			sbuf.append("\n" + iter.next());
		}
		return sbuf.toString();
	}

	/**
	 * Returns the live list itself, so callers see later additions.
	 */
	public ArrayList getTransferList() {
		return transferList;
	}

	private static String makeStatString(StatisticValueInt value) {
		StringBuilder buf = new StringBuilder();
		buf.append("[ (avg,max,min) : (");
		buf.append(value.getAvg());
		buf.append(",");
		buf.append(value.getMax());
		buf.append(",");
		buf.append(value.getMin());
		buf.append(") ]");
		return buf.toString();
	}

	private static String makeStatString(StatisticValueLong value) {
		StringBuilder buf = new StringBuilder();
		buf.append("[ (avg,max,min) : (");
		buf.append(value.getAvg());
		buf.append(",");
		buf.append(value.getMax());
		buf.append(",");
		buf.append(value.getMin());
		buf.append(") ]");
		return buf.toString();
	}

	@Override
	public String toString() {
		if (log.isDebugEnabled()) {
			log.debug("Attempting TransferStatistics::toString...");
		}
		StringBuffer buf = new StringBuffer();
		buf.append(ftpInfo + "\n");
		// Before any transfer is recorded, each average prints as NaN, because the division is 0.0
		// by 0, and max and min print as 0 from the dummy marker.
		buf.append("     Transfer: Time" + makeStatString(transferTimeStat) + ", Kbps" + makeStatString(kbpsStat) + "\n");
		buf.append("     Upload:   Time" + makeStatString(transferTimeUploadStat) + ", Kbps" + makeStatString(kbpsUploadStat) + "\n");
		buf.append("     Download: Time" + makeStatString(transferTimeDownloadStat) + ", Kbps" + makeStatString(kbpsDownloadStat) + "\n");

		return buf.toString();
	}
}
