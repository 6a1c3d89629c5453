/*
 * Sends notice emails, such as maintenance announcements, for notices whose publish window covers
 * the current moment. Recipients are the addresses in each affected domain's settings plus the
 * notice addresses of that domain's campaigns. Public entry points either run synchronously after
 * waiting on ReplicationUtils, or queue the same work on this instance's dispatcher. start
 * schedules one delayed run for all active notices of a provider, and stop cancels it and clears
 * the dispatcher queue. The core routine reads notices and domains in one transaction, drops
 * addresses already recorded for each notice, commits one record per new address and only then
 * sends, marking the record FAILED if sending throws.
 */
package com.syratec.singleton;

import com.syratec.cc.interfaces.DomainSettingsUtil;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.db.replication2.ReplicationUtils;
import com.syratec.inf.NoticeSentEmailsStatus;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainInfoValue;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.MailUtil;
import com.syratec.inf.interfaces.NoticeEmailInfo;
import com.syratec.inf.interfaces.NoticeLocal;
import com.syratec.inf.interfaces.NoticeLocalHome;
import com.syratec.inf.interfaces.NoticeSentEmailsLocal;
import com.syratec.inf.interfaces.NoticeSentEmailsLocalHome;
import com.syratec.telecom.EventDispatcher;
import com.syratec.telecom.NamedEventDispatcher;
import com.syratec.util.EmailUtils;
import com.syratec.util.URLNotificationAcceptGenerator;
import com.syratec.util.URLNotificationUtil;
import com.sun.mail.smtp.SMTPMessage;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.ejb.FinderException;
import javax.mail.Message;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.util.ByteArrayDataSource;

import org.jboss.logging.Logger;

/**
 * Класс для отправки email-уведомлений об объявлении таких вещей, как "техработы".
 * Отправляет уведомления по email'ам кампаний затронутых доменов
 * и по всем email'ам, указанным в настройках домена.  
 */
public class NoticeEmailSender {
	
	private static final Logger log = Logger.getLogger(NoticeEmailSender.class);
	
	/**
	 * Value of the From header; it can be overridden by a system property. The reply-to value
	 * below is set as the SMTP envelope sender, not as a Reply-To header.
	 */
	private static final String NOTICE_EMAILS_FROM_ADDRESS = System.getProperty("five9.mn.emails.from.address", "\"VCC Notifications\" <maintenance-notice-no-reply@notices.example>");
	private static final String NOTICE_EMAILS_REPLYTO_ADDRESS = System.getProperty("five9.mn.emails.replyto.address", "maintenance-notice-no-reply@notices.example");
	
	/**
	 * Both placeholders are filled with String.replace, so every occurrence is substituted. The
	 * message placeholder is filled once per notice; the acknowledge-link placeholder is filled
	 * once per recipient.
	 */
	private final static String EMAIL_TEMPLATE_VAR_ACKNOWLEDGE_LINK = "${ACKNOWLEDGE_LINK}";
	private final static String EMAIL_TEMPLATE_VAR_NOTIFICATION_MESSAGE = "${NOTIFICATION_MESSAGE}";
	
	/**
	 * Classpath fallback, used when no template file property is set or the file cannot be read.
	 */
	private final static String EMAIL_TEMPLATE_RESOURCE_NAME = "resources/templates/notice_emails.template";
	
	/** Задержка старта рассылки email-уведомлений по-умолчанию */
	private static final long DEFAULT_START_DELAY = 15 * 60 * 1000; // 15 minutes
	
	/**
	 * Runs DelayTask and backs the NamedEventDispatcher; when it is null the dispatcher is null
	 * too.
	 */
	private final Executor executor;
	private final EventDispatcher dispatcher;
	private final String emailTemplate;
	private final boolean emailTemplateHasAckLink;
	/**
	 * Volatile so that stop, called from another thread, sees the task stored by start.
	 * DelayTask.run resets it to null when it finishes.
	 */
	private volatile DelayTask delayTask = null;
	
	/**
	 * Plain snapshot of a notice, copied inside the first transaction so the sending loop needs no
	 * entity from it. domains holds the ids of the affected domains, which are the keys into the
	 * shared domains map.
	 */
	private static class NoticeInfo {
		
		public final Long id;
		public final String subject;
		public final String text;
		public final Collection<Long> domains = new ArrayList<Long>(200);
		
