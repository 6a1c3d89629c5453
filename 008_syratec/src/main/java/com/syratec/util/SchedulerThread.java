package com.syratec.util;

/**
 * Worker thread of a {@link SchedulerThreadPoolExecutor}: its name is
 * {@code <prefix><separator><number>}, followed by {@code <separator><suffix>} while the task it
 * runs has set a suffix (e.g. the schedule being processed).
 */
public class SchedulerThread extends Thread {

	private final String namePrefix;
	private final String separator;
	private final int threadNumber;
	/**
	 * Volatile because the task's thread sets it while other threads read it.
	 */
	private volatile String nameSuffix;

	public SchedulerThread(Runnable target, String namePrefix, String separator, int threadNumber) {
		super(target);
		this.namePrefix = namePrefix;
		// A null separator becomes "" so that no name contains "null".
		this.separator = separator == null ? "" : separator;
		this.threadNumber = threadNumber;
		updateName();
	}

	public String getNamePrefix() {
		return namePrefix;
	}

	public int getThreadNumber() {
		return threadNumber;
	}

	/** The name without the suffix: {@code <prefix><separator><number>}. */
	public String getBaseName() {
		return namePrefix + separator + threadNumber;
	}

	public String getNameSuffix() {
		return nameSuffix;
	}

	/** Sets the suffix of the thread name; null or empty removes it. */
	public void setNameSuffix(String nameSuffix) {
		this.nameSuffix = nameSuffix == null || nameSuffix.isEmpty() ? null : nameSuffix;
		updateName();
	}

	private void updateName() {
		String name = getBaseName();
		// E.g. prefix "Sched", separator "-", number 3 and suffix "daily" give "Sched-3-daily".
		setName(nameSuffix == null ? name : name + separator + nameSuffix);
	}
}
