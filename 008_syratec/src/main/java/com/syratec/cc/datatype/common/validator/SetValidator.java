package com.syratec.cc.datatype.common.validator;

import com.syratec.cc.datatype.common.validator.exceptions.NotFromSetException;
import com.syratec.cc.datatype.common.validator.exceptions.SingleSelectionException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.helper.Validator;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The chosen values must be items of the set; a SET (not multi) field takes at most one. No
 * choice passes (the required check is separate).
 */
public class SetValidator<T> implements Validator<Collection<T>, ValidateException> {

    private final Collection<T> items;
    private final boolean multi;

    /**
     * @param items the items of the set
     * @param multi whether several items may be chosen
     */
    public SetValidator(Collection<T> items, boolean multi) {
        // Copied, so later changes to the caller's collection do not change the set; a null
        // collection throws here.
        this.items = new ArrayList<>(items);
        this.multi = multi;
    }

    @Override
    public void validate(Collection<T> value) throws ValidateException {
        if (value == null || value.isEmpty()) {
            return;
        }
        // Checked before membership, so two unknown items on a single field report the count. The
        // same item chosen twice counts as two.
        if (!multi && value.size() > 1) {
            throw new SingleSelectionException(items);
        }
        for (T v : value) {
            // Membership uses equals of the items.
            if (!items.contains(v)) {
                throw new NotFromSetException(items);
            }
        }
    }
}
