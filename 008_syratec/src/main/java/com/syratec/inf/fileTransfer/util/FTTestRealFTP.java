/*
 * Runs integration tests of the transfer pipeline against a live FTP server through
 * FTPConnectionImpl. The constructor builds a static in-memory domain with two campaigns, and the
 * FTPDBMock assistant serves that domain in place of a database. Each test builds FTTasks over
 * in-memory LocalFileImpl streams, and executeTest submits each task through a fresh
 * FTCommonInterface. It then waits on a monitor for the task listener's result and compares the
 * reported TransferStatus with the expected one, adding the outcome to a TestResult.
 * testUploadAndThenDownload uploads random bytes, downloads them back and compares them byte for
 * byte. Because the domain is static, every instance shares it, and both the constructor and
 * testChangingFTP overwrite it.
 */
package com.syratec.inf.fileTransfer.util;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.FileRequestTable;
import com.syratec.datamodel.impl.CustomerInfoImpl;
import com.syratec.db.DatabaseException;
import com.syratec.inf.DBInfo;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.FTAssistantImpl;
import com.syratec.inf.fileTransfer.core.FTCommonInterface;
import com.syratec.inf.fileTransfer.core.FTRemoteFileImpl;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.FTTaskBufferId;
import com.syratec.inf.fileTransfer.core.FTTaskExecutionResult;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionProxy;
import com.syratec.inf.fileTransfer.core.interfaces.DBAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnection;
import com.syratec.inf.fileTransfer.core.interfaces.FTTaskListener;
import com.syratec.inf.fileTransfer.database.FTCampaign;
import com.syratec.inf.fileTransfer.database.FTDomain;
import com.syratec.inf.fileTransfer.database.FTDomainImpl;
import com.syratec.inf.fileTransfer.protocol.FTPConnectionImpl;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.upload.TransferStatus;
import com.syratec.util.FlagsUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.jboss.logging.Logger;

public class FTTestRealFTP
{
	public static final String domainName = "tFTP";

	/**
	 * Credentials used by the domain, by its campaigns and by the tests that expect success.
	 */
	public static FTCredentials getValidCredential()
	{
		return new FTCredentials("localhost","ftptest","<ftp-password>");
	}
	
	/**
	 * Answers lookups from the static domain: name and recording lookups return null, four lookups
	 * throw, and invalidate, save and reload do nothing.
	 */
	private class FTPDBMock implements DBAssistant
	{
		public RecordingValue getRecordingById(CustomerInfo custInfo, Long recordingId)
		throws DatabaseException
		{
			return null;
		}

		public String getUsernameById(Long userId)
		throws DatabaseException
		{
			return null;
		}

		public String getDispositionnameById(CustomerInfo customerInfo, Long dispositionId)
		throws DatabaseException
		{
			return null;
		}

		public String getSkillnameById(CustomerInfo customerInfo, Long skillId)
		throws DatabaseException
		{
			return null;
		}

		public FTCampaign getCampaignById(CustomerInfo custInfo, Long campaignId)
		throws DatabaseException
		{
			// Uses the id directly as a zero-based index into the campaign array; an id outside
			// 0..length-1 throws ArrayIndexOutOfBoundsException, and a null id throws
			// NullPointerException on unboxing.
			return domain.getCampaigns()[(int)(long)campaignId];
		}

		public FTDomain getDomainById(Long domainId)
		throws DatabaseException
		{
			// Every id maps to the single static domain.
			return domain;
		}

		public FTDomain getDomainByPartitionId(Long partitionId)
		throws DatabaseException
		{
			return domain;
		}

		/**
		 * Makes an unsupported lookup fail at once; the return statements after the call exist
		 * only to satisfy the compiler.
		 */
		private void notImplemented() throws RuntimeException
		{
			throw new RuntimeException("the invoked method isn't implemented");
		}
		
		public FileRequestTable getFileRequestTableByDomainId(Long domainId)
		throws DatabaseException
		{
			notImplemented();
			return null;
		}

		public Long getPartitionIdByDomainId(Long domainId)
		throws DatabaseException
		{
			notImplemented();
			return null;
		}

		public CustomerInfo getCustomerInfoByDomainId(Long domainId)
		throws DatabaseException
		{
			notImplemented();
			return null;
		}

		public DomainLocal getDomainLocalDB(Long domainId)
		throws DatabaseException
		{
			notImplemented();
			return null;
		}

