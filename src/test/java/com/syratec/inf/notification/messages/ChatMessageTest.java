/*
 * Builds a ChatMessage on a mocked TopicSession and verifies that the chat id given to setChatId
 * is written as the string property "id" on the TextMessage that the session creates.
 */
package com.syratec.inf.notification.messages;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.RoledId;

import javax.jms.TextMessage;
import javax.jms.TopicSession;

import org.junit.jupiter.api.Test;

class ChatMessageTest {

	@Test
	void theChatIdGoesOutInTheIdPropertySubscribersRead() throws Exception {
		TextMessage msg = mock(TextMessage.class);
		TopicSession session = mock(TopicSession.class);
		when(session.createTextMessage()).thenReturn(msg);

		new ChatMessage(null, new RoledId(5L, "agent"), "hello").setChatId("chat-1").build(session);

		verify(msg).setStringProperty("id", "chat-1");
	}
}
