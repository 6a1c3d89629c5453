package com.syratec.ws.agent.ui;

import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.integrations.client.bridge.Messages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class AboutDialog extends JFrame {

	private static final String 		LOGO_RESOURCE =		"resources/icon/Five9_product_logo_100_52.png";
	private static final String 		ICON_RESOURCE =		"resources/icon/bridge.png";
	
	private static final String		FIVE9_VCC_NAME =	"{0} {1}";						// product name, edition name
	private	static final Logger		LOG = Logger.getLogger(AboutDialog.class);

	public AboutDialog() {
		super(Messages.ABOUT_DIALOG_TITLE);

		LOG.trace("AboutDialog::AboutDialog()");
		
		setResizable(false);

		setLayout( new GridBagLayout() );
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.REMAINDER;	// end row
		c.fill = GridBagConstraints.HORIZONTAL;
		
		Image icon;

		// Image problems are logged and skipped so the window still opens. A resource that isn't
		// found is skipped silently, with no log entry.
		try {
			
			URL resLogo = AboutDialog.class.getClassLoader().getResource( LOGO_RESOURCE );
			
			if (resLogo != null) {
				ImageIcon ii = new ImageIcon( Toolkit.getDefaultToolkit().createImage(resLogo) );
				add( new JLabel(ii) );
			}

			// If the icon is not found, the frame keeps its default window icon.
			URL resIcon = LogSettingsDialog.class.getClassLoader().getResource( ICON_RESOURCE );
			
			if (resIcon != null) {
				icon = Toolkit.getDefaultToolkit().createImage(resIcon);
				setIconImage(icon);
			}							
			
		}
		catch (RuntimeException re) {
			LOG.error("Error loading icon", re);
		}

		// Seven rows in one column, one for each label added below, including the two blank spacer
		// labels. Adding more labels than rows makes GridLayout add a column.
		JPanel panelDescription = new JPanel( new GridLayout( 7, 1 ) );
		panelDescription.setBorder(new EmptyBorder(5,15,5,5));
		panelDescription.add( new Label( Messages.FIVE9_AGENT_BRIDGE_NAME ));
		panelDescription.add( new Label( "" ));
		// The pattern joins the product and edition names with a single space.
		panelDescription.add( new Label(
				MessageFormat.format(FIVE9_VCC_NAME, "Acme", "Service Edition" )));
		panelDescription.add( new Label( MessageFormat.format(MessageConstants.MSG_ABOUT_AGENT_VERSION_ID, "13.0.70" )));		
		panelDescription.add( new Label( MessageFormat.format(MessageConstants.MSG_ABOUT_AGENT_BUILD_ID, "WEBAGENT", "20220808", "0924" )));
		panelDescription.add( new Label( "" ));
		panelDescription.add( new Label( "Copyright (c) 2001-2022 Acme Inc. All Rights Reserved." ));
		
		add(panelDescription, c);

		JPanel p = new JPanel( new GridLayout( 1, 1 ) );
		JButton okButton = new JButton( new AbstractAction( Messages.LOGGING_OK_BUTTON ) {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The frame is only hidden, not disposed, so the same instance can be shown again.
				AboutDialog.this.setVisible(false);
			}
		} );
							
		
		p.add( okButton );
	
		// The same constraints are reused, so the button still ends its row. It now keeps its
		// preferred size and is anchored to the bottom-right corner.
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.SOUTHEAST;
		add( okButton, c );

		pack();
		
		// pack() sized the window to its contents. For example, a packed 300x200 window ends up
		// 330x220.
		Dimension curSize = getSize();

		// extra space around the packed content
		setSize( curSize.width + 30, curSize.height + 20 );
	}

	public void centerLocation() {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		// Halving the leftover space centers the window. For example, on a 1920-wide screen a
		// 330-wide window gets x = 795. A window larger than the screen gets a negative
		// coordinate.
		int x = (screenSize.width - this.getWidth()) / 2;
		int y = (screenSize.height - this.getHeight()) / 2;	
		
		setLocation(x, y);
	}

}