		public NoticeInfo(Long id, String subject, String text) {
			this.id = id;
			this.subject = subject;
			this.text = text;
		}
	}
	
	/**
	 * emails is keyed by the lower-cased extracted address, so forms that differ only in case or
	 * display name collapse to one entry. The first entry put for a key wins: domain-level
	 * addresses (campaign name null) go in before campaign ones.
	 */
	private static class DomainInfo {
		
		public final long partitionId;
		public final long domainId;
		
		private final Map<String, NoticeEmailInfo> emails = new HashMap<String, NoticeEmailInfo>();

		public DomainInfo(long partitionId, long domainId) {
			this.partitionId = partitionId;
			this.domainId = domainId;
		}
	}
	
	/**
	 * One-shot cancellable delay. The latch serves only as a cancel signal, never as a completion
	 * signal.
	 */
	private class DelayTask implements Runnable {
		
		public final CountDownLatch latch = new CountDownLatch(1);

		public final long interval;
		public final long providerId;
		
		public DelayTask(long interval, long providerId) {
			this.interval = interval;
			this.providerId = providerId;
		}

		@Override
		public void run() {
			try {
				// await returns false only when the interval passes with no countDown, so an
				// interrupt() before the timeout, or an InterruptedException, skips the send.
				if (!latch.await(interval, TimeUnit.MILLISECONDS)) {
					// Hands the work to the dispatcher instead of doing it on this executor
					// thread.
					sendEmailsForAllActiveNoticesAsync(providerId);
				}
			} catch (InterruptedException e) {
				// do nothing
			}
			delayTask = null;
		}
		
		public void interrupt() {
			latch.countDown();
		}
		
		@Override
		public String toString() {
			return "DelayTask[" + this.interval + " ms]";
		}
	}
	
	/**
	 * The template is loaded once, and its acknowledge-link check is done once. Bodies with no
	 * link placeholder therefore never ask the URL generator for a per-record link.
	 */
	public NoticeEmailSender(Executor executor) {
		this.executor = executor;
		this.dispatcher = executor != null ? new NamedEventDispatcher(executor) : null;
		this.emailTemplate = loadEmailTemplate(System.getProperty("five9.mn.emails.template.filename"));
		this.emailTemplateHasAckLink = this.emailTemplate.contains(EMAIL_TEMPLATE_VAR_ACKNOWLEDGE_LINK);
	}
	
	/**
	 * Запускает отправку email-уведомлений с задержкой.
	 */
	public void start(long providerId) {
		// A delay of zero or less means start schedules nothing. With the default, the first run
		// happens 900000 ms after start unless stop intervenes.
		long delayMs = getStartDelay(); 
		if (delayMs > 0) {
			DelayTask task = new DelayTask(delayMs, providerId);
			delayTask = task;
			executor.execute(task);
		}
	}
	
	/**
	 * Cancels a pending delayed run and discards queued dispatcher work. A run that is already
	 * executing is not stopped.
	 */
	public void stop() {
		DelayTask task = delayTask;
		delayTask = null;
		if (task != null) {
			task.interrupt();
		}
		dispatcher.clearQueue();
	}
	
	/** То же, что {@link #sendEmailsForActiveNotice(Long, Long)}, но для всех активных на текущий момент объявлений */
	public boolean sendEmailsForAllActiveNotices(Long providerId) {
		// With a null noticeId the core routine needs a non-null providerId. A null one throws
		// IllegalArgumentException inside its try, and this returns false.
		ReplicationUtils.waitMainDBRWToROReplication();
		return sendEmailsForNoticeInternal(null, providerId);
	}
	
