/*
 * Drives the install or uninstall of agent integrations. On Windows only, main first moves
 * components found under the machine-wide registry key into per-user preferences, unregisters
 * their old COM DLL, and remembers them in the static installedComponents list. It then builds the
 * installer, which loads Registrar classes named by numbered system properties, calls init to
 * build the log messages, and runs register or unregister on each registrar. After that it
 * re-registers the remembered components against the per-user DLL and deletes the old key and
 * folder. Finally it calls the main method of an optional post-install class with the same
 * arguments.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.Version;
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

public class WebAgentJNLPInstaller
{
  private static final Logger LOG = new Logger(WebAgentJNLPInstaller.class);
  private static final String POSTINSTALL_KEY = "five9.jnlpinstaller.postinstall";
  private static final String SUBKEY_PROPERTY_NAME = "five9.toolbars.toolbar.subkey";
  /**
   * Filled only by addRegistrars, in property-number order, which is also the order in which
   * doInstall and doUninstall visit the registrars.
   */
  protected Vector<Registrar> registrars = new Vector<Registrar>();

  //work type
  public enum InstallType
  {

    INSTALL, UNINSTALL, UNINSTALL_REPLACED_APPLICATION
  }
  private InstallType installAction = InstallType.INSTALL; // perform installation by default
  private String PRODUCT_TITLE = null;

  /**
   * Must run after the constructor, which sets PRODUCT_TITLE; each call prefixes the messages
   * again, so it is meant to run once. UNINSTALL_REPLACED_APPLICATION takes the uninstall branch.
   */
  protected void init() throws Exception
  {
    LOG.trace("init()");
    if (installAction == InstallType.INSTALL)
    {
      INSTALLER_HEADER = PRODUCT_TITLE + " Installation";
      SUCCESS_INSTALL_MESSAGE = "Installation " + SUCCESS_INSTALL_MESSAGE;
      INSTALL_REQ_ADMIN = "Installation " + INSTALL_REQ_ADMIN;
    }
    else
    {
      INSTALLER_HEADER = PRODUCT_TITLE + " Uninstallation";
      SUCCESS_INSTALL_MESSAGE = "Uninstallation " + SUCCESS_INSTALL_MESSAGE;
      INSTALL_REQ_ADMIN = "Uninstallation " + INSTALL_REQ_ADMIN;
    }
  }

  protected void addRegistrars()
  {
    List<String> regs = new LinkedList<String>();

    int idx = 1;
    String name = null;
    // Reads registrar1, registrar2 and so on under registrarPropertyName and stops at the first
    // missing number, so with properties 1, 2 and 4 only the first two are loaded.
    do
    {
      name = System.getProperty(registrarPropertyName + idx++);
      if (name != null)
      {
        regs.add(name);
      }
    } while (name != null);

    registrars.clear();
    LOG.info("Registrars found: " + regs.size());

    ClassLoader loader = getClass().getClassLoader();

    for (final String reg : regs)
    {
      // Each failure below is logged and skips only that registrar; an exception thrown by the
      // registrar's constructor arrives as InvocationTargetException, and a class that is not a
      // Registrar arrives as ClassCastException.
      try
      {

        // Names are relative to this class's package, e.g. GenericAgentUrlRegistrar resolves to
        // com.syratec.jnlpinstaller.genericagent.GenericAgentUrlRegistrar; the class needs a
        // public no-argument constructor.
        final String classname = getClass().getPackage().getName() + "." + reg;
        LOG.info("Loading class: " + classname);
        final Class c = loader.loadClass(classname);
        final Constructor<Registrar> ctor = c.getConstructor();
        final Registrar r = ctor.newInstance();

        registrars.add(r);
      }
      catch (ClassNotFoundException ex)
      {
        LOG.error("Error loading registrar", ex);
      }
      catch (InstantiationException ex)
      {
        LOG.error("Error creating registrar", ex);
      }
      catch (IllegalAccessException ex)
      {
        LOG.error("Error creating registrar", ex);
      }
      catch (ClassCastException ex)
      {
        LOG.error("Wrong registrar class", ex);
      }
      catch (SecurityException ex)
      {
        LOG.error("Error creating registrar", ex);
      }
      catch (NoSuchMethodException ex)
      {
        LOG.error("Error creating registrar", ex);
      }
      catch (IllegalArgumentException ex)
      {
        LOG.error("Error creating registrar", ex);
      }
      catch (InvocationTargetException ex)
      {
        LOG.error("Error creating registrar", ex);
      }
    }
  }

  private String INSTALLER_HEADER = "";
  private String SUCCESS_INSTALL_MESSAGE = "finished successfully";
  private String INSTALL_REQ_ADMIN = "requires an Administrator privileges";
  private String productTitlePropertyName;
  private String registrarPropertyName;

  /**
   * Field initializers have already set the default messages; registrarPropertyName must be chosen
   * before addRegistrars reads it.
   */
  public WebAgentJNLPInstaller(InstallType installType) throws Exception
  {
    // set property names
    switch (installType)
    {
      case UNINSTALL_REPLACED_APPLICATION:
        productTitlePropertyName = "five9.jnlpinstaller.genericagent.replaced_application.title";
        registrarPropertyName = "five9.jnlpinstaller.genericagent.replaced_application.registrar";
        break;
      default:
        productTitlePropertyName = "five9.jnlpinstaller.genericagent.title";
        registrarPropertyName = "five9.jnlpinstaller.genericagent.registrar";
        break;
    }

    this.installAction = installType;
    addRegistrars();
    PRODUCT_TITLE = System.getProperty(productTitlePropertyName);
  }

  public WebAgentJNLPInstaller(boolean installAction) throws Exception
  {
    // true maps to INSTALL and false to UNINSTALL; the replaced-application mode is reachable only
    // through the other constructor.
    this(installAction ? InstallType.INSTALL : InstallType.UNINSTALL);
  }

  private void doUninstall()
  {
    // Uninstall is best effort: a failing registrar is logged and the rest still run.
    for (final Registrar reg : registrars)
    {
      try
      {
        LOG.debug("Processing: " + reg.getName());
        reg.unregister();
      }
      catch (Exception ex)
      {
        LOG.warn("Exception caught, continue uninstallation", ex);
      }
    }
  }

  private void doInstall() throws Exception
  {
    // The first failing registrar stops the loop and its exception reaches main, so the registrars
    // after it are not registered.
    for (final Registrar reg : registrars)
    {
      LOG.debug("Processing: " + reg.getName());
      reg.register();
    }
  }

  /**
   * executes the installation
   *
   * @throws Exception
   */
  protected void doExtensionInstallation() throws Exception
  {
    LOG.trace("doExtensionInstallation()");

    LOG.debug(INSTALLER_HEADER);
    LOG.debug("Starting...");
    if (installAction == InstallType.INSTALL)
    {
      doInstall();
    }
    else
    {
      doUninstall();
    }
    LOG.debug(SUCCESS_INSTALL_MESSAGE);
  }

  /**
   * Removes every child key depth-first, then closes the key and deletes subKeyName from
   * registryRoot. If the key cannot be opened with full access, the error is logged and the key is
   * left in place; a RegistryException stops deletion at that level.
   */
  public static void deleteSubKeyRecursively(RegistryKey registryRoot,
          String subKeyName)
  {
    LOG.trace("deleteSubKeyRecursively(" + registryRoot + ", " + subKeyName + ")");
    try
    {
      RegistryKey subKey;
      try
      {
        subKey = registryRoot.openSubKey(subKeyName,
                RegistryKey.ACCESS_ALL);
      }
      catch (Exception e)
      {
        LOG.error("Error opening subkey with ACCESS_ALL", e);
        return;
      }
      for (Object name : Collections.list(subKey.keyElements()))
      {   // recursive
        deleteSubKeyRecursively(subKey, (String) name);
      }
      subKey.closeKey();
      registryRoot.deleteSubKey(subKeyName);
    }
    catch (RegistryException ex)
    {
      LOG.error("Exception caught:", ex);
    }
  }
  
  /**
   * Runs a command and waits for it to end. Returns true whenever the process finished, whatever
   * its exit code, and false only if starting or waiting threw; a null envp lets the child inherit
   * this process's environment.
   */
  private static boolean execCmd(String[] cmd, String[] envp)
  {
    String strCmd = "Executing:";
    for(String arg: cmd)
    {
      strCmd += "\n\t" + arg;
    }
    LOG.trace(strCmd);

    try
    {
      Process p;
      if(envp != null)
        p = Runtime.getRuntime().exec(cmd, envp);
      else
        p = Runtime.getRuntime().exec(cmd);
      p.waitFor();
      return true;
    }
    catch (Exception ex)
    {
      LOG.error("Exception caught:", ex);
    }
    return false;
  }
  /**
   * Child names under PRODUCT_KEY_NAME that are probed for earlier installs; they are also the
   * preference child names and the keys of regKeys and crmKeys.
   */
  private static String[] componentsSubkeys =
  {
    "Generic", "Leads360", "Netsuite", "Rightnow"
  };
  /**
   * regKeys gives the /i: label passed to the COM registration tools, where null means the
   * component is not unregistered; crmKeys gives the crm value written into the migrated URL.
   */
  private static Map<String, String> regKeys = new HashMap<String, String>();
  private static Map<String, String> crmKeys = new HashMap<String, String>();
  static
  {
    regKeys.put("Generic", "");
    regKeys.put("Leads360", "leads360");
    regKeys.put("Netsuite", "netsuite");
    regKeys.put("Rightnow", null);
    
    crmKeys.put("Generic", "");
    crmKeys.put("Leads360", "lds");
    crmKeys.put("Netsuite", "ns");
    crmKeys.put("Rightnow", "rnow");
  }
  
  /**
   * Machine-wide location of the old toolbar DLL; newDllFullPath is the per-user location used
   * when re-registering.
   */
  private static final String dllFullPath = System.getenv("ProgramFiles")
    + "\\Five9\\Five9 Toolbars\\Five9Toolbar.dll";
  private static final String newDllFullPath = System.getenv("APPDATA")
    + "\\Five9\\Integrations\\Five9 Toolbars\\Five9Toolbar.dll";
  /**
   * Filled by uninstallPreviousVersion and read by unRegisterOldComponents and
   * reRegisterOldComponents; it stays empty off Windows.
   */
  private static List<String> installedComponents = new ArrayList<String>();
  private static final String PRODUCT_KEY_NAME = "SOFTWARE\\Five9\\Toolbars";

  private static void unRegisterOldComponents()
  {
   LOG.trace("uninstallOldComponents()");
    for (String component : installedComponents)
    {
      // Unregister old COM
      String unregLabel = regKeys.get(component);
      if(unregLabel == null)
        continue;
      ArrayList<String> args = new ArrayList<String>();
      // Builds a silent regsvr32 unregister call that passes the component's label and targets the
      // old DLL.
      args.add(System.getenv("WINDIR") + "\\System32\\regsvr32.exe");
      args.add("/s");
      args.add("/u");
      args.add("/i:" + unregLabel);
      args.add(dllFullPath);
      String[] cmd = args.toArray(new String[args.size()]);
      execCmd(cmd, null);
    }
  }

  /**
   * Runs only after a successful install step and only when older components were found. Once each
   * remembered component except the current one is re-registered, it deletes the whole
   * machine-wide product key and the folder holding the old DLL, which is dllFullPath up to its
   * last backslash.
   */
  private static void reRegisterOldComponents()
  {
    LOG.trace("reRegisterOldComponents()");
    // Register old COM
    String currentComponent = System.getProperty(SUBKEY_PROPERTY_NAME);
    for (String component : installedComponents)
    {
      if(component.equals(currentComponent))
        continue;// already registered
      String regLabel = regKeys.get(component);
      ArrayList<String> args = new ArrayList<String>();
      // Registration uses RegSvrEx from the per-user folder against the per-user DLL, with the
      // label from regKeys.
      args.add(System.getenv("APPDATA") + "\\Five9\\Integrations\\Five9 Toolbars\\RegSvrEx.exe");
      args.add("/c");
      args.add("/i:" + regLabel);
      args.add("/s");
      args.add(newDllFullPath);
      String[] cmd = args.toArray(new String[args.size()]);
      // The child keeps this process's environment, with the per-user registration flag added.
      List<String> envp = new ArrayList<String>();
      for (Map.Entry<String, String> e : System.getenv().entrySet())
        envp.add(e.getKey() + "=" + e.getValue());
      envp.add("OAPERUSERTLIBREG=1");
      execCmd(cmd, envp.toArray(new String[envp.size()]));
    }
    
    // Clean registry
    deleteSubKeyRecursively(Registry.HKEY_LOCAL_MACHINE, PRODUCT_KEY_NAME);
    // Clean files
    InstallerUtils.deleteDirectory(new File(dllFullPath.substring(0, dllFullPath.lastIndexOf('\\'))));
  }

  private static void uninstallPreviousVersion()
  {
    LOG.trace("uninstallPreviousVersion()");
    String toolBarURL = System.getProperty("five9.toolbars.toolbar.url");
    for (String subkey : componentsSubkeys)
    {
      final String componentSubkey = PRODUCT_KEY_NAME + "\\" + subkey;
      try
      {
        // A missing key throws NoSuchKeyException, which is skipped without logging, so an absent
        // component is simply not counted.
        final RegistryKey key = Registry.HKEY_LOCAL_MACHINE.openSubKey(componentSubkey, RegistryKey.ACCESS_READ);

        // only components with both values present count as installed
        key.getStringValue(GenericAgentUrlRegistrar.URL_KEY);
        key.getStringValue(GenericAgentUrlRegistrar.VERSION_KEY);

        // Same path as GenericAgentUrlRegistrar.PREFS.node(subkey), so a migrated component later
        // reads as registered there.
        Preferences prefs = Preferences.userRoot().node("/com/syratec/integrations/client/" + subkey);
        
        // replace crm name in URL by new crm name
        String crm = crmKeys.get(subkey);
        // Replaces every "crm=...&" with the component's crm value: for Leads360, "a?crm=ns&b=1"
        // becomes "a?crm=lds&b=1". A crm value at the very end of the URL, with no trailing &, is
        // left unchanged. A null URL property throws here, so that component is logged and not
        // added.
        prefs.put(GenericAgentUrlRegistrar.URL_KEY,
          toolBarURL.replaceAll("crm=[^&]*&", "crm=" + crm + "&"));
        prefs.put(GenericAgentUrlRegistrar.VERSION_KEY, Version.VERSION_ID);

        // Added only after both preferences were written.
        installedComponents.add(subkey);
      }
      catch (NoSuchKeyException ex)
      {
        /* suppress logging*/ }
      catch (Exception e)
      {
        LOG.error("Error caught", e);
      }
    }
    // Old COM registrations are removed before the new installation runs.
    if(installedComponents.size() > 0)
    {
      LOG.info("Previous versions found: performing update...");
      unRegisterOldComponents();
    }
    else
    {
      LOG.info("Previous versions not found.");
    }
  }

  /**
   * installer main
   *
   * @param args <B>String[]</B> args[0] = <B>String</B> installAction
   *
   */
  public static void main(String[] args) throws Exception
  {
    //configure log4jPropFilePath before _anything_ else
    InstallerUtils.configureLog4jLogger();

    InstallerUtils.setupShutdownHook();
    
    // Migration runs before the install type is parsed, so it also happens on uninstall runs.
    if(OSDetector.isWindows())
    {
      uninstallPreviousVersion();
    }

    // Only "uninstall" and "uninstall_replaced_application", in any letter case, change the mode;
    // any other first argument installs.
    InstallType installType = InstallType.INSTALL;// perform installation by default
    if (args.length > 0)
    {
      if (args[0].equalsIgnoreCase("uninstall"))
      {
        installType = InstallType.UNINSTALL;
      }
      else if(args[0].equalsIgnoreCase("uninstall_replaced_application"))
      {
        installType = InstallType.UNINSTALL_REPLACED_APPLICATION;
      }
    }
    LOG.info("Installation type: " + installType);
    try
    {
      WebAgentJNLPInstaller installer =
              new WebAgentJNLPInstaller(installType);
      installer.init();

      installer.doExtensionInstallation();
      // Skipped when doExtensionInstallation throws, since control then jumps to the catch.
      if(installedComponents.size() > 0)
      {
        reRegisterOldComponents();
      }

      // try to call post installation class
      final String postInstallClassName = System.getProperty(POSTINSTALL_KEY);

      // The post-install class, for example RightNowJNLPPostInstaller, needs a public static
      // main(String[]), and it receives the installer's own arguments.
      if (postInstallClassName != null)
      {
        final Class<?> postInstall = Class.forName(postInstallClassName);
        final Method main = postInstall.getMethod("main",
                new Class[]
                {
                  String[].class
                });
        main.invoke(null, new Object[]
                {
                  args
                });
      }


    }
    catch (Exception e)
    {
      // Failures in construction, installation, re-registration or the post-install call all end
      // here with a log entry and an error dialog, and main then returns normally.
      LOG.error("Exception caught during installation:", e);
      InstallerUtils.showErrorMessageBox(Messages.FATAL_ERROR, Messages.INSTALLER_DIALOG_TITLE);
    }
  }
}
