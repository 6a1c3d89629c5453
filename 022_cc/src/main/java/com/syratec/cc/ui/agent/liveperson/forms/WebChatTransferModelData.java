/*
 * Table model for the agent rows of the transfer dialog. Each of its five columns maps an
 * AgentInfo to display text through a ValueTranslator. The constructor binds the model to a table
 * with a column sorter, and the table starts sorted on column 0, the nick name.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.AgentInfo;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.ui.tables.BaseEasyTableModelData;
import com.syratec.ui.tables.ColumnedTableSorter;
import com.syratec.ui.tables.SimpleColumnDescription;
import com.syratec.util.ValueTranslator;

import javax.swing.JTable;

public class WebChatTransferModelData extends BaseEasyTableModelData<AgentInfo> {
	public WebChatTransferModelData(JTable table) {
		setup(table, ColumnedTableSorter.<AgentInfo>create());
		// Sets sorting status 1 on column 0 so the table starts ordered by nick name.
		getTableSorter().setSortingStatus(0, 1);
	}

	@Override
	protected void createColumns() {
		// Columns are added in display order, each with its preferred width; the nick name column
		// comes first, which makes it column 0 for the initial sort.
		addColumn(200, new NickNameColumn());
		addColumn(200, new DisplayNameColumn());
		addColumn(100, new ChatStatusColumn());
		addColumn(100, new ChatNumColumn());
		addColumn(100, new MaxChatNumColumn());
	}

	private static class NickNameColumn extends SimpleColumnDescription<AgentInfo, String> {
		public NickNameColumn() {
			super(Strings.TEXT_LP_NICK, new ValueTranslator<AgentInfo, String>() {
				@Override
				public String translate(AgentInfo value) {
					return value.getNickName();
				}
			});
		}
	}

	private static class DisplayNameColumn extends SimpleColumnDescription<AgentInfo, String> {
		public DisplayNameColumn() {
			super(Strings.TEXT_LP_DISPLAY_NAME, new ValueTranslator<AgentInfo, String>() {
				@Override
				public String translate(AgentInfo value) {
					return value.getName();
				}
			});
		}
	}

	private static class ChatStatusColumn extends SimpleColumnDescription<AgentInfo, String> {
		public ChatStatusColumn() {
			super(Strings.TEXT_LP_CHAT_STATUS, new ValueTranslator<AgentInfo, String>() {
				@Override
				public String translate(AgentInfo value) {
					// Shows the chat state's getRestValue text rather than the enum constant name.
					return value.getChatState().getRestValue();
				}
			});
		}
	}

	private static class ChatNumColumn extends SimpleColumnDescription<AgentInfo, String> {
		public ChatNumColumn() {
			super(Strings.TEXT_LP_CHAT_NUM, new ValueTranslator<AgentInfo, String>() {
				@Override
				public String translate(AgentInfo value) {
					// A null chat count is shown as "0", so an agent without the value still gets
					// a number.
					return value.getChats() == null ? "0" : value.getChats().toString();
				}
			});
		}
	}

	private static class MaxChatNumColumn extends SimpleColumnDescription<AgentInfo, String> {
		public MaxChatNumColumn() {
			super(Strings.TEXT_LP_CHAT_MAX_NUM, new ValueTranslator<AgentInfo, String>() {
				@Override
				public String translate(AgentInfo value) {
					// A max of -1 is shown as "unlimited"; any other value is shown as its number,
					// so 3 becomes "3".
					return value.getMaxChats() == -1 ? "unlimited" : String.valueOf(value.getMaxChats());
				}
			});
		}
	}
}
