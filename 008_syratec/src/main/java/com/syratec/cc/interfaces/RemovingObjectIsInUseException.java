package com.syratec.cc.interfaces;

import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.objects.ReadOnlyObjectStorage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The object cannot be removed: objects of the given type use it.
 */
public class RemovingObjectIsInUseException extends Exception {
	private static final long serialVersionUID = 1L;

	private final ObjectType typeUsedBy;
	private final Collection<Long> idsOfObjectsUsedBy;

	/**
	 * @param typeUsedBy          type of the objects that use the removed one
	 * @param idsOfObjectsUsedBy  their ids
	 * @param storage             where their names are looked up, for the message
	 */
	public RemovingObjectIsInUseException(ObjectType typeUsedBy, Collection<Long> idsOfObjectsUsedBy,
			ReadOnlyObjectStorage<?> storage) {
		// Names are looked up while the message is built. Without a storage the ids are printed as
		// numbers. A null collection throws NullPointerException here.
		super("The object is used by " + typeUsedBy + " " + namesOf(idsOfObjectsUsedBy, storage));
		this.typeUsedBy = typeUsedBy;
		// The collection is stored as given, so later changes the caller makes to it show through
		// the getter.
		this.idsOfObjectsUsedBy = idsOfObjectsUsedBy;
	}

	public ObjectType getTypeUsedBy() {
		return typeUsedBy;
	}

	public Collection<Long> getIdsOfObjectsUsedBy() {
		return idsOfObjectsUsedBy;
	}

	private static List<String> namesOf(Collection<Long> ids, ReadOnlyObjectStorage<?> storage) {
		List<String> names = new ArrayList<String>(ids.size());
		for (Long id : ids) {
			// One entry per id, in the collection's iteration order.
			names.add(storage != null ? storage.getName(id) : String.valueOf(id));
		}
		return names;
	}
}