	/** То же, что {@link #sendEmailsForAllActiveNotices(Long)}, но ассинхронно, асинхронность гарантируется EventDispatcher'ом для данного экземпляра */
	public void sendEmailsForAllActiveNoticesAsync(final Long providerId) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				ReplicationUtils.waitMainDBRWToROReplication();
				sendEmailsForNoticeInternal(null, providerId);
			}
			
			@Override
			public String toString() {
				return "sendEmailsForAllActiveNotices"; 
			}
		};
		
		// Without a dispatcher, each call starts its own thread, so concurrent runs are possible.
		if (dispatcher != null) {
			dispatcher.execute(task);
		} else {
			new Thread(task).start();
		}
	}
	
	/**
	 * Returns true even when the notice is not found for the provider or lies outside its publish
	 * window; in both cases nothing is sent.
	 */
	public boolean sendEmailsForActiveNotice(Long noticeId, Long providerId) {
		ReplicationUtils.waitMainDBRWToROReplication();
		return sendEmailsForNoticeInternal(noticeId, providerId);
	}
	
	/** То же, что {@link #sendEmailsForActiveNotice(Long, Long)}, но ассинхронно, асинхронность гарантируется EventDispatcher'ом для данного экземпляра */
	public void sendEmailsForActiveNoticeAsync(final Long noticeId, final Long providerId) {
		dispatcher.execute(new Runnable() {
			@Override
			public void run() {
				ReplicationUtils.waitMainDBRWToROReplication();
				sendEmailsForNoticeInternal(noticeId, providerId);
			}
			
			@Override
			public String toString() {
				return "sendEmailsForActiveNotice[" + noticeId + "]"; 
			}
		});
	}
	
	/**
	 * The property is read in milliseconds on every start call. Unparseable text logs a warning
	 * and yields DEFAULT_START_DELAY; "0" or a negative value disables the delayed run.
	 */
	private static long getStartDelay() {
		String prop = System.getProperty("five9.mn.emails.send.start.delay");
		if (prop != null) {
			try {
				return Long.parseLong(prop);
			} catch (NumberFormatException e) {
				log.warn("Unable to parse delay in five9.mn.emails.send.start.delay, default delay will be used");
			}
		}
		return DEFAULT_START_DELAY;
	}
	
	/**
	 * Reads the stream to its end in 4096-byte chunks and decodes the whole buffer as UTF-8, so
	 * multi-byte characters split across chunks stay intact.
	 */
	private static String readDataFromStream(InputStream is) throws IOException {
		byte[] buf = new byte[4096];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(buf.length);
		int iRes;
		while ((iRes = is.read(buf)) != -1) {
			bos.write(buf, 0, iRes);
		}
		return new String(bos.toByteArray(), "UTF-8");
	}
	
	private static String readFile(String filename) throws Exception {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filename);
			return readDataFromStream(fis);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
	}
	
	/**
	 * Tries the file named by the system property, then the classpath resource, then falls back to
	 * the bare message placeholder. With that last fallback the body is just the notice text.
	 */
	private String loadEmailTemplate(String filename) {
		if (filename != null) {
			try {
				return readFile(filename);
			} catch (Throwable e) {
				log.warn("Exception when loading email template for maintenace notices from file \"" + filename + "\", use default");
			}
		}
		
		InputStream is = null;
		try {
			is = getClass().getClassLoader().getResourceAsStream(EMAIL_TEMPLATE_RESOURCE_NAME);
			// A missing resource makes getResourceAsStream return null; the read then throws, and
			// the catch below supplies the fallback.
			return readDataFromStream(is);
		} catch (Exception e) {
			log.warn("Exception when loading email template for maintenace notices from resource \"" + EMAIL_TEMPLATE_RESOURCE_NAME + "\"");
			return EMAIL_TEMPLATE_VAR_NOTIFICATION_MESSAGE;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
	}
	
	/**
	 * Builds and sends one HTML message per recipient string. Transport.send throws on failure,
	 * and the caller turns that into a FAILED record.
	 */
	private static void sendEmail(NoticeInfo noticeInfo, DomainInfo domainInfo, NoticeEmailInfo emailInfo, DataSource body) throws Exception {
		Session mailSession = MailUtil.getJavamailSession();
		
		SMTPMessage msg = new SMTPMessage(mailSession);
		
		msg.setFrom(new InternetAddress(NOTICE_EMAILS_FROM_ADDRESS));
		// Parses the original string in non-strict mode, so a display name kept with the address
		// survives into the To header.
		msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(emailInfo.getEmailString(), false));
		msg.setEnvelopeFrom(NOTICE_EMAILS_REPLYTO_ADDRESS);
		msg.setSubject(noticeInfo.subject);
		msg.setHeader("X-Mailer", "Acme Notice Mailer");
		msg.setSentDate(new Date());
		msg.setDataHandler(new DataHandler(body));
		
		Transport.send(msg);
	}
	
	// Алгортим работы следующий:
	// 1. Список всех объявлений, пересекающихся по времени с текущим моментом, получаем и сохраняем 
	// 2. Далее для каждого объявления ищем список доменов, которых оно касается
	// 3. Для всех доменов ищем список email-адресов, на которые слать письма
	// 4. Из наборов email'ов удаляем те, по которым ранее уже письма отправлялись, остальные заносим в базу, 
	//    в случае неудачи записи email пропускаем
	// 5. Рассылаем письма по полученным наборам доменов/email'ов
	private boolean sendEmailsForNoticeInternal(Long noticeId, Long providerId) {

		if (noticeId == null) {
			log.debug("Trying to send emails for active notices on provider " + providerId);
		} else if (providerId != null) {
			log.debug("Trying to send emails for active notice " + noticeId + " on provider " + providerId);
		} else {
			log.debug("Trying to send emails for active notice " + noticeId);
		}
		
		NoticeLocalHome noticeHome = LocalHomes.getNoticeHome(false);
		
		// Мы работаем так:
		// 1. Начинаем одну транзакцию, в которой получаем все данные, нужные нам для работы и далее работаем в цикле с отдельными транзакциями.
		// 2. Получаем список объявлений, пересекающихся с текущим моментом времени
		// 3. Получаем список доменов и домен-левел email-адресов для каждого объявления
		// 4. Завершаем первую транзакцию.
		// 5. Для каждого объявления получаем список email'ов, которым уже ранее было разослано это объявление
		//    и убираем эти адреса из списка всех email'ов
		// 6. Для каждого email'а добавляем запись в базу о том, для объявления с таким-то id на такой-то адрес мы собираемся это объявление послать.
		//    Если выполнение транзакции завершилось неудачей - email такой-то в список рассылки не добавляем.
		// 7. После успешной записи письмо сразу отправляется, при ошибке отправки запись помечается как FAILED.
		Collection<NoticeInfo> notices = new ArrayList<NoticeInfo>();
		Map<Long, DomainInfo> domains = new HashMap<Long, DomainInfo>();
		
		// First transaction: every notice, domain and domain-setting read happens here, before any
		// record is written.
		Transaction tx = TransactionUtils.beginJoinableTransaction();
		try {
			Collection<NoticeLocal> noticeLocals;
			if (noticeId != null) { 
				noticeLocals = new ArrayList<NoticeLocal>(1);
				NoticeLocal noticeLocal;
				if (providerId != null) {
					try {
						// A FinderException means the notice does not belong to this provider; it
						// is treated as nothing to do and reported as success.
						noticeLocal = noticeHome.findByIdProviderId(noticeId, providerId);
					} catch (FinderException e) {
						// объявление не найдено у этого провайдера
						return true;
					}
				} else {
					noticeLocal = noticeHome.findByPrimaryKey(noticeId);
				}
				long now = System.currentTimeMillis();
				// Both bounds are strict, so a notice is skipped at exactly its publish or
				// unpublish millisecond.
				if (noticeLocal.getPublishTime() < now && now < noticeLocal.getUnpublishTime()) {
					noticeLocals.add(noticeLocal);
				}
			} else {
				if (providerId == null)
					throw new IllegalArgumentException("providerId is null");
				
				noticeLocals = noticeHome.getActiveNotices(providerId);
			}
			
			for (NoticeLocal notice: noticeLocals) {
				NoticeInfo noticeInfo = new NoticeInfo(notice.getId(), notice.getName(), notice.getText());
				Collection<DomainInfoValue> affectedDomains = notice.getAffectedDomains();
				// A domain shared by several notices gets one DomainInfo. Its settings are read
				// only on first sight, and later notices reuse it.
				for (DomainInfoValue domainValue: affectedDomains) {
					noticeInfo.domains.add(domainValue.getDomainId());
					
					DomainInfo domainInfo = domains.get(domainValue.getDomainId());
					if (domainInfo == null) {
						domainInfo = new DomainInfo(domainValue.getPartitionId(), domainValue.getDomainId());
						domains.put(domainValue.getDomainId(), domainInfo);
						
						// домен-левельн email'ы получаем только для самого первого упоминание домена
						try {
							DomainConfig cfg = DomainSettingsUtil.getLocalHome(domainValue.getPartitionId()).getDomainConfig(domainValue.getDomainId());
							String emailsString = cfg.getMaintenanceNoticeNotificationEmails();
							if (emailsString != null) {
								// Splits on commas and semicolons. A part whose address cannot be
								// extracted is logged and skipped without dropping the rest of the
								// domain.
								for (String email: EmailUtils.splitEmails(emailsString, ",;")) {
									try {
										String addr = EmailUtils.extractEmailAddress(email);
										String lowerAddr = addr.toLowerCase();
										if (!domainInfo.emails.containsKey(lowerAddr)) {
											domainInfo.emails.put(lowerAddr, new NoticeEmailInfo(null, email));
										}
									} catch (Throwable e) {
										log.error("Unable to extract email address from email string: '" + email + "' (domainId " + domainValue.getDomainId() + "), email will be skipped", e);
									}
								}
							}
						} catch (Throwable e) {
							log.error("Exception when getting notice emails from settings of domain " + domainValue.getDomainId() + ", domain level emails will be skipped", e);
						}
						
					}
				}
				notices.add(noticeInfo);
			}
			
			tx.commit();
		} catch (Throwable e) {
			log.error("Exception when processing notice emails", e);
			return false;
		} finally {
			tx.end();
		}
		
		// With no active notices, campaign lookups and sending are skipped and the result is true.
		if (!notices.isEmpty()) {
			// кампания-левел email'ы получаем для каждого затронутого домена
			for (DomainInfo domainInfo: domains.values()) {
				try {
					// Campaign addresses are added after the domain-level ones. An address present
					// in both keeps the domain-level entry, whose campaign name is null.
					Collection<NoticeEmailInfo> infos = PDCampaignUtil.getLocalHome(domainInfo.partitionId).findNoticeEmailsByDomainId(domainInfo.domainId);
					for (NoticeEmailInfo info: infos) {
						for (String email: EmailUtils.splitEmails(info.getEmailString(), ",;")) {
							try {
								String addr = EmailUtils.extractEmailAddress(email);
								String lowerAddr = addr.toLowerCase();
								if (!domainInfo.emails.containsKey(lowerAddr)) {
									domainInfo.emails.put(lowerAddr, new NoticeEmailInfo(info.getCampaignName(), email));
								}
							} catch (Throwable e) {
								log.error("Unable to extract email address from email string: '" + email + "' (domainId " + domainInfo.domainId + ", campaign '" + info.getCampaignName() + "'), email will be skipped", e);
							}
						}
					}
				} catch (Throwable e) {
					log.error("Exception when getting campaign notice emails for domain " + domainInfo.domainId + ", all campaign level emails for this domain will be skipped", e);
				}
			}
						
			URLNotificationAcceptGenerator ackUrlGen;
			try {
				// Without a URL generator nothing is sent and the run returns false, even though
				// no records were written.
				ackUrlGen = URLNotificationUtil.getURLGenerator();
			} catch (Exception e) {
				log.error("Exception when processing notice emails - unable to get ACK URL generator", e);
				return false;
			}
			
			for (NoticeInfo notice: notices) {
				try {
					// Union of lower-cased addresses across the notice's domains, used only to ask
					// which of them were already recorded for this notice.
					Collection<String> allEmails = new HashSet<String>();
					for (Long domainId: notice.domains) {
						DomainInfo info = domains.get(domainId);
						if (info != null) {
							allEmails.addAll(info.emails.keySet());
						}
					}
					NoticeSentEmailsLocalHome emailsSentHome = LocalHomes.getNoticeSentEmailsHome(true);
					Set<String> alreadySentEmails = emailsSentHome.getAlreadySentEmails(notice.id, allEmails);
					// For example, if 3 addresses are collected and all 3 are already recorded,
					// the notice is skipped without building a body.
					if (alreadySentEmails.size() < allEmails.size()) {
						// только в том случае, если выяснилось, что остались еще емейлы, по которым ранее не рассылалось это объявление, мы рассылаем
						Set<String> noticeEmails = new HashSet<String>();
						// Message text is substituted once per notice; the acknowledge link is
						// substituted per recipient further down.
						String body = emailTemplate.replace(EMAIL_TEMPLATE_VAR_NOTIFICATION_MESSAGE, notice.text);
						for (Long domainId: notice.domains) {
							DomainInfo domainInfo = domains.get(domainId);
							if (domainInfo != null) {
								for (Map.Entry<String, NoticeEmailInfo> entry: domainInfo.emails.entrySet()) {
									// noticeEmails keeps an address listed under two affected
									// domains from getting two records. Whichever domain the loop
									// reaches first owns the record.
									if (!alreadySentEmails.contains(entry.getKey()) && !noticeEmails.contains(entry.getKey())) {
										noticeEmails.add(entry.getKey());
										
										NoticeEmailInfo emailInfo = entry.getValue();
										Long recordId;
										long recordCreateTs = 0;
										// отдельная транзакция на каждый email
										tx = TransactionUtils.beginJoinableTransaction();
										try {
											NoticeLocal noticeLocal = LocalHomes.getNoticeHome(true).findByPrimaryKey(notice.id);
											DomainLocal domainLocal = LocalHomes.getDomainHome(true).findByPrimaryKey(domainInfo.domainId);
											recordCreateTs = System.currentTimeMillis();
											// The record is committed with status SENT and the
											// same timestamp in both time fields before any mail
											// goes out. The later failure path can only downgrade
											// it to FAILED.
											NoticeSentEmailsLocal record = emailsSentHome.create(
													entry.getKey(),
													noticeLocal, 
													domainLocal, 
													recordCreateTs,
													recordCreateTs,
													emailInfo.getCampaignName(), 
													NoticeSentEmailsStatus.SENT);
											recordId = record.getId();
											tx.commit();
										} catch (Throwable e) {
											log.error("Exception when adding record to notice_sent_emails table, email " + emailInfo + " will be skipped", e);
											recordId = null;
										} finally {
											tx.end();
										}
										
										// Mail goes only to addresses whose record committed, so
										// an address without a record receives nothing in this
										// run.
										if (recordId != null) {
											// пытаемся послать письмо, отмечаем по результата этого события статус записи в notice_sent_emails
											DataSource ds = new ByteArrayDataSource(
													emailTemplateHasAckLink ? body.replace(EMAIL_TEMPLATE_VAR_ACKNOWLEDGE_LINK, ackUrlGen.getURL(recordId, recordCreateTs)) : body,
													"text/html");
											try {
												sendEmail(notice, domainInfo, emailInfo, ds);
												if (log.isTraceEnabled()) {
													log.trace("Notice '" + notice.subject + "' [" + notice.id + "]: email sent to '" + emailInfo.getEmailString() + "'");
												}
											} catch (Throwable e) {
												// mark notice_sent_emails as failed
												log.warn("Exception when trying to send email " + entry.getValue() + " for notice '" + notice.subject + "' [" + notice.id + "], email will be marked as failed", e);
												// SendFailedException carries per-address outcomes,
												// and these are logged to show which recipients were
												// rejected.
												if (e instanceof SendFailedException) {
													SendFailedException x = (SendFailedException)e;
													log.warn("Invalid addresses: " + Arrays.toString(x.getInvalidAddresses()));
													log.warn("Valid unsent addresses: " + Arrays.toString(x.getValidUnsentAddresses()));
													log.warn("Valid sent addresses: " + Arrays.toString(x.getValidSentAddresses()));
												}
												// A separate transaction downgrades the just-created
												// record to FAILED. If that update fails too, the
												// record stays SENT.
												tx = TransactionUtils.beginJoinableTransaction();
												try {
													NoticeSentEmailsLocal local = emailsSentHome.findByPrimaryKey(recordId);
													local.setStatus(NoticeSentEmailsStatus.FAILED);
													tx.commit();
												} catch (Throwable ee) {
													log.error("Exception when updating record " + recordId + " in notice_sent_emails table, noticeId " + notice.id + ", email " + emailInfo, ee);
													recordId = null;
												} finally {
													tx.end();
												}
											}
										}
									}
								}
							}
						}
					}
				} catch (Throwable e) {
					// An error on one notice is logged and the loop moves on to the remaining
					// notices.
					log.error("Exception when trying to send emails for notice '" + notice.subject + "' [" + notice.id + "], notice will be skipped", e);
				}
			}
			
		}
		
		// True means the run finished, not that every email was delivered; individual failures are
		// only logged or recorded as FAILED.
		return true;
	}
}
