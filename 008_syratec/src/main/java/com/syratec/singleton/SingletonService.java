/*
 * Manages maintenance notices through JMX operations and drives the emails sent for them. Create,
 * update and delete run inside a joinable transaction using the provider ID resolved at startup,
 * and selectNoticeSentEmails renders the sent-email rows of a notice as CSV text. Sending is
 * delegated to a NoticeEmailSender that runs work on this class's thread pool: create and update
 * trigger an asynchronous send for all active notices once their transaction has ended, a daily
 * schedule does the same, and a NoticeUpdateMessage received over DCCom triggers a send for that
 * one notice. initializeService must run before any operation, since providerId is null until
 * then.
 */
package com.syratec.singleton;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.NoticeUpdateMessage;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.NoticeLocal;
import com.syratec.inf.interfaces.NoticeSentEmailsLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.RoleLocal;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccSchedule;
import com.syratec.service.annotations.VccService;
import com.syratec.util.CollectionDecorator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(name=SingletonService.SERVICE_NAME, roles="singleton", dependsOn={"EJB", "DCComRmq", "Persistence"})
@MBean(objectName=SingletonService.OBJECT_NAME, description = "Singleton Service.")
public class SingletonService implements DCComMessageListener
{	
	public static final String SERVICE_NAME = "Singleton";
	public static final String OBJECT_NAME = "five9.inf:service=" + SERVICE_NAME;
	
	@Inject
	private Logger log;
	@Inject
	private DCComProvider dccomProvider;
		
	// Set once in initializeService; every operation except the two that take a providerId
	// parameter scopes its lookups with this value.
	private Long providerId;

