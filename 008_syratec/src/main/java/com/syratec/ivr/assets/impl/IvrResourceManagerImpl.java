/*
 * Coordinates creating, reading, updating and removing IVR resources. Input is validated first,
 * then the name-uniqueness check and the storage call run under one lock, and each successful
 * write is reported to a listener that refreshes the object cache. The public constructor builds
 * the storage, listener, validator and the two checker functions from a CallCenterService; the
 * package-private one takes them directly. Validation runs before the lock is taken, while the
 * name check and the write share it. Within one manager, two writes with the same name therefore
 * cannot both pass the check.
 */
package com.syratec.ivr.assets.impl;

import com.syratec.cc.interfaces.IvrResourceException;
import com.syratec.cc.interfaces.IvrResourceFullValue;
import com.syratec.cc.interfaces.IvrResourceLightValue;
import com.syratec.cc.interfaces.IvrResourceRemoveException;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.ivr.assets.IvrResourceDao;
import com.syratec.ivr.assets.IvrResourceFieldsValidator;
import com.syratec.ivr.assets.IvrResourceListener;
import com.syratec.ivr.assets.IvrResourceManager;
import com.syratec.util.StrUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.stream.Collectors;

public class IvrResourceManagerImpl implements IvrResourceManager {
    private final IvrResourceDao provider;
    private final IvrResourceListener listener;
    private final IvrResourceFieldsValidator validator;
    /**
     * Held around every storage call except findAll, so a name check and the write it guards have
     * no other locked call between them.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Maps a resource id to the names of the scripts that use it; an empty list lets removal go
     * ahead.
     */
    private final Function<Long, List<String>> ivrResourceInUseChecker;
    private final Function<IvrResourceFullValue, Boolean> nameIdentityChecker;

    public IvrResourceManagerImpl(CallCenterService ccs) {
        // The provider id getter is passed as a method reference rather than as a value read here.
        this(new IvrResourceDaoImpl(
                        ccs.getCustomResourcesManager(),
                        ccs.getDomainId(),
                        new ContentProviderUrlSupplier(ccs::getProviderId)),
                new IvrResourceListenerImpl(ccs.getObjectsManager()),
                IvrResourceFieldsValidatorImpl.getInstance(),
                createInUseChecker(ccs),
                createNameIdentityChecker(ccs.getObjectsManager().getCache().getIvrResources()));
    }

    // True when another resource of the same type already uses the name
    static Function<IvrResourceFullValue, Boolean> createNameIdentityChecker(ObjectStorage<IvrResourceLightValue> objectStorage) {
        return value -> {
            IvrResourceLightValue obj = objectStorage.findByName(value.getName());
            // Leaving out the resource's own id lets an update keep its name. For a new value, for
            // example id null against a stored id 7, a same-named resource of the same type counts
            // as a clash, while one of another type does not.
            return obj != null && !obj.getId().equals(value.getId()) && obj.getType().equals(value.getType());
        };
    }

    private static Function<Long, List<String>> createInUseChecker(CallCenterService ccs) {
        return id -> {
            // Only a resource present in the cache is checked; an id missing there yields an empty
            // list.
            IvrResourceLightValue value = ccs.getObjectsManager().getCache().getIvrResources().findById(id);
            if (value == null) {
                return Collections.emptyList();
            }
            try {
                // Use by a script is signalled by this exception rather than by a return value.
                // Its ids are then mapped to the names of the cached scripts that have those ids.
                ccs.getConfigManager().checkIsObjectInUseByIvrScript(value);
            } catch (RemovingObjectIsInUseException e) {
                Collection<Long> ivrScriptIds = e.getIdsOfObjectsUsedBy();
                return ccs.getObjectsManager().getCache().getIvrScripts().getValues().stream()
                        .filter(script -> ivrScriptIds.contains(script.getId()))
                        .map(IvrScriptValue::getName).collect(Collectors.toList());
            }
            return Collections.emptyList();
        };
    }

    IvrResourceManagerImpl(IvrResourceDao provider,
                           IvrResourceListener listener,
                           IvrResourceFieldsValidator validator,
                           Function<Long, List<String>> checker,
                           Function<IvrResourceFullValue, Boolean> nameIdentityChecker) {
        this.provider = provider;
        this.listener = listener;
        this.validator = validator;
        this.ivrResourceInUseChecker = checker;
        this.nameIdentityChecker = nameIdentityChecker;
    }

    @Override
    public Collection<IvrResourceLightValue> getIvrResources() {
        return provider.findAll();
    }

    @Override
    public long createIvrResource(IvrResourceFullValue value) throws IvrResourceException {
        // Create validates every field, whereas update validates only the fields that changed.
        validator.validate(value, EnumSet.allOf(IvrResourceFullValue.Field.class));
        IvrResourceLightValue copy = new IvrResourceLightValue(value);
        lock.lock();
        try {
            checkNameIdentity(value);
            // The id assigned by storage is set on the light copy, which is then sent to the
            // listener and its id returned.
            copy.setId(provider.create(value));
            listener.onUpdate(copy);
        } finally {
            lock.unlock();
        }
        return copy.getId();
    }

    @Override
    public void updateIvrResource(IvrResourceFullValue value, Set<IvrResourceFullValue.Field> updatedFields)
            throws IvrResourceException {
        Long id = value.getId();
        // A value without an id is reported as NOT_FOUND before any validation runs.
        if (id == null) {
            throw new IvrResourceException("IvrResource id is null", IvrResourceException.Reason.NOT_FOUND);
        }

        validator.validate(value, updatedFields);

        lock.lock();
        try {
            // Runs even when NAME is not in updatedFields, using whatever name the value carries.
            checkNameIdentity(value);
            // The listener receives the light value returned by storage, not one built from the
            // input.
            IvrResourceLightValue updated = provider.updateByFields(value, updatedFields);
            listener.onUpdate(updated);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public IvrResourceFullValue getIvrResource(long id) throws IvrResourceException {
        lock.lock();
        try {
            return provider.findById(id);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void removeIvrResource(long id, RoledId roledId) throws IvrResourceException {
        lock.lock();
        try {
            // The use check and the delete run under the same lock, so no other locked call on
            // this manager can run between them.
            List<String> ivrScriptsUseIvrResource = ivrResourceInUseChecker.apply(id);
            if (!ivrScriptsUseIvrResource.isEmpty()) {
                // The message lists the scripts, for example "IvrResource with id=5 is used by
                // scripts:Main, Billing", and the names are also passed on the exception.
                throw new IvrResourceRemoveException(
                        "IvrResource with id=" + id + " is used by scripts:" + StrUtils.join(ivrScriptsUseIvrResource, ", "),
                        ivrScriptsUseIvrResource);
            }
            provider.deleteById(id);
            // If deleteById throws, this line is skipped and the cache entry stays.
            listener.onRemove(id, roledId);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public String getIvrResourceUrl(long id) throws IvrResourceException {
        lock.lock();
        try {
            return provider.getDynamicUrlByResourceId(id);
        } finally {
            lock.unlock();
        }
    }

    private void checkNameIdentity(IvrResourceFullValue value) throws IvrResourceException {
        // Rejects with ALREADY_EXISTS whenever the checker reports a clash, on create and update
        // alike.
        if (nameIdentityChecker.apply(value)) {
            throw new IvrResourceException("Object with name '" + value.getName() + "' and type '"
                    + value.getType() + "' exists", IvrResourceException.Reason.ALREADY_EXISTS);
        }
    }

}
