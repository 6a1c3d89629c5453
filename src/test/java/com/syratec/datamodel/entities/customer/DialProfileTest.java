package com.syratec.datamodel.entities.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.cc.interfaces.RelatedField;
import com.syratec.cc.interfaces.RelatedFieldType;

import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;

class DialProfileTest {

    private static FieldView foreignView(Session session) {
        FieldView other = new FieldView(50L);
        other.setName("theirs");
        when(session.get(FieldView.class, 50L)).thenReturn(other);
        when(session.load(FieldView.class, 50L)).thenReturn(other);
        return other;
    }

    private static FieldViewFullValue valueFor(long id) {
        return new FieldViewFullValue(id, "mine", 1, 100, false, new RelatedField(RelatedFieldType.CRM, 9L));
    }

    @Test
    void updateWithTheIdOfAnotherProfilesFieldViewLeavesItAlone() {
        Session session = mock(Session.class);
        FieldView other = foreignView(session);
        DialProfile profile = new DialProfile(1L);
        profile.getFieldViews().add(new FieldView(40L));

        assertThrows(ObjectNotFoundException.class, () -> profile.updateFieldView(session, valueFor(50L)));

        assertEquals("theirs", other.getName());
    }

    @Test
    void removeWithTheIdOfAnotherProfilesFieldViewDeletesNothing() {
        Session session = mock(Session.class);
        foreignView(session);
        DialProfile profile = new DialProfile(1L);
        profile.getFieldViews().add(new FieldView(40L));

        profile.removeFieldView(session, valueFor(50L));

        verify(session, never()).delete(any());
        assertEquals(1, profile.getFieldViews().size());
    }
}
