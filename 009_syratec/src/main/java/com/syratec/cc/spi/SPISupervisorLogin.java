/*
 * Login dialog for the supervisor client: it adjusts the parent's login options by preselecting
 * VoIP and hiding any station type that is disabled, and it supplies supervisor-specific titles
 * and a frame icon.
 */
package com.syratec.cc.spi;

import com.syratec.cc.Version;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.LoginDialog;
import com.syratec.constants.client.supervisor.UIConstants;

import java.awt.Image;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

public class SPISupervisorLogin extends LoginDialog {

	private static final long serialVersionUID = 1L;

	/** {@inheritDoc} */
	@Override
	protected JPanel createLoginOptions() {

		JPanel panel = super.createLoginOptions();

		// voip and stationTypeGroup are inherited from LoginDialog, and VoIP is selected whichever
		// other station buttons end up hidden.
		voip.setSelected(true);

		Enumeration<AbstractButton> e = stationTypeGroup.getElements();
		while (e.hasMoreElements()) {
			AbstractButton button = e.nextElement();
			// Disabled station types are hidden instead of shown greyed out, while enabled ones
			// keep their current visibility.
			if (!button.isEnabled()) {
				button.setVisible(false);
			}
		}

		return panel;
	}

	/** {@inheritDoc} */
	public String getLoginTitle() {
		return MessageFormat.format(UIConstants.TITLE_LOGIN,
				Version.DOMAIN_SUPERVISOR_TITLE);
	}

	/** {@inheritDoc} */
	public String getShortLoginTitle() {
		return MessageFormat.format(UIConstants.TITLE_LOGIN,
				Version.SHORT_DOMAIN_SUPERVISOR_TITLE);
	}

	/** {@inheritDoc} */
	protected Image getFrameImage() {
		return CCImageCache.getSingleton().getImage("resources/images/domainSupervisor.png");
	}
}
