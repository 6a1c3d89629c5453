/*
 * Stores IVR resources as custom resources through CCCustomResourcesMgr. The stored name is the
 * type name, an underscore and the IVR name, and reading back strips that prefix. Content lives in
 * a separate remote block file: it is written as one UTF-8 block after the record exists and read
 * back whole into a string. Manager exceptions become an IvrResourceException with a reason.
 * Listing is limited to one domain and to the alphanumeric and grammar types.
 */
package com.syratec.ivr.assets.impl;

import com.syratec.cc.custresources.CCCustomResourcesMgr;
import com.syratec.cc.interfaces.CustomResourceValue;
import com.syratec.cc.interfaces.IvrResourceException;
import com.syratec.cc.interfaces.IvrResourceFullValue;
import com.syratec.cc.interfaces.IvrResourceLightValue;
import com.syratec.cc.interfaces.IvrResourceType;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.inf.utils.RemoteBlockFileUtil;
import com.syratec.ivr.assets.IvrResourceDao;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

public class IvrResourceDaoImpl implements IvrResourceDao {
    private static final Logger LOG = Logger.getLogger(IvrResourceDaoImpl.class);
    /**
     * Setters for metadata fields, applied inside the updateCustomResource callback. Only NAME and
     * DESCRIPTION are mapped, because updateContent writes CONTENT separately.
     */
    private static final Map<IvrResourceFullValue.Field, BiConsumer<CustomResourceValue, IvrResourceFullValue>> updaters = createUpdaters();

    private final CCCustomResourcesMgr customResourcesManager;
    private final long domainId;
    private final Supplier<String> contentProviderUrl;

    public IvrResourceDaoImpl(CCCustomResourcesMgr customResourcesManager, long domainId, Supplier<String> contentProviderUrl) {
        this.customResourcesManager = customResourcesManager;
        this.domainId = domainId;
        this.contentProviderUrl = contentProviderUrl;
    }

    @Override
    public void deleteById(long id) throws IvrResourceException {
        // Removal goes by name, so the record is looked up first. An unknown id fails with
        // NOT_FOUND before any removal is tried.
        CustomResourceValue resource;
        try {
            resource = customResourcesManager.getCustomResourceValue(id);
        } catch (FinderException e) {
            LOG.debug("IVR resource id=" + id + " isn't found");
            throw new IvrResourceException("IVR resource id=" + id + " isn't found", IvrResourceException.Reason.NOT_FOUND, e);
        }

        try {
            customResourcesManager.removeCustomResource(resource.getName(), true);
        } catch (RemoveException e) {
            LOG.debug("Failed to delete IVR resource id=" + id);
            throw new IvrResourceException("Failed to delete IVR resource id=" + id, IvrResourceException.Reason.FAILED_TO_REMOVE, e);
        }
    }

    @Override
    public long create(IvrResourceFullValue value) throws IvrResourceException {
        // Creation has two steps: the record is created, then its content is uploaded. The
        // returned id comes from the record the manager gave back.
        CustomResourceValue resource = toCustomResourceValue(value);
        try {
            resource = customResourcesManager.createCustomResource(resource);
        } catch (CreateException e) {
            LOG.debug("Failed to create IVR resource");
            throw new IvrResourceException("Failed to create IVR resource", IvrResourceException.Reason.FAILED_TO_CREATE, e);
        }

        try {
            writeContent(value, resource);
        } catch (Exception e) {
            LOG.debug("Failed to upload IVR resource: " + e.getMessage());
            // Best-effort rollback of the new record when the upload fails, including when
            // getContent() is null and getBytes throws NullPointerException. If the removal itself
            // fails, that is only logged, and FAILED_TO_CREATE is still thrown.
            removeCreatedValue(resource);
            throw new IvrResourceException("Failed to create IVR resource", IvrResourceException.Reason.FAILED_TO_CREATE, e);
        }

        return resource.getId();
    }

    private void writeContent(IvrResourceFullValue value, CustomResourceValue resource) throws Exception {
        UploadFile file = customResourcesManager.uploadCustomResource(resource, false);
        // The whole content goes in one block at offset 0, and the try closes the block file
        // before file.execute() runs.
        try (RemoteBlockFile remote = file.getUploadInterface()) {
            remote.putBlock(0L, value.getContent().getBytes(Charset.forName("UTF-8")));
        }
        file.execute();
    }

    private void removeCreatedValue(CustomResourceValue resource) {
        try {
            customResourcesManager.removeCustomResource(resource.getName(), true);
        } catch (RemoveException ex) {
            LOG.debug("Failed to remove created IVR resource", ex);
        }
    }