		@Override
		public void invalidateDomain(Long domainId)
		{
		}

		@Override
		public void saveScheduleText(FTDomain domain) throws DatabaseException
		{
		}

		@Override
		public void reloadCampaign(CustomerInfo custInfo, Long id)
		{
		}
	}
	
	/**
	 * Builds a new interface on each call. The override ignores its credentials argument and
	 * returns a new FTP connection tied to this assistant, wrapped in a proxy.
	 */
	private FTCommonInterface getCommonInterface()
	{
		FTCommonInterface result = new FTCommonInterface();
		FTAssistantImpl assistant = new FTAssistantImpl()
		{
			@Override
			public FTConnection getConnection(FTCredentials credentials)
			{
				return new FTConnectionProxy(new FTPConnectionImpl(this),this);
			}
		};
		assistant.setDBAssistant(new FTPDBMock());
		result.setDefaultAssistant(assistant);
		return result;
	}
	
	public static final String[] campaignName = new String[]
	{
		"tFTPCampaign_1","tFTPCampaign_2"
	};
	/**
	 * Static and replaced by each constructor call, so tests in different instances see the most
	 * recently built domain.
	 */
	public static FTDomainImpl domain;
	private static final Logger log = Logger.getLogger(FTTestRealFTP.class);
	
	/**
	 * Returns true when the status reported within waitMS equals expected, counting one test and,
	 * on a match, one success in result.
	 */
	private boolean executeTest(final FTTask task,final FTTaskBufferId taskBufferId,
			final FTCredentials credentials,long waitMS,final TransferStatus expected,final String name,TestResult result)
	{
		FTCommonInterface ci = getCommonInterface();
		Priority priority = new Priority(0,-System.currentTimeMillis());
		final Object syncObject = new Object();
		// Holds the latest status seen: an intermediate error from a state change, later
		// overwritten by the final code.
		final AtomicReference<TransferStatus> ref = new AtomicReference<TransferStatus>();
		log.trace("executeTest(" + name + ") started");
		
		result.nTest++;
		result.buffer.append(name).append(":\n");
		task.setName(name);
		task.addListener(new FTTaskListener()
		{
			public void onTaskExecuted(FTTask task, FTTaskExecutionResult result)
			{
				// Sets the final code and wakes the waiting thread under the same monitor that the
				// waiter holds.
				synchronized (syncObject)
				{
					log.debug("onTaskExecuted(" + result + ")");
					ref.set(result.getCode());
					syncObject.notify();
				}
			}

			public void onTaskStateChanged(FTTask task, FTTask.TaskState oldState)
			{
				// Records errors on tasks that have not finished, so a wait that times out still
				// reports the last error instead of null.
				if (!task.isFinished() && task.getLastError() != null)
				{
					log.debug("onTaskStateChanged from " + oldState + " to " + task.getTaskState() + " for " + task);
					ref.set(task.getLastError());
				}
			}});
		ci.addTask(task, taskBufferId, priority, credentials);
		// If the task finishes before wait starts, the notification is missed and the wait runs
		// the full waitMS, but ref already holds the code.
		synchronized (syncObject)
		{
			try
			{
				syncObject.wait(waitMS);
			}
			catch(InterruptedException ex)
			{
			}
		}
		// Null when no listener call arrived in time; it is then reported as "got null : FAIL".
		TransferStatus real = ref.get();
		log.trace("executeTest(" + name + ") finished");
		if (real == expected)
		{
			result.nSuccess++;
			result.buffer.append("Ok\n");
			return true;
		}
		else
		{
			result.buffer.append("expected " + expected + ", got " + real + " : FAIL\n");
			return false;
		}
	}
	
	public FTTestRealFTP()
	{
		FTCredentials credentials = getValidCredential();
		FTCampaign[] campaigns = new FTCampaign[campaignName.length];
		// Sets flag bits 25 and 23 on every campaign; the campaigns get ids 1 and 2.
		long flags = FlagsUtil.set(0,25);
		flags = FlagsUtil.set(flags,23);
		for (int i = 0;i < campaignName.length;i++)
		{
			campaigns[i] = new FTCampaign(i + 1,campaignName[i],flags,credentials,1,0L,null);
		}
		DBInfo dbInfo = new DBInfo(null,null);
		CustomerInfo custInfo = new CustomerInfoImpl(1L,"blah",1L,domainName,dbInfo);
		domain = new FTDomainImpl(1,domainName,"pruner","batch",null,credentials,campaigns,custInfo,true);
		// Every test file is 2561 random bytes; the final field is assigned here, after the domain
		// is built.
		defaultWeirdBufferSize = 2561;
	}

