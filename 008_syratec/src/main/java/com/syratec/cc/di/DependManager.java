package com.syratec.cc.di;

/** 
 * General locking manager, provides single point of entry 
 * for all functional components to ensure that dependencies between 
 * different object types of the domain are satisfied via the single 
 * locking protocol. Defines methods to acquire, maintain and release
 * different types of objects for read and for write operations</p>
 * Example of objects are Agents, Privileges, Lists, etc. 
 * Each type of objects has defined order.
 * Locking of target type and locking of objects of affected types
 * are possible. When a lock is obtained, all affected types are locked
 * for the specified operation in the order accordingly to locking protocol order. 
 * This guaranties correct behavior in multiple thread environment.
 * 
 * @see ObjectType
 * @see Relations
 */
public interface DependManager {
	
	// flags are self documented
	public final static int LOCK_SELF_FOR_READ = 0x01;
	/**
	 * Each flag is a separate bit, so flags combine with | and are tested with &. A call needs
	 * SELF_FOR_READ or SELF_FOR_WRITE to lock the given type itself.
	 */
	public final static int LOCK_PARENTS_FOR_READ = 0x02;
	public final static int LOCK_CHILDREN_FOR_READ = 0x04;
	public final static int LOCK_SELF_FOR_WRITE = 0x08;

	/**
	 * Locks the type for write and its parent and child types for read.
	 */
	public final static int LOCK_FOR_SAVE = 
		LOCK_SELF_FOR_WRITE | LOCK_PARENTS_FOR_READ | LOCK_CHILDREN_FOR_READ;
	/**
	 * If both SELF bits are set, the implementation takes the write lock only.
	 */
	public final static int LOCK_FOR_ALL = 
		LOCK_SELF_FOR_READ | LOCK_PARENTS_FOR_READ | LOCK_CHILDREN_FOR_READ | LOCK_SELF_FOR_WRITE;
	/**
	 * Like LOCK_FOR_SAVE but leaves child types unlocked.
	 */
	public final static int LOCK_FOR_REMOVE = 
		LOCK_SELF_FOR_WRITE | LOCK_PARENTS_FOR_READ;
	public final static int LOCK_FOR_CREATE = LOCK_SELF_FOR_WRITE;
	public final static int LOCK_FOR_READ = LOCK_SELF_FOR_READ;
	public final static int LOCK_FOR_WRITE = LOCK_SELF_FOR_WRITE;
	/**
	 * Reads the type together with its child types.
	 */
	public final static int LOCK_FOR_CHECK = LOCK_SELF_FOR_READ | LOCK_CHILDREN_FOR_READ; 
	public final static int LOCK_FOR_CREATE_WITH_DEPS = 
		LOCK_SELF_FOR_WRITE | LOCK_CHILDREN_FOR_READ;
	
	/**
	 * Lock specified object type by setting proper flags,
	 * If necessary, enclosing and enclosed objects are locked also. 
	 * Allows setting of several objects for lock,
	 * in which case should ensure that each object is associated with 
	 * the corresponding flags
     * 
	 * @param typeToLock object type
	 * @param lockFlags
	 * @return Releasable to be used in finally block 
	 * @exception IllegalArgumentException 
	 */
	public Releasable lock(ObjectType typeToLock, int lockFlags);
	/**
	 * Both arrays must be non-null, non-empty and the same length; flags[i] applies to types[i].
	 * All resulting locks are taken as a single ordered set.
	 */
	public Releasable lock(ObjectType[] typesToLock, int[] lockFlags);
}
