/*
 * Builds the CRM panel. A record controller and a sessions controller are wired to one shared
 * active record manager and handed to a CRMPanel. A keyboard accelerator is registered that brings
 * the panel forward and focuses its first field. Icons, label and tooltip come from the shared
 * image cache and i18n constants, and initialLoad does nothing.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.AgentPanelBase;
import com.syratec.cc.ui.agent.CRMPanel;
import com.syratec.cc.ui.agent.model.CRMRecordManager;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.constants.client.KeyStrokeConstants;
import com.syratec.util.Logger;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

class CRMController extends PanelControllerBase {

    private static final Logger LOG = new Logger(CRMController.class);

    private final CRMPanel panel;

    private final CRMRecordController recordController;

    public CRMController(AgentCallback callback) {
        // The active manager is read once here, so both subcontrollers are bound to the same
        // record manager.
        CRMRecordManager recordManager = callback.getCRMManager().getActiveRecordManager();

        recordController = new CRMRecordController(callback);
        // The option is set before setRecordManager because that call loads the fields and
        // notifies the listener at once.
        recordController.setSelectNumberOption(DataFieldsController.SelectNumberOption.SKIP_SINGLE_NUMBER_POPUP);
        recordController.setRecordManager(recordManager);

        CRMSessionsController sessionsController = new CRMSessionsController(callback);
        sessionsController.setSessionsTableTitleOption(CRMSessionsController.SessionsTableTitleOption.DISPLAY_RECORD);
        sessionsController.setRecordManager(recordManager);

        // The panel is the component that getAgentPanel returns and that activateFirstField later
        // focuses.
        panel = new CRMPanel(callback, recordController, sessionsController);

        createAccelerators();
    }

    @Override
    public Icon getHeaderIcon() {
        return CCImageCache.getSingleton().getIcon("resources/images/crm-header.png");
    }

    @Override
    public Icon getIcon() {
        return CCImageCache.getSingleton().getIcon("resources/images/crm.png");
    }

    @Override
    public String getLabelEx() {
        return Strings.ACTION_CRM;
    }

    @Override
    public String getTooltip() {
        return UIConstants.TOOLTIP_CRM;
    }

    @Override
    public void initialLoad() {

    }

    @Override
    protected AgentPanelBase getAgentPanel() {
        return panel;
    }

    private void createAccelerators() {
        LOG.entering("createAccelerators", new Object[0]);
        Action firstFieldAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                activateFirstField();
            }
        };
        getCallback().registerAccelerator(
                KeyStroke.getKeyStroke(KeyStrokeConstants.KEYACCEL_CRM_1ST_FIELD),
                firstFieldAction);

    }

    private void activateFirstField() {
        LOG.entering("activateFirstField", new Object[0]);
        // The panel is activated first, so that focusing its first field happens on the panel that
        // has been brought up.
        activate();
        panel.activateFirstField();
    }
}
