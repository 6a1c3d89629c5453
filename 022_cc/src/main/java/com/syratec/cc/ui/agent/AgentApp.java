/*
 * Starts the agent client. It sets up logging and masks personal fields in log text, logs the
 * component versions and OS info, then starts the controller. It exits when start reports failure
 * and shows a fatal error for any startup throwable.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.AgentCommonVersion;
import com.syratec.cc.AgentVersion;
import com.syratec.cc.ClientCommonVersion;
import com.syratec.cc.Version;
import com.syratec.cc.ui.agent.control.AgentController;
import com.syratec.ual.launcher.LaunchManager;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import org.apache.log4j.Level;

public class AgentApp {

    public static void main(String[] args) {
        Logger.configureDefaultLogging(AgentApp.class.getClassLoader());
        Logger.redirectStdoutAndStderrToLog4j();

        // notice that password was not replaced..
        Logger.addReplacement(" fullName=(.*?), canReceiveTransfer=", " fullName=#####, canReceiveTransfer=");
        Logger.addReplacement("email=([^ ,]*)", "email=#####");
        Logger.addReplacement("phoneNumber=(.*?), timeZoneID=", "phoneNumber=#####, timeZoneID=");
        // Raises the Apache HTTP client logger to INFO, so its debug and trace output is dropped.
        org.apache.log4j.Logger.getLogger("org.apache.http").setLevel(Level.INFO);
        
        Logger LOG = new Logger(AgentApp.class);
        LOG.info(Version.title("Agent", AgentVersion.getVersion())
                + ", " + Version.title("Agent Common", AgentCommonVersion.getVersion())
                + ", " + Version.title("Client Common", ClientCommonVersion.getVersion())
                + LaunchManager.getOSinfo());
        try {
            AgentController controller = new AgentController();
            // A false start ends the process with status 0.
            if (!controller.start()) {
                System.exit(0);
            }
        } catch (Throwable e) {
            LOG.error("error during application startup", e);
            UIUtils.displayFatalErrorAndExit(com.syratec.cc.ui.Utils.getExceptionDescription(e));
        }
    }
}
