/*
 * Login dialog for the agent app: it fills the login title template with the agent title, supplies
 * the agent frame icon, and preselects the pstn option.
 */
package com.syratec.cc.spi;

import com.syratec.cc.Version;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.LoginDialog;
import com.syratec.constants.client.UIConstants;

import java.awt.Image;
import java.text.MessageFormat;

import javax.swing.JPanel;

public class SPIAgentLogin extends LoginDialog {

	public SPIAgentLogin() {
		super();		
	}

	public String getLoginTitle() {
		return MessageFormat.format(UIConstants.TITLE_LOGIN, Version.AGENT_TITLE);		
	}

	public String getShortLoginTitle() {
		return getLoginTitle();
	}

	protected Image getFrameImage() {
		return CCImageCache.getSingleton().getImage("resources/images/agent.png");
	}

	@Override
	protected JPanel createLoginOptions() {
		JPanel options = super.createLoginOptions();
		// Done after super builds the options panel, because pstn has to exist first.
		pstn.setSelected(true);
		return options;
	}
	
	
}
