package com.syratec.datamodel.dao.impl.customer.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.conf.auth.basic.BasicAuthCfg;
import com.syratec.cc.conf.auth.impl.AuthCfgMapper;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.dao.interfaces.customer.AuthProfileDao;
import com.syratec.datamodel.entities.customer.AuthProfile;
import com.syratec.inf.interfaces.SecretStore;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

class SecureAuthProfileDaoTest {

	@Test
	void updateOfProfileWithoutStoredSecretWritesNewSecret() throws Exception {
		AuthProfile stored = new AuthProfile();
		stored.setId(5L);
		AuthProfileDao delegate = mock(AuthProfileDao.class);
		when(delegate.getPartitionId()).thenReturn(null); // no partition switch
		when(delegate.findById(5L)).thenReturn(stored);
		SecretStore secretStore = mock(SecretStore.class);
		String json = AuthCfgMapper.create().firstToSecond(new BasicAuthCfg("user", "secret"));
		when(secretStore.writeSecret(json, 5L)).thenReturn(77L);

		AuthProfile changed = new AuthProfile();
		changed.setId(5L);
		changed.setAuthCfg(json);
		try (MockedStatic<TransactionUtils> tx = mockStatic(TransactionUtils.class)) {
			tx.when(TransactionUtils::beginJoinableTransaction).thenReturn(mock(Transaction.class));
			SecureAuthProfileDao.create(delegate, secretStore).update(changed);
		}

		verify(secretStore).writeSecret(json, 5L);
		ArgumentCaptor<AuthProfile> saved = ArgumentCaptor.forClass(AuthProfile.class);
		verify(delegate).update(saved.capture());
		assertEquals(Long.valueOf(77L), saved.getValue().getAuthCfgSecretStoreId());
	}
}
