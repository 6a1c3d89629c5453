package com.syratec.ws.admin.rest.common.services;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ws.admin.rest.common.api.model.UriReference;
import com.syratec.ws.admin.rest.resources.crud.domain.KeyMapper;

import java.io.Serializable;

/**
 * Makes the references to REST objects: {@code <base URI>/<resource path>/<id>}.
 */
public class UriService implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String baseUri;

    /** @param baseUri the API's base URI, e.g. the web application's URL and API version */
    public UriService(String baseUri) {
        this.baseUri = baseUri.endsWith("/") ? baseUri.substring(0, baseUri.length() - 1) : baseUri;
    }

    /** Reference to the object of the given id and name; null for a null id. */
    public UriReference getRefTo(ResourceId resourceId, Long id, String name) {
        if (id == null) {
            return null;
        }
        // Uses the same decimal form as the REST id, so id 42 of SKILL gives "<base>/skills/42".
        String restId = KeyMapper.longKeyMapper().toRestId(id);
        return UriReference.builder()
                .id(restId)
                .name(name)
                .uri(baseUri + '/' + resourceId.getPath() + '/' + restId)
                .build();
    }

    /**
     * Reference to an object that lies below a parent object: the resource path's {@code {parentId}}
     * stands for the parent's id; null for a null id. Without a parent id (a parent not saved yet)
     * the reference has no URI.
     */
    public UriReference getRefTo(ResourceId resourceId, Long id, String name, Long parentId) {
        if (id == null) {
            return null;
        }
        String restId = KeyMapper.longKeyMapper().toRestId(id);
        // Stays null when the parent has no id, but the id and name are still set.
        String uri = null;
        if (parentId != null) {
            // Every placeholder is replaced. For example, parent 7 and id 3 give
            // "<base>/campaigns/7/schedules/css/3". A path without the placeholder is used as it
            // is.
            String path = resourceId.getPath().replace(ResourceId.PARENT_ID, KeyMapper.longKeyMapper().toRestId(parentId));
            uri = baseUri + '/' + path + '/' + restId;
        }
        return UriReference.builder()
                .id(restId)
                .name(name)
                .uri(uri)
                .build();
    }

    /** Reference to the given object; null for null. */
    public UriReference getRefTo(ResourceId resourceId, NamedIdObject<Long> object) {
        // An object whose id is null also gives null.
        return object == null ? null : getRefTo(resourceId, object.getId(), object.getName());
    }
}
