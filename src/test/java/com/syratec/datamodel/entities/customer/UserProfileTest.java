package com.syratec.datamodel.entities.customer;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.cc.interfaces.RelatedField;
import com.syratec.cc.interfaces.RelatedFieldType;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;

class UserProfileTest {

    @Test
    void removeWithTheIdOfAnotherProfilesFieldViewDeletesNothing() {
        Session session = mock(Session.class);
        when(session.load(FieldView.class, 50L)).thenReturn(new FieldView(50L));
        UserProfile profile = new UserProfile(1L);
        profile.getFieldViews().add(new FieldView(40L));

        profile.removeFieldView(session, new FieldViewFullValue(50L, "x", 1, 100, false,
                new RelatedField(RelatedFieldType.CRM, 9L)));

        verify(session, never()).delete(any());
    }
}
