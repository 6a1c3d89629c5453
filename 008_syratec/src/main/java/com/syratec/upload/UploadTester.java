/*
 * Builds dCount lists of fCount realtime UploadDetails jobs and submits each list to the shared
 * UploadQueue as a batch list, so the queue must already be initialized with batch mode, and with
 * realtime mode for the jobs to run. main runs one list of five jobs on a new thread.
 */
package com.syratec.upload;

import com.syratec.upload.interfaces.UploadDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UploadTester implements Runnable {
	private static final SimpleDateFormat dayOfRecordingFmt = new SimpleDateFormat("M/d/yyyy");
	int dCount;
	int fCount;
	String filename;
	String host;

	public UploadTester(int dCount, int fCount, String filename, String host){
		this.dCount = dCount;
		this.fCount = fCount;
		this.filename = filename;
		this.host = host;
	}

	public void run() {
		UploadQueue uplQ = UploadQueue.getUploadQueue();
		// Formats today's date as M/d/yyyy with the slashes replaced by underscores.
		String day = dayOfRecordingFmt.format(new Date()).replace('/','_');
		for (int j=1; j<=dCount; j++) {
			ArrayList aList = new ArrayList();
			UploadDetails uplD = null;
			for (int i=1; i<=fCount; i++) {
				uplD = new UploadDetails();
				uplD.context.realTime = true;
				uplD.uploadSourceFile = "/home/ftpuser/" + filename;
				uplD.uploadTargetLocation = "recordo";
				uplD.uploadTargetName = "D24"+j;
				uplD.uploadTargetDate = day;
				uplD.uploadTargetFile = filename+"_"+i;
				// For j = 1 this gives "record_1#user1:user1@" followed by the host; every job in
				// one list shares it.
				uplD.ftpInfo = "record_"+j+"#user"+j+":user"+j+"@"+host;
				aList.add(uplD);
			}
			// Submitted under the last job's ftpInfo; with fCount of 0, uplD stays null and this
			// line throws.
			uplQ.uploadTheList(uplD.ftpInfo, aList, false);
		}
	}

	public static void main(String[] args) throws Exception {
		UploadTester uplT = new UploadTester(1,5,"","ftp-host.example");
		new Thread(uplT).start();
	}
}
