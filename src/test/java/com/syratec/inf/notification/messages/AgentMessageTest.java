/*
 * Checks that building an AgentMessage made with a CRM session object sets that object on the JMS
 * ObjectMessage.
 */
package com.syratec.inf.notification.messages;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.jms.ObjectMessage;
import javax.jms.TopicSession;

import org.junit.jupiter.api.Test;

class AgentMessageTest {

	@Test
	void aCrmSessionMessageIsBuiltWithItsObject() throws Exception {
		ObjectMessage msg = mock(ObjectMessage.class);
		TopicSession session = mock(TopicSession.class);
		// The session returns a mock message so the call build makes on it can be verified.
		when(session.createObjectMessage()).thenReturn(msg);

		new AgentMessage(35, 5L, "crm-session").build(session);

		verify(msg).setObject("crm-session");
	}
}