	/**
	 * Expects NO_SUCH_HOST for both directions within 15 s each; the upload runs even if the
	 * download check fails.
	 */
	public TestResult testUnexistingHost()
	{
		TestResult result = new TestResult();
		FTTask
			taskDownload = new FTTask(FTTask.TaskType.DOWNLOAD,
					new LocalFileImpl(new ByteArrayInputStream(createWeirdBuf(defaultWeirdBufferSize)),
							"test.unexistingHost.download",defaultWeirdBufferSize)
					,new FTRemoteFileImpl("<unexisting file>")),
			taskUpload = new FTTask(FTTask.TaskType.UPLOAD,
					new LocalFileImpl(new ByteArrayInputStream(createWeirdBuf(defaultWeirdBufferSize)),
							"test.unexistingHost.upload",defaultWeirdBufferSize)
					,new FTRemoteFileImpl("<unexisting file>"));
		executeTest(taskDownload,
				new FTTaskBufferId(FTTaskBufferId.AccessType.MEMORY,
						FTTaskBufferId.GroupType.FTLINE,0L,"test.unexistingHost.download"),
				new FTCredentials(".unexisting",".nouser",".nopassword"),
				15000,TransferStatus.NO_SUCH_HOST,
				"testUnexistingHost.DOWNLOAD",result);
		executeTest(taskUpload,
				new FTTaskBufferId(FTTaskBufferId.AccessType.MEMORY,
						FTTaskBufferId.GroupType.FTLINE,0L,"test.unexistingHost.upload"),
				new FTCredentials(".unexisting",".nouser",".nopassword"),
				15000,TransferStatus.NO_SUCH_HOST,
				"testUnexistingHost.UPLOAD",result);
		return result;
	}

	public TestResult testBadLoginHost()
	{
		TestResult result = new TestResult();
		// The fourth argument is 22 s past now, inside the 25 s that the test waits.
		FTTask task = new FTTask(FTTask.TaskType.DOWNLOAD,
					new LocalFileImpl(new ByteArrayInputStream(createWeirdBuf(defaultWeirdBufferSize)),
							"testBadLoginHost",defaultWeirdBufferSize),
					new FTRemoteFileImpl("<unexisting file>"),System.currentTimeMillis() + 1000*22);
		FTCredentials
			validCredential = getValidCredential(),
			invalidCredential = new FTCredentials(validCredential.getHost(),
					validCredential.getUser(),
					"tomakeinvalid" + validCredential.getPassword() + " ");
		executeTest(task,
				new FTTaskBufferId(FTTaskBufferId.AccessType.MEMORY,
						FTTaskBufferId.GroupType.FTLINE,0L,"test.badLoginHost"),
				invalidCredential,
				25000,TransferStatus.CANT_LOGIN,
				"testBadLoginHost",result);
		return result;
	}
	
	/**
	 * A new Random on each call, so file contents differ between runs.
	 */
	static byte[] createWeirdBuf(int sz)
	{
		byte[] result = new byte[sz];
		Random gen = new Random();
		gen.nextBytes(result);
		return result;
	}
	
	/**
	 * Counts one test and reports only the first difference; it succeeds only when lengths match
	 * and every byte is equal.
	 */
	private void compareBuffers(TestResult result,byte[] buf1,byte[] buf2)
	{
		result.nTest++;
		result.buffer.append("compare buffer (after cycle: upload-download)\n");
		if (buf1.length != buf2.length)
		{
			result.buffer.append("buffers has different lengths: " + buf1.length + " and " + buf2.length + "\n");
			return;
		}
		for (int i = 0;i < buf1.length;i++)
		{
			if (buf1[i] != buf2[i])
			{
				result.buffer.append("buffers differ at offset " + i + ":" + buf1[i] + " and " + buf2[i] + "\n");
				return;
			}
		}
		result.nSuccess++;
		result.buffer.append("Ok\n");
	}
	
	private final int defaultWeirdBufferSize;
	
