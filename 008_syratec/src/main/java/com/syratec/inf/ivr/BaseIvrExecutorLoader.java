package com.syratec.inf.ivr;

import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.helper.Function;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.IVRSerializer;
import com.syratec.ivr.common.IvrExecutionEnv;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.ScriptException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Basic implementation of IVR script loader. Has a cache where IvrExecutors are stored.
 *
 */
public class BaseIvrExecutorLoader implements IvrExecutorLoader {

    private final Logger log;
    private final IvrExecutorsCache cache;
    private final IvrExecutionEnv env;
    private final Function<Long, IvrScriptValue, ScriptException> ivrScriptProvider;


    public BaseIvrExecutorLoader (Logger log, IvrExecutionEnv env, Function<Long, IvrScriptValue, ScriptException> ivrScriptProvider, IvrExecutorsCache cache) {
	this.log = log;
	this.cache = cache;
	this.env = env;
	this.ivrScriptProvider = ivrScriptProvider;
    }


    /**
     * Create IvrExecutor object from given IvrScriptValue without relation to cache. 
     *
     * @param scriptValue
     * @return IvrExecutor
     * @throws ScriptException
     */
    IvrExecutor createIvrExecutor(IvrScriptValue scriptValue) throws ScriptException {
	IvrExecutor scriptExec = null;
	// Unmarshalling fails with ScriptException on unreadable data, before any executor exists.
	IVRScript script = IVRSerializer.getInstance().unmarshall(scriptValue);
	script.setNumberFormat(env.getConfigEnv().getNumberFormat());
	scriptExec = new IvrExecutor(script, scriptValue.getId(), env, log.getName());
	scriptExec.createCRMVariables();
	scriptExec.setCavGroups();
	// The order matters: CRM variables and CAV groups are set before validation, which may depend
	// on them.
	scriptExec.validate();
	scriptExec.checkAndRestoreElements();
	log.info("IVR script id=" + scriptValue.getId() + " executor created, length=" + scriptValue.getData1().length());
	return scriptExec;
    }


    /**
     * Load IvrScriptValue from db and put corresponding IvrExecutors to cache.
     *
     * @param id
     * @return IvrExecutorReference
     * @throws ScriptException
     */
    private IvrExecutorReference loadIvrScript(long id) throws ScriptException {
	log.info("Attempting to load IVR script id=" + id + " from DB and add it into cache");
	Map<Long, IvrExecutor> alreadyCreatedScripts = new HashMap<Long, IvrExecutor>();
	Set<Long> notCreatedScripts = new HashSet<Long>();
	notCreatedScripts.add(id);
	// Walks the child-script graph breadth-first: each pass builds or reuses every id still
	// pending, then queues their children. Ids already built are subtracted, so cycles and shared
	// children end the loop.
	do {
	    for(Long childId : notCreatedScripts) {
		// Reuses an executor already in the cache instead of rebuilding it. The cache lock is held
		// only for this lookup, so building below runs unlocked and another thread may cache the
		// same id meanwhile.
		IvrExecutorReference ref = cache.getIvrExecutorRef(childId); // sync
		if(ref == null) {
		    IvrScriptValue scriptValue = ivrScriptProvider.apply(childId);
		    IvrExecutor exec = createIvrExecutor(scriptValue); // unsync
		    alreadyCreatedScripts.put(childId, exec);
		} else {
		    alreadyCreatedScripts.put(childId, ref.getIvrExecutor());
		}
	    }
	    for(IvrExecutor exec : alreadyCreatedScripts.values()) {
		notCreatedScripts.addAll(exec.getChildScripts());
	    }
	    notCreatedScripts.removeAll(alreadyCreatedScripts.keySet());
	} while(!notCreatedScripts.isEmpty());

	IvrExecutorReference scriptRef = null;
	// Every executor is cached before any child is resolved, so resolveChildScripts finds all of
	// them through getOrLoadIvrScript and does not start a nested load.
	for(IvrExecutor exec : alreadyCreatedScripts.values()) {
	    IvrExecutorReference ref = cache.putIvrExecutor(exec);
	    // The returned reference may hold a different executor than the one passed in, so the id
	    // is checked on what the reference holds.
	    if(ref.getIvrExecutor() != null && Long.valueOf(id).equals(ref.getIvrExecutor().getId())) {
		scriptRef = ref;
	    }
	}
	for(IvrExecutor exec : alreadyCreatedScripts.values()) {
	    exec.resolveChildScripts(this);
	}

	// alreadyCreatedScripts contains all the requested script, so scriptRef shouldn't be null.
	// But there is still some chance a response of cache.putIvrExecutor(exec) is differs form the value that is in alreadyCreatedScripts.
	if(scriptRef == null) {
	    scriptRef = cache.getIvrExecutorRef(id);
	    log.debug("Script Referense from cache: " + scriptRef);
	}
	return scriptRef;
    }


    @Override
    public IvrExecutorReference getOrLoadIvrScript(long id) throws ScriptException {
	log.info("Attempting to get or load IVR script id=" + id);
	// A cache hit skips the database entirely. A miss loads this script and all its children.
	IvrExecutorReference result = cache.getIvrExecutorRef(id);
	if (result != null) {
	    return result;
	}
	return loadIvrScript(id);
    }

}
