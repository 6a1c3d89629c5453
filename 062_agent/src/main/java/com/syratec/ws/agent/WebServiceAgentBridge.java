package com.syratec.ws.agent;

import com.sun.net.httpserver.HttpServer;
import com.syratec.integrations.client.Version;
import com.syratec.integrations.client.bridge.Messages;
import com.syratec.jnlpinstaller.genericagent.InstallerUtils;
import com.syratec.ws.agent.handler.VersioningHandler;
import com.syratec.ws.agent.ui.AboutDialog;
import com.syratec.ws.agent.ui.LogSettingsDialog;

import java.awt.AWTException;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.log4j.Logger;

/**
 * Start of the web-service agent bridge: an HTTP server on 127.0.0.1 that redirects every request
 * into the version folder of the agent web server, and a tray icon (without a system tray, a
 * window) whose menu shows the about and logging dialogs and ends the bridge.
 */
public class WebServiceAgentBridge {

	/** Port of the bridge's HTTP server on 127.0.0.1. */
	public static final String PORT_PROPERTY = Version.SOFTWARE_WSAGENTBRIDGE + ".port";

	/** Base URI of the agent web server (scheme, host and port) that requests are redirected to. */
	public static final String TARGET_PROPERTY = Version.SOFTWARE_WSAGENTBRIDGE + ".target";

	private static final String ICON_RESOURCE = "resources/icon/bridge.png";
	private static final Logger LOG = Logger.getLogger(WebServiceAgentBridge.class);

	/** Creates and starts the bridge's HTTP server from the settings {@value #PORT_PROPERTY} and {@value #TARGET_PROPERTY}. */
	public static HttpServer startServer() throws IOException {
		// A non-numeric port throws NumberFormatException, which is an IllegalArgumentException,
		// so main reports it like a missing setting and exits with 1.
		int port = Integer.parseInt(setting(PORT_PROPERTY));
		String target = setting(TARGET_PROPERTY);
		// Bound to the loopback address only, so just this machine can connect. Backlog 0 takes
		// the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// The root context matches every path.
		server.createContext("/", new VersioningHandler(target));
		server.start();
		LOG.info("Web agent bridge on " + server.getAddress() + " redirects to " + target);
		return server;
	}

	private static String setting(String name) {
		String value = System.getProperty(name);
		if (value == null || value.trim().isEmpty()) {
			throw new IllegalArgumentException("The setting " + name + " is missing: start the bridge with -D" + name + "=...");
		}
		return value.trim();
	}

	public static void main(String[] args) throws IOException {
		InstallerUtils.configureLog4jLogger();
		HttpServer server;
		try {
			server = startServer();
		} catch (IllegalArgumentException e) {
			LOG.error("The web agent bridge is not started: " + e.getMessage());
			System.exit(1);
			// Never reached after exit, but it lets the compiler see that server is assigned
			// before the lambda below uses it.
			return;
		}
		// The menu is built on the AWT event thread; main then returns while the server goes on
		// serving.
		EventQueue.invokeLater(() -> showMenu(server));
	}

	private static void showMenu(HttpServer server) {
		ActionListener exit = e -> {
			// Stops at once without waiting for open exchanges, then ends the process.
			server.stop(0);
			System.exit(0);
		};
		Image icon = Toolkit.getDefaultToolkit().createImage(WebServiceAgentBridge.class.getClassLoader().getResource(ICON_RESOURCE));
		if (SystemTray.isSupported()) {
			TrayIcon trayIcon = new TrayIcon(icon, Messages.FIVE9_AGENT_BRIDGE_NAME, menu(exit));
			trayIcon.setImageAutoSize(true);
			try {
				// Throws AWTException when the tray is unavailable; the window below is the
				// fallback.
				SystemTray.getSystemTray().add(trayIcon);
				return;
			} catch (AWTException e) {
				LOG.warn("No tray icon, the bridge shows a window", e);
			}
		}
		// without a system tray the menu sits in the menu bar of a small window; closing it ends the bridge
		Frame frame = new Frame(Messages.FIVE9_AGENT_BRIDGE_NAME);
		MenuBar bar = new MenuBar();
		// Each call of menu() makes a new PopupMenu, since an AWT menu can belong to one parent
		// only.
		bar.add(menu(exit));
		frame.setMenuBar(bar);
		frame.setIconImage(icon);
		frame.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				// The exit action ignores its event, so null is passed.
				exit.actionPerformed(null);
			}
		});
		frame.setSize(320, 80);
		frame.setVisible(true);
	}

	private static PopupMenu menu(ActionListener exit) {
		PopupMenu menu = new PopupMenu(Messages.FIVE9_AGENT_BRIDGE_NAME);
		menu.add(item(Messages.ABOUT_DIALOG_TITLE, e -> {
			AboutDialog about = new AboutDialog();
			about.centerLocation();
			about.setVisible(true);
		}));
		menu.add(item(Messages.LOGGING_DIALOG_TITLE, e -> new LogSettingsDialog().setVisible(true)));
		menu.add(item(Messages.EXIT_MENU_ITEM, exit));
		return menu;
	}

	private static MenuItem item(String label, ActionListener action) {
		MenuItem item = new MenuItem(label);
		item.addActionListener(action);
		return item;
	}
}