    @Override
    public IvrResourceLightValue updateByFields(IvrResourceFullValue value, Set<IvrResourceFullValue.Field> updatedFields) throws IvrResourceException {
        try {
            CustomResourceValue resource = customResourcesManager.getCustomResourceValue(value.getId());
            // Content is uploaded first, against the record read above, so an upload failure
            // throws FAILED_TO_UPDATE before any metadata changes.
            if (updatedFields.contains(IvrResourceFullValue.Field.CONTENT)) {
                updateContent(value, resource);
                // When CONTENT is the only field, no metadata update is made, and the light value
                // is built from the record as read before the upload.
                if (updatedFields.size() == 1) {
                    return toIvrResourceLightValue(resource);
                }
            }
            // Applies each requested field except CONTENT through its updater; for example, {NAME,
            // DESCRIPTION} sets the prefixed name and the description. An empty set still calls
            // updateCustomResource, with nothing to change.
            CustomResourceValue updated = customResourcesManager.updateCustomResource(value.getId(),
                    r -> updatedFields.stream()
                            .filter(f -> IvrResourceFullValue.Field.CONTENT != f)
                            .forEach(f -> updaters.get(f).accept(r, value)));
            return toIvrResourceLightValue(updated);
        } catch (FinderException e) {
            LOG.debug("IVR resource id=" + value.getId() + " isn't found: " + e.getMessage());
            throw new IvrResourceException("IVR resource id=" + value.getId() + " isn't found", IvrResourceException.Reason.NOT_FOUND, e);
        }
    }

    private void updateContent(IvrResourceFullValue value, CustomResourceValue resource) throws IvrResourceException {
        try {
            writeContent(value, resource);
        } catch (Exception e) {
            LOG.debug("Failed to update content for IVR resource: " + e.getMessage());
            throw new IvrResourceException("Failed to update content for IVR resource", IvrResourceException.Reason.FAILED_TO_UPDATE, e);
        }
    }

    @Override
    public Collection<IvrResourceLightValue> findAll() {
        return customResourcesManager.getCustomResources(domainId)
                .stream()
                .filter(resource -> resource.getType() == CustomResourceValue.Type.ALPHANUM || resource.getType() == CustomResourceValue.Type.GRAMMAR)
                .map(resource -> toIvrResourceLightValue(resource))
                .collect(Collectors.toList());
    }

    @Override
    public IvrResourceFullValue findById(long id) throws IvrResourceException {
        try {
            CustomResourceValue resource = customResourcesManager.getCustomResourceValue(id);
            String content = readContent(resource);
            IvrResourceLightValue lightValue = toIvrResourceLightValue(resource);
            return new IvrResourceFullValue(lightValue, content);
        } catch (Exception e) {
            LOG.debug("IVR resource id=" + id + " isn't found: " + e.getMessage());
            throw new IvrResourceException("IVR resource id=" + id + " isn't found", IvrResourceException.Reason.NOT_FOUND, e);
        }
    }

    @Override
    public String getDynamicUrlByResourceId(long id) throws IvrResourceException {
        try {
            // The supplier is called on each request, so successive lookups may resolve against
            // different provider URLs.
            return customResourcesManager.getDynamicUrlByResourceId(id, contentProviderUrl.get());
        } catch (Exception e) {
            LOG.warn("Failed to get dynamic URL for IVR resource id="+ id, e);
            throw new IvrResourceException("Dynamic URL for resource id="+ id + " isn't found", IvrResourceException.Reason.NOT_FOUND, e);
        }
    }

    /**
     * Copies the whole remote file into memory and decodes it as UTF-8, the charset writeContent
     * uses. Both the file and the stream are closed.
     */
    private String readContent(CustomResourceValue resource) throws Exception {
        try (RemoteBlockFile file = customResourcesManager.getCustomResource(resource)) {
            try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                RemoteBlockFileUtil.copyRemoteBlockFile(file, os);
                return os.toString("UTF-8");
            }
        }
    }

    private static Map<IvrResourceFullValue.Field, BiConsumer<CustomResourceValue, IvrResourceFullValue>> createUpdaters() {
        Map<IvrResourceFullValue.Field, BiConsumer<CustomResourceValue, IvrResourceFullValue>> map = new HashMap<>(IvrResourceFullValue.Field.values().length);
        map.put(IvrResourceFullValue.Field.NAME, (r, v) -> r.setName(getCustomResourceName(v)));
        map.put(IvrResourceFullValue.Field.DESCRIPTION, (r, v) -> r.setDescription(v.getDescription()));
        return map;
    }

    private static CustomResourceValue toCustomResourceValue(IvrResourceFullValue value) {
        CustomResourceValue.Type type = value.getType().toCustomResourceType();
        // The stored name carries the type prefix, while value.getName() is also passed without it
        // as a separate argument.
        return new CustomResourceValue(value.getId(), getCustomResourceName(value), value.getDescription(), value.getName(), type, 0L);
    }

    private static IvrResourceLightValue toIvrResourceLightValue(CustomResourceValue resource) {
        IvrResourceType type = IvrResourceType.fromCustomResource(resource.getType());
        return new IvrResourceLightValue(resource.getId(), getIvrResourceName(resource), type, resource.getDescription());
    }

    private static String getCustomResourceName(IvrResourceFullValue value) {
        CustomResourceValue.Type type = value.getType().toCustomResourceType();
        // For example, a type whose getName() is X and an IVR name of greeting give the stored
        // name X_greeting.
        return type.getName() + "_" + value.getName();
    }

    private static String getIvrResourceName(CustomResourceValue resource) {
        String type = resource.getType().getName();
        // Skips the type name and the underscore by length alone, without checking them, so
        // X_greeting becomes greeting. A stored name shorter than that prefix throws
        // StringIndexOutOfBoundsException.
        return resource.getName().substring(type.length() + 1);
    }
}
