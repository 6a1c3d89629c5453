/*
 * Builds and compares grid column layouts for CRM fields. createDefaultFieldViews turns each
 * visible field into a column with a sequential position and a width chosen from its view type.
 * getUnusedFields returns the fields of one related-field type that no existing column refers to,
 * collecting used ids through getRelatedFieldsIds.
 */
package com.syratec.cc.ui.common;

import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.cc.interfaces.RelatedField;
import com.syratec.cc.interfaces.RelatedFieldType;
import com.syratec.inf.interfaces.CRMFieldInfoBase;
import com.syratec.inf.interfaces.CRMFieldViewType;
import com.syratec.inf.interfaces.IdGetter;
import com.syratec.inf.interfaces.IdObject;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.Getter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FieldViewsUtils
{
	private FieldViewsUtils()
	{
		super();
	}

	public static Collection<FieldViewFullValue> createDefaultFieldViews(Collection<? extends CRMFieldInfoBase> crmFields)
	{
		Collection<FieldViewFullValue> fieldViews = new ArrayList<FieldViewFullValue>();
		for (CRMFieldInfoBase crmField : crmFields)
		{
			// Invisible fields are dropped here, which also keeps them away from getDefaultWidth,
			// whose default case throws.
			if (crmField.getViewType() == CRMFieldViewType.INVISIBLE)
			{
				continue;
			}
			RelatedField relatedField = new RelatedField(RelatedFieldType.CRM, crmField.getId());
			int width = getDefaultWidth(crmField);
			String name = crmField.getName();
			// Using the current list size as position gives 0, 1, 2 ... with no gaps left by
			// skipped fields.
			fieldViews.add(new FieldViewFullValue(null, name, fieldViews.size(), width, true, relatedField));
		}
		return fieldViews;
	}

	public static <T extends IdObject<Long>> List<T> getUnusedFields(Collection<T> allFields, Collection<FieldViewFullValue> usedFieldViews, RelatedFieldType type)
	{
		// Working on a copy means allFields is never changed by the removal below.
		List<T> unusedFeilds = new ArrayList<T>(allFields);
		Set<Long> usedIds = getRelatedFieldsIds(usedFieldViews, type);
		// The used set holds ids rather than fields, so the list is matched through IdGetter.
		CollectionDecorator.create(unusedFeilds, (Getter) new IdGetter()).removeAll(usedIds);
		return unusedFeilds;
	}

	private static Set<Long> getRelatedFieldsIds(Collection<FieldViewFullValue> existingFieldViews, RelatedFieldType type)
	{
		Set<Long> ids = new HashSet<Long>();
		for (FieldViewFullValue fieldView : existingFieldViews)
		{
			// Only columns of the requested type count; a CRM column with id 5 does not hide
			// another type's field 5.
			if (fieldView.getRelatedField().getType() == type)
			{
				ids.add(fieldView.getRelatedField().getId());
			}
		}
		return ids;
	}

	private static int getDefaultWidth(CRMFieldInfoBase crmField)
	{
		switch (crmField.getViewType())
		{
			case SHORT:
				// "state" and "zip" get an extra narrow column
				String[] extraShortFields = { "state", "zip" };
				for (String extraShortField : extraShortFields)
				{
					// Matching is exact and case-sensitive, so "State" still gets 50.
					if (extraShortField.equals(crmField.getName()))
					{
						return 25;
					}
				}
			return 50;
			case LONG:
			return 100;
			default:
			throw new IllegalArgumentException();
		}
	}
}
