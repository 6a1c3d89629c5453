/*
 * Drives a JNLP-launched toolbar installer. main first moves toolbar entries found in the Windows
 * registry into user preferences, then runs an install or uninstall over Registrar objects whose
 * class names come from numbered system properties. Order matters: the constructor picks the
 * property names by install type and loads the registrars, init builds the log messages from the
 * product title, and doExtensionInstallation calls register or unregister on each. The static
 * installedComponents list links the migration step, which fills it and unregisters old DLL
 * components, to the later re-registration in main. A post-install class named by a system
 * property may run last.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.common.OSDetector;
import com.syratec.util.Logger;
import com.ice.jni.registry.NoSuchKeyException;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.prefs.Preferences;

public class WebAgentJNLPInstaller {
	private final static Logger LOG = new Logger(WebAgentJNLPInstaller.class);

	private static final String POSTINSTALL_KEY = "five9.jnlpinstaller.postinstall";
	private static final String SUBKEY_PROPERTY_NAME = "five9.toolbars.toolbar.subkey";

	/**
	 * Filled only by addRegistrars and processed in load order.
	 */
	protected Vector<Registrar> registrars = new Vector<Registrar>();

	public enum InstallType {
		INSTALL, UNINSTALL, UNINSTALL_REPLACED_APPLICATION
	};

	private InstallType installAction = InstallType.INSTALL;

	/**
	 * Set from a system property in the constructor; if that property is unset, this stays null
	 * and init's header reads "null Installation".
	 */
	private String PRODUCT_TITLE = null;

	private String INSTALLER_HEADER = "";

	private String SUCCESS_INSTALL_MESSAGE = "finished successfully";

	private String INSTALL_REQ_ADMIN = "requires an Administrator privileges";

	private String productTitlePropertyName;

	private String registrarPropertyName;

	/**
	 * Prefixes the message fields with Installation or Uninstallation; every type other than
	 * INSTALL, including UNINSTALL_REPLACED_APPLICATION, takes the second branch. Each call
	 * prepends again, so it must run exactly once, after the constructor has set PRODUCT_TITLE.
	 */
	protected void init() throws Exception {
		LOG.trace("init()");

		if (installAction == InstallType.INSTALL) {
			INSTALLER_HEADER = PRODUCT_TITLE + " Installation";

			SUCCESS_INSTALL_MESSAGE = "Installation "
					+ SUCCESS_INSTALL_MESSAGE;

			INSTALL_REQ_ADMIN = "Installation " + INSTALL_REQ_ADMIN;

		} else {
			INSTALLER_HEADER = PRODUCT_TITLE + " Uninstallation";

			SUCCESS_INSTALL_MESSAGE = "Uninstallation "
					+ SUCCESS_INSTALL_MESSAGE;

			INSTALL_REQ_ADMIN = "Uninstallation " + INSTALL_REQ_ADMIN;
		}
	}

	/**
	 * Reads names from registrarPropertyName followed by 1, 2, 3 and so on, stopping at the first
	 * missing number. With registrar1 and registrar2 set and registrar3 unset, a registrar4 is
	 * never seen. Each name resolves relative to this class's package and is built through its
	 * public no-argument constructor; any failure is logged and that registrar skipped.
	 */
	protected void addRegistrars() {
		List<String> regs = new LinkedList<String>();

		int idx = 1;
		String name = null;
		do {
			name = System.getProperty(registrarPropertyName + (idx++));
			if (name != null) {
				regs.add(name);
			}
		} while (name != null);

		// Clearing first keeps repeated calls from duplicating registrars.
		registrars.clear();

		LOG.info("Registrars found: " + regs.size());

        ClassLoader loader = getClass().getClassLoader();
		for (String reg : regs) {
			try {
				String classname = getClass().getPackage().getName() + "."
						+ reg;
				LOG.info("Loading class: " + classname);
				
				Class registrarClass = loader.loadClass(classname);
				@SuppressWarnings("unchecked")
				Constructor<Registrar> ctor = registrarClass.getConstructor();
				Registrar registrar = ctor.newInstance();
				registrars.add(registrar);
			} catch (ClassNotFoundException ex) {
		        LOG.error("Error loading registrar", ex);
			} catch (InstantiationException ex) {
		        LOG.error("Error creating registrar", ex);
			} catch (IllegalAccessException ex) {
		        LOG.error("Error creating registrar", ex);
			} catch (ClassCastException ex) {
		        LOG.error("Wrong registrar class", ex);
			} catch (SecurityException ex) {
		        LOG.error("Error creating registrar", ex);
			} catch (NoSuchMethodException ex) {
		        LOG.error("Error creating registrar", ex);
			} catch (IllegalArgumentException ex) {
		        LOG.error("Error creating registrar", ex);
			} catch (InvocationTargetException ex) {
		        LOG.error("Error creating registrar", ex);
			}
		}
	}

	/**
	 * The property names must be chosen before addRegistrars runs, because it reads
	 * registrarPropertyName.
	 */
	public WebAgentJNLPInstaller(InstallType installType) throws Exception {
		switch (installType) {
		case UNINSTALL_REPLACED_APPLICATION:
			productTitlePropertyName = "five9.jnlpinstaller.genericagent.replaced_application.title";
			registrarPropertyName = "five9.jnlpinstaller.genericagent.replaced_application.registrar";
			break;
		default:
			productTitlePropertyName = "five9.jnlpinstaller.genericagent.title";
			registrarPropertyName = "five9.jnlpinstaller.genericagent.registrar";
			break;
		}
		
		installAction = installType;
		addRegistrars();

		PRODUCT_TITLE = System.getProperty(productTitlePropertyName);
	}
	
	public WebAgentJNLPInstaller(boolean installAction) throws Exception {
	    this(installAction ? InstallType.INSTALL : InstallType.UNINSTALL);
	}

	/**
	 * Each registrar is attempted even after one fails, so one broken entry does not block removal
	 * of the rest.
	 */
	private void doUninstall() {
		for (Registrar reg : registrars) {
			try {
				LOG.debug("Processing: " + reg.getName());
				reg.unregister();
			} catch (Exception ex) {
				LOG.warn("Exception caught, continue uninstallation", ex);
			}
		}
	}

	/**
	 * Unlike uninstall, the first exception stops the loop and propagates, leaving earlier
	 * registrars registered.
	 */
	private void doInstall() throws Exception {
		for (Registrar reg : registrars) {
			LOG.debug("Processing: " + reg.getName());
			reg.register();
		}
	}

	protected void doExtensionInstallation() throws Exception {
		LOG.trace("doExtensionInstallation()");

		LOG.debug(INSTALLER_HEADER);
		LOG.debug("Starting...");
		
		if (installAction == InstallType.INSTALL) {
			doInstall();
		} else {
			doUninstall();
		}
		
		LOG.debug(SUCCESS_INSTALL_MESSAGE);
	}

	/**
	 * Deletes depth-first: children go before their parent, because a registry key that still has
	 * subkeys cannot be deleted directly. Collections.list copies the child names first, so
	 * deleting does not disturb the enumeration. If the key cannot be opened with full access,
	 * nothing below it is deleted.
	 */
	public static void deleteSubKeyRecursively(RegistryKey registryRoot,
			String subKeyName) {
		LOG.trace("deleteSubKeyRecursively(" + registryRoot + ", " + subKeyName
				+ ")");
		try {
			RegistryKey subKey = null;
			try {
				subKey = registryRoot.openSubKey(subKeyName,
						RegistryKey.ACCESS_ALL);
			} catch (Exception e) {
				LOG.error("Error opening subkey with ACCESS_ALL", e);
				return;
			}
			for (Object name : Collections.list(subKey.keyElements())) {
				deleteSubKeyRecursively(subKey, (String) name);
			}
			subKey.closeKey();
			registryRoot.deleteSubKey(subKeyName);
		} catch (RegistryException ex) {
			LOG.error("Exception caught:", ex);
		}
	}

	/**
	 * Returns false only when starting or waiting on the process throws; the exit code is not
	 * checked, so a non-zero exit still yields true. A null envp lets the child inherit this
	 * process's environment.
	 */
	private static boolean execCmd(String[] cmd, String[] envp) {
		String strCmd = "Executing:";
		for (String arg : cmd) {
			strCmd += "\n\t" + arg;
		}

		LOG.trace(strCmd);

		try {
			Process process = (envp != null) ? Runtime.getRuntime().exec(cmd,
					envp) : Runtime.getRuntime().exec(cmd);

			process.waitFor();
		} catch (Exception ex) {
			LOG.error("Exception caught:", ex);
			return false;
		}

		return true;
	}


	/**
	 * Registry subkey names probed under PRODUCT_KEY_NAME; they are also the keys of regKeys and
	 * crmKeys.
	 */
	private static String[] componentsSubkeys = { "Generic", 
		"Leads360", 
		"Netsuite", 
		"Rightnow" };
	
	/**
	 * Per-component label passed to the registration tools as /i:<label>; a null value makes
	 * unRegisterOldComponents skip that component.
	 */
	private static Map<String, String> regKeys = new HashMap<String, String>();
	
	/**
	 * Per-component value substituted for crm= in the migrated URL; Generic gets an empty value.
	 */
	private static Map<String, String> crmKeys = new HashMap<String, String>();
	
	private static final String dllFullPath = 
		System.getenv("ProgramFiles") + "\\Five9\\Five9 Toolbars\\" + "Five9Toolbar.dll";
	private static final String newDllFullPath = 
		System.getenv("APPDATA") + "\\Five9\\Integrations\\Five9 Toolbars\\" + "Five9Toolbar.dll";
	
	/**
	 * Shared static state: uninstallPreviousVersion adds each subkey it migrated, and
	 * unRegisterOldComponents and reRegisterOldComponents later read the list.
	 */
	private static List<String> installedComponents = new ArrayList<String>();
	

	static {
		regKeys.put("Generic", "");
		regKeys.put("Leads360", "leads360");
		regKeys.put("Netsuite", "netsuite");
		regKeys.put("Rightnow", null);
		
		crmKeys.put("Generic", "");
		crmKeys.put("Leads360", "lds");
		crmKeys.put("Netsuite", "ns");
		crmKeys.put("Rightnow", "rnow");

	}

	private static final String PRODUCT_KEY_NAME =
		"SOFTWARE\\Five9\\Toolbars";

	/**
	 * Runs regsvr32 silently (/s) in unregister mode (/u) with the component's label, against the
	 * DLL under Program Files, once per migrated component.
	 */
	private static void unRegisterOldComponents() {
		LOG.trace("uninstallOldComponents()");
		for (String component : installedComponents) {
			
			String unregLabel = regKeys.get(component);
			
			if (unregLabel == null) {
				continue;
			}
			
			ArrayList<String> args = new ArrayList<String>();

			args.add(System.getenv("WINDIR") + "\\System32\\regsvr32.exe");
			args.add("/s");
			args.add("/u");
			args.add("/i:" + unregLabel);
			args.add(dllFullPath);			

			String [] cmd = args.toArray(new String[args.size()]);
			execCmd(cmd, null);
		}
	}

	/**
	 * Re-registers each migrated component except the one named by the subkey property, using
	 * RegSvrEx against the DLL under APPDATA. It then deletes the old registry product key and the
	 * directory that held the old DLL. That directory is dllFullPath cut at its last backslash.
	 */
	private static void reRegisterOldComponents() {
		LOG.trace("reRegisterOldComponents()");
		String currentComponent = System.getProperty(SUBKEY_PROPERTY_NAME);
		
		for (String component : installedComponents) {
			
			if (component.equals(currentComponent)) {
				continue;
			}
			
			String regLabel = regKeys.get(component);
						
			ArrayList<String> args = new ArrayList<String>();

			args.add(System.getenv("APPDATA") + "\\Five9\\Integrations\\Five9 Toolbars\\" + "RegSvrEx.exe");
			args.add("/c");
			args.add("/i:" + regLabel);
			args.add("/s");
			args.add(newDllFullPath);

			String [] cmd = args.toArray(new String[args.size()]);
			// The child keeps this process's environment, with the per-user registration flag added.
			List<String> envp = new ArrayList<String>();
			for (Map.Entry<String, String> e : System.getenv().entrySet())
				envp.add(e.getKey() + "=" + e.getValue());
			envp.add("OAPERUSERTLIBREG=1");
			execCmd(cmd, envp.toArray(new String[envp.size()]));
		}

		deleteSubKeyRecursively(Registry.HKEY_LOCAL_MACHINE,
				PRODUCT_KEY_NAME);
		
		InstallerUtils.deleteDirectory(new File(dllFullPath.substring(0, dllFullPath.lastIndexOf('\\'))));
	}
	
	
	/**
	 * For each known component whose key exists under HKEY_LOCAL_MACHINE, both the URL and Version
	 * values are read before anything is written. If either read throws, the error is logged and
	 * the component is not recorded. Keys that are absent raise NoSuchKeyException and are skipped
	 * silently.
	 */
	private static void uninstallPreviousVersion() {
		LOG.trace("uninstallPreviousVersion()");
		
		String toolBarURL =
	        System.getProperty("five9.toolbars.toolbar.url");
		
		
		for (String subkey : componentsSubkeys) {
			String componentSubkey = PRODUCT_KEY_NAME + "\\" + subkey;
			
			try {
				RegistryKey key =
					Registry.HKEY_LOCAL_MACHINE.openSubKey(componentSubkey,
							RegistryKey.ACCESS_READ);
				@SuppressWarnings("unused")
				String url = key.getStringValue(GenericAgentUrlRegistrar.URL_KEY);
				@SuppressWarnings("unused")
				String version = key.getStringValue(GenericAgentUrlRegistrar.VERSION_KEY);
				
				Preferences prefs = Preferences.userRoot().node("/com/syratec/integrations/client/" + subkey);
				
				String crm = crmKeys.get(subkey);
				// A missing URL system property makes this throw, and the exception is logged per
				// component. replaceAll replaces only the crm value, up to the next '&'.
				prefs.put( GenericAgentUrlRegistrar.URL_KEY, toolBarURL.replaceAll("crm=[^&]*&", "crm=" + crm + "&"));
				prefs.put( GenericAgentUrlRegistrar.VERSION_KEY, "13.0.72");
					
					
					installedComponents.add(subkey);

			} catch (NoSuchKeyException e) {
				// do nothing!!! component is not installed
			} catch (Exception e) {
				LOG.error("Error caught", e);
			}			
		}
		
        if (installedComponents.size() > 0) {
        	LOG.info("Previous versions found: performing update...");
        	unRegisterOldComponents();
        } else {
    		LOG.info("Previous versions not found.");
        }
	}
	
	/**
	 * Runs in this order: logging and shutdown-hook setup, registry migration on Windows only,
	 * argument parsing, then install and post-install. A first argument of uninstall or
	 * uninstall_replaced_application, in any letter case, selects that type; anything else, or no
	 * argument, installs. Any exception from construction onward is logged and shown in an error
	 * dialog instead of propagating.
	 */
	public static void main(String[] args) throws Exception {
		InstallerUtils.configureLog4jLogger();

		InstallerUtils.setupShutdownHook();
		
		if (OSDetector.isWindows()) {
		// move toolbar components registered in the Windows registry to user preferences
		uninstallPreviousVersion();
		}
		
		InstallType installType = InstallType.INSTALL;

		if (args.length > 0) {
			if (args[0].equalsIgnoreCase("uninstall")) {
				installType = InstallType.UNINSTALL;
			} else if (args[0]
					.equalsIgnoreCase("uninstall_replaced_application")) {
				installType = InstallType.UNINSTALL_REPLACED_APPLICATION;
			}
		}

		LOG.info("Installation type: " + installType);

		try {
			WebAgentJNLPInstaller installer = new WebAgentJNLPInstaller(installType);

			installer.init();

			installer.doExtensionInstallation();

	        // installedComponents is filled only by the Windows migration, so on other systems
	        // this step never runs.
	        if (installedComponents.size() > 0) {
	        	reRegisterOldComponents();
	        }

	        String postInstallClassName =
				System.getProperty(POSTINSTALL_KEY);
			
			// The post-install class must have a static main(String[]), since invoke gets a null
			// target; it receives this program's own args.
			if (postInstallClassName != null) {
				Class<?> postInstall =
					Class.forName(postInstallClassName);
				Method main =
					postInstall.getMethod("main", String[].class);
				main.invoke(null, (Object) args);
			}
		} catch (Exception e) {
			LOG.error("Exception caught during installation:", e);
			InstallerUtils.showErrorMessageBox(Messages.FATAL_ERROR,
					Messages.INSTALLER_DIALOG_TITLE);
		}
	}
}