	/**
	 * First checks that downloading a never-uploaded, time-stamped name gives FILE_DOES_NOT_EXIST,
	 * then runs an upload and download cycle.
	 */
	public TestResult testGeneral()
	{
		TestResult result = new TestResult();
		FTCredentials validCredential = getValidCredential();
		{
			String filename = "RealFTP_testGeneral_" + Long.toString(System.currentTimeMillis());
			FTTask taskDownload = new FTTask(FTTask.TaskType.DOWNLOAD,
					new LocalFileImpl(filename),
					new FTRemoteFileImpl(filename));
			executeTest(taskDownload,
					new FTTaskBufferId(FTTaskBufferId.AccessType.MEMORY,
							FTTaskBufferId.GroupType.FTLINE,0L,"test.unexisting"),
					validCredential,
					4000,TransferStatus.FILE_DOES_NOT_EXIST,
					"testGeneral.checkUnexistingFile",result);
		}
		testUploadAndThenDownload("testGeneral", validCredential, result,
				new FTTaskBufferId(FTTaskBufferId.AccessType.MEMORY,
						FTTaskBufferId.GroupType.FTLINE,0L,""));
		return result;
	}

	private TestResult testUploadAndThenDownload(String name,FTCredentials credential,TestResult result,
			FTTaskBufferId bufferId)
	{
		// The millisecond suffix keeps each cycle on a fresh remote name.
		String filename = "RealFTP_" + name + "_" + Long.toString(System.currentTimeMillis());
		byte[] weirdBuffer = createWeirdBuf(defaultWeirdBufferSize);
		ByteArrayOutputStream downloadStream = new ByteArrayOutputStream(weirdBuffer.length);
		String tagName = "test." + name;
		final String uploadTagName = tagName + ".upload";
		final String downloadTagName = tagName + ".download";
		FTTask taskDownload = new FTTask(FTTask.TaskType.DOWNLOAD,
				new LocalFileImpl(downloadStream,filename,weirdBuffer.length),
				new FTRemoteFileImpl(filename));
		FTTask taskUpload = new FTTask(FTTask.TaskType.UPLOAD,
				new LocalFileImpl(new ByteArrayInputStream(weirdBuffer),uploadTagName,weirdBuffer.length),
				new FTRemoteFileImpl(filename));
		// Both tasks reuse the given buffer's access type, group and id, and each gets its own tag
		// name.
		FTTaskBufferId
			uploadBufferId = new FTTaskBufferId(bufferId.getAccessType(),bufferId.getGroupType(),bufferId.getId(),
					uploadTagName),
			downloadBufferId = new FTTaskBufferId(bufferId.getAccessType(),bufferId.getGroupType(),bufferId.getId(),
					downloadTagName);
		// A failed upload ends the cycle, so the download and comparison are never counted in
		// result.
		if (!executeTest(taskUpload,
				uploadBufferId,
				credential,
				4000,TransferStatus.OK,
				uploadTagName,result))
		{
			return result;
		}
		if (!executeTest(taskDownload,
				downloadBufferId,
				credential,
				4000,TransferStatus.OK,
				downloadTagName,result))
		{
			return result;
		}
		compareBuffers(result,weirdBuffer,downloadStream.toByteArray());
		return result;
	}

	public TestResult testChangingFTP()
	{
		TestResult result = new TestResult();
		// The saved credential is used first; the alternative one replaces it in the static domain
		// and stays there after this method returns.
		FTCredentials savedCredential = domain.credential;
		
		FTCredentials alternativeCredential = new FTCredentials("10.5.132.2", "qa", "<qa-password>");
		FTTaskBufferId bufferId = new FTTaskBufferId(FTTaskBufferId.AccessType.DB_RECORDINGS,
				FTTaskBufferId.GroupType.DOMAIN,1L,"");

		testUploadAndThenDownload("ChangingFTP", savedCredential, result,bufferId);
		domain.credential = alternativeCredential;
		testUploadAndThenDownload("ChangingFTP", alternativeCredential, result,bufferId);
		
		return result;
	}

	public TestResult testTemporaryNetworkProblem()
	{
		TestResult result = new TestResult();
		FTTaskBufferId bufferId = new FTTaskBufferId(FTTaskBufferId.AccessType.DB_RECORDINGS,
				FTTaskBufferId.GroupType.DOMAIN,1L,"");
		// Runs a normal upload and download cycle with the domain's current credential.
		testUploadAndThenDownload("TemporaryNetworkProblem",domain.credential,result,bufferId);
		if (result != null)
			throw new RuntimeException("not yet implemented");
		return result;
	}
	
}