	// Threads are named "Singleton-<pool size at creation>/Idle"; the "/" is required, because
	// beforeExecute and afterExecute cut the name at its first "/" to keep the prefix.
	private final ThreadFactory threadFactory = new ThreadFactory()
	{
		private ThreadGroup tg = new ThreadGroup("Singleton-Thread-Pool");

		@Override
		public Thread newThread(Runnable r)
		{
			// executor is a field declared further down, but it is only read here when a thread is
			// created, by which time construction has finished.
			return new Thread(tg, r, "Singleton-" + executor.getPoolSize() + "/Idle");
		}
	};
	// Core size 0, no upper bound and a SynchronousQueue mean a task is never queued: it goes to
	// an idle thread or a new thread is made, and threads idle for 30 seconds exit, so the pool
	// can shrink to zero.
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), threadFactory) 
	{
	    protected void beforeExecute(Thread t, Runnable r) 
	    {
	    	// While a task runs, the suffix after the first "/" is replaced by the task's
	    	// toString, e.g. "Singleton-0/Idle" becomes "Singleton-0/" + r; a "/" inside the task
	    	// text does no harm because the first "/" lies in the prefix.
	    	String oldName = Thread.currentThread().getName();
        	String newPrefix = oldName.substring(0, oldName.indexOf("/"));
            Thread.currentThread().setName(newPrefix + "/" + r.toString());
        };

	    protected void afterExecute(Runnable r, Throwable t) 
	    {
        	String oldName = Thread.currentThread().getName();
        	String newPrefix = oldName.substring(0, oldName.indexOf("/"));
            Thread.currentThread().setName(newPrefix + "/Idle");
	    }
	};	
	
	// Shares the pool above; it is started with the provider ID in initializeService and stopped
	// in destroyService.
	private final NoticeEmailSender noticeEmailSender = new NoticeEmailSender(executor);

	@MBeanOperation(
			description="Send emails for all active notices", 
			impactType=MBeanOperation.ImpactType.ACTION
			)
	public boolean sendEmailsForAllActiveNotices()
	{
		// Runs on the caller's thread and returns the sender's result.
		return noticeEmailSender.sendEmailsForAllActiveNotices(providerId);
	}

	// Fires once a day from the given start, and can also be invoked over JMX; it only hands the
	// work to the sender.
	@VccSchedule(
			startDate="2012-01-01 12:01:00", 
			period=1, 
			unit=TimeUnit.DAYS)
	@MBeanOperation(
			description="Asynchronously send emails for all active notices", 
			impactType=MBeanOperation.ImpactType.ACTION
			)
	public void sendEmailsForAllActiveNoticesAsync()
	{
		noticeEmailSender.sendEmailsForAllActiveNoticesAsync(providerId);
	}

	@MBeanOperation(
			description="Send emails for notice with the given ID", 
			impactType=MBeanOperation.ImpactType.ACTION
			)
	public boolean sendEmailsForActiveNotice(@MBeanParameter(name="noticeId", description="ID of a specified notice") Long noticeId,
			@MBeanParameter(name="providerId", description="ID of provider") Long providerId)
	{
		// Unlike most operations this uses the caller's providerId, not the field.
		return noticeEmailSender.sendEmailsForActiveNotice(noticeId, providerId);
	}
	
	@MBeanOperation(
			description="Asynchronously send emails for notice with the given ID", 
			impactType=MBeanOperation.ImpactType.ACTION
			)
	public void sendEmailsForActiveNoticeAsync(@MBeanParameter(name="noticeId", description="ID of a specified notice") Long noticeId,
			@MBeanParameter(name="providerId", description="ID of provider") Long providerId)
	{
		noticeEmailSender.sendEmailsForActiveNoticeAsync(noticeId, providerId);
	}
	
	@MBeanOperation(
			description="Create new maintenance notice", 
			impactType=MBeanOperation.ImpactType.ACTION
			)
	public long createNotice(
			@MBeanParameter(name="subject", description="Notice subject") String subject,
			@MBeanParameter(name="publishTime", description="Notice publish time in milliseconds") long publishTime,
			@MBeanParameter(name="unpublishTime", description="Notice unpublish time in milliseconds") long unpublishTime,
			@MBeanParameter(name="text", description="Notice text") String text,
			@MBeanParameter(name="authorUserName", description="User name of author") String authorUserName,
			@MBeanParameter(name="domainHostNames", description="Comma-separated list of domain host names or null (empty string)") String domainHostNames,
			@MBeanParameter(name="domainNames", description="Comma-separated list of domain names or null (empty string)") String domainNames,
			@MBeanParameter(name="roleNames", description="Comma-separated list of user role names or null (empty string)") String roleNames)
	{
		// Every lookup and change below joins this transaction; tx.end in finally runs whether or
		// not commit was reached.
		Transaction tx = TransactionUtils.beginJoinableTransaction();
		long id;
		try
		{
			ProviderLocal providerLocal = LocalHomes.getProviderHome(true).findByPrimaryKey(providerId); 
			UserMainLocal userMainLocal = LocalHomes.getUserMainHome(true).findByName(authorUserName); 
			NoticeLocal noticeLocal = LocalHomes.getNoticeHome(true).create(subject, publishTime, unpublishTime, text, userMainLocal, providerLocal);
			// Null or blank skips the association. The split regex absorbs spaces around commas
			// and drops trailing empties, so " a , b ,," gives " a" and "b", which trim turns into
			// "a" and "b"; inner empty entries as in "a,,b" are skipped.
			if(domainHostNames != null && domainHostNames.trim().length() > 0)
			{ 
				Collection<DomainHostLocal> locals  = new ArrayList<DomainHostLocal>(); 
				for(String name : domainHostNames.split("\\s*,\\s*"))
				{
					name = name.trim();
					if(name.length() > 0)
						locals.add(LocalHomes.getDomainHostHome(true).findByNameProviderId(name, providerId));
				}
				// If no name survives, the association is left unset rather than set to an empty
				// collection.
				if(!locals.isEmpty())
					noticeLocal.setDomainHosts(locals);
			}
			if(domainNames != null && domainNames.trim().length() > 0)
			{ 
				Collection<DomainLocal> locals  = new ArrayList<DomainLocal>(); 
				for(String name : domainNames.split("\\s*,\\s*"))
				{
					name = name.trim();
					if(name.length() > 0)
						locals.add(LocalHomes.getDomainHome(true).findByNameProviderId(name, providerId));
				}
				if(!locals.isEmpty())
					noticeLocal.setDomains(locals);
			}
			if(roleNames != null && roleNames.trim().length() > 0)
			{ 
				Collection<RoleLocal> locals  = new ArrayList<RoleLocal>(); 
				for(String name : roleNames.split("\\s*,\\s*"))
				{
					name = name.trim();
					if(name.length() > 0)
						locals.add(LocalHomes.getRoleHome(true).findByName(name));
				}
				if(!locals.isEmpty())
					noticeLocal.setRoles(locals);
			}

			// The ID is read inside the transaction, before commit.
			id = noticeLocal.getId();
			tx.commit();
		}
		catch(Throwable e)
		{
			// Any failure, including a name that cannot be found, is logged and reported as -1,
			// and no email send is triggered.
			log.error("Exception when creating maintenance notice", e);
			return -1;
		}
		finally
		{
			tx.end();
		}
		
		// Runs only after the transaction has ended, so the sender can see the committed notice.
		sendEmailsForAllActiveNoticesAsync();
		return id;
	}
	
	@MBeanOperation(
			description="Update maintenance notice", 
			impactType=MBeanOperation.ImpactType.ACTION
			)
	public boolean updateNotice(
			@MBeanParameter(name="noticeId", description="ID of notice to update") long noticeId, 
			@MBeanParameter(name="subject", description="New notice subject or null") String subject,
			@MBeanParameter(name="publishTime", description="New notice publish time in milliseconds or -1") long publishTime, 
			@MBeanParameter(name="unpublishTime", description="New notice unpublish time in milliseconds or -1") long unpublishTime,
			@MBeanParameter(name="text", description="New notice text or -1") String text,
			@MBeanParameter(name="domainHostNames", description="Comma-separated list of new domain host names or null (empty string)") String domainHostNames,
			@MBeanParameter(name="domainNames", description="Comma-separated list of new domain names or null (empty string)") String domainNames,
			@MBeanParameter(name="roleNames", description="Comma-separated list of new user role names or null (empty string)") String roleNames)
	{
		Transaction tx = TransactionUtils.beginJoinableTransaction();
		try
		{
			NoticeLocal noticeLocal = LocalHomes.getNoticeHome(true).findByIdProviderId(noticeId, providerId);
			final long start = noticeLocal.getPublishTime();
			final long end = noticeLocal.getUnpublishTime();
			final long now = System.currentTimeMillis();
			// Strict bounds: with start 1000 and end 2000, now 1000 or 2000 is not active, while
			// now 1500 is.
			final boolean active = now > start && now < end;
				
			if(subject != null)
			{
				// Throwing skips commit and lands in the catch, which returns false; setters
				// already called earlier in this block have run within the transaction.
				if(active)
					throw new Exception("Unable to update subject for notice " + noticeId + ": notice is alredy active");
				noticeLocal.setName(subject);
			}

			// Any negative value leaves the time unchanged; zero is stored.
			if(publishTime >= 0)
			{ 
				if(active)
					throw new Exception("Unable to update publishTime for notice " + noticeId + ": notice is alredy active");
				noticeLocal.setPublishTime(publishTime);
			}

			// The unpublish time can change even while the notice is active, unlike subject,
			// publish time and text.
			if(unpublishTime >= 0)
				noticeLocal.setUnpublishTime(unpublishTime);

			// Text is replaced whenever the argument is non-null.
			if(text != null)
			{
				if(active)
					throw new Exception("Unable to update text for notice " + noticeId + ": notice is alredy active");
				noticeLocal.setText(text);
			}

			// Lists replace existing associations only when they hold at least one name; null or
			// blank leaves the current ones in place, so this operation cannot clear them.
			if(domainHostNames != null && domainHostNames.trim().length() > 0)
			{ 
				Collection<DomainHostLocal> locals  = new ArrayList<DomainHostLocal>(); 
				for(String name : domainHostNames.split("\\s*,\\s*"))
				{
					name = name.trim();
					if(name.length() > 0)
						locals.add(LocalHomes.getDomainHostHome(true).findByNameProviderId(name, providerId));
				}
				if(!locals.isEmpty())
					noticeLocal.setDomainHosts(locals);
			}
			if(domainNames != null && domainNames.trim().length() > 0)
			{ 
				Collection<DomainLocal> locals  = new ArrayList<DomainLocal>(); 
				for(String name : domainNames.split("\\s*,\\s*"))
				{
					name = name.trim();
					if(name.length() > 0)
						locals.add(LocalHomes.getDomainHome(true).findByNameProviderId(name, providerId));
				}
				if(!locals.isEmpty())
					noticeLocal.setDomains(locals);
			}
			if(roleNames != null && roleNames.trim().length() > 0)
			{ 
				Collection<RoleLocal> locals  = new ArrayList<RoleLocal>(); 
				for(String name : roleNames.split("\\s*,\\s*"))
				{
					name = name.trim();
					if(name.length() > 0)
						locals.add(LocalHomes.getRoleHome(true).findByName(name));
				}
				if(!locals.isEmpty())
					noticeLocal.setRoles(locals);
			}
			
			tx.commit();
		}
		catch(Throwable e)
		{
			log.error("Exception when updatating maintenance notice " + noticeId, e);
			return false;
		}
		finally
		{
			tx.end();
		}
		
		sendEmailsForAllActiveNoticesAsync();
		return true;
	}
	
	@MBeanOperation(
			description="Delete maintenance notice", 
			impactType=MBeanOperation.ImpactType.ACTION
			)
	public boolean deleteNotice(@MBeanParameter(name="noticeId", description="ID of notice to delete") long noticeId)
	{
		// Deletion triggers no email send, unlike create and update.
		Transaction tx = TransactionUtils.beginJoinableTransaction();
		try
		{
			NoticeLocal noticeLocal = LocalHomes.getNoticeHome(true).findByIdProviderId(noticeId, providerId);
			noticeLocal.remove();
			
			tx.commit();
			return true;
		}
		catch(Throwable e)
		{
			log.error("Exception when deleting maintenance notice " + noticeId, e);
			return false;
		}
		finally
		{
			tx.end();
		}
	}
	
	// Doubles each quote, then wraps the value in quotes if it contains a space, comma, semicolon,
	// CR or LF; e.g. He said "hi" becomes "He said ""hi""". Null is returned unchanged.
	private static String formatCSVString(String str)
	{
		if(str != null)
		{
			str = str.replace("\"", "\"\"");
			if(str.indexOf(' ') >= 0 || str.indexOf(',') >= 0 || str.indexOf(';') >= 0 || str.indexOf('\r') >= 0 || str.indexOf('\n') >= 0)
			{
				str = '\"' + str + '\"';
			}
		}
		return str;
	}
	
	@MBeanOperation(
			description="Select sent emails for maintenance notice", 
			impactType=MBeanOperation.ImpactType.ACTION
			)
	public String selectNoticeSentEmails(@MBeanParameter(name="noticeId", description="ID of notice") long noticeId)
	{
		Transaction tx = TransactionUtils.beginJoinableTransaction();
		try
		{
			StringBuilder out = new StringBuilder(256);
			// The notice is looked up by ID only, not scoped by providerId.
			Collection<NoticeSentEmailsLocal> locals  = CollectionDecorator.genericsCast(LocalHomes.getNoticeSentEmailsHome(false).findByNoticeId(noticeId)); 
			for(NoticeSentEmailsLocal local : locals)
			{
				// Each row is email, status, create time, update time, domain name, campaign name;
				// a null value, including a missing domain, is written by StringBuilder as the
				// text "null".
				out.append(formatCSVString(local.getEmail())).append(',');
				out.append(local.getStatus()).append(',');
				out.append(local.getCreateTime()).append(',');
				out.append(local.getUpdateTime()).append(',');
				DomainLocal domainLocal = local.getDomain();
				out.append(domainLocal != null ? formatCSVString(domainLocal.getName()) : null).append(',');
				out.append(formatCSVString(local.getCampaignName())).append('\n');
			}
			
			tx.commit();
			return out.toString();
		}
		catch(Throwable e)
		{
			log.error("Exception when selecting sent emails for maintenance notice " + noticeId, e);
			// Null marks failure, distinct from the empty string returned when the notice has no
			// sent emails.
			return null;
		}
		finally
		{
			tx.end();
		}
	}

	@PostConstruct
	private void initializeService() 
	{
		// Must be set before the listener is added and the sender started, since both
		// onDCComMessage and the sender use it.
		providerId = EJBUtils.getThisProviderId();

		dccomProvider.addListener(this);
		noticeEmailSender.start(providerId);

		log.info("Singleton Service started, provider ID: " + providerId);
	}

	@PreDestroy
	private void destroyService() 
	{
		// Stops in the reverse order of startup.
		noticeEmailSender.stop();
		dccomProvider.removeListener(this);

		log.info("Singleton Service stopped");
	}

	@Override
	public void onDCComMessage(String dataCenterName, String hostname, Serializable message)
	{
		// Other message types are ignored; the send uses this service's own providerId, not
		// anything from the sender of the message.
		if(message instanceof NoticeUpdateMessage)
		{ 
			final long noticeId = ((NoticeUpdateMessage)message).getNoticeId();
			sendEmailsForActiveNoticeAsync(noticeId, providerId);
		}
	}
}
