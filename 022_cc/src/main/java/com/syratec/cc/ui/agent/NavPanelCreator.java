/*
 * Builds the vertical navigation column: for each panel controller it adds a numbered button
 * followed by a text label, each on its own grid row, and returns both per controller. All buttons
 * share one ButtonGroup, so only one can be selected at a time.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.agent.control.PanelController;
import com.syratec.cc.ui.controls.NumberedButton;
import com.syratec.i18n.Translator;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

class NavPanelCreator {
    private final JPanel panel = new JPanel(new GridBagLayout());
    /**
     * One constraints object is reused for every add; GridBagLayout copies it on add, so changing
     * insets or weighty affects only later components.
     */
    private final GridBagConstraints c = new GridBagConstraints();
    private final ButtonGroup group = new ButtonGroup();

    public NavPanelCreator() {
        // REMAINDER puts every component on its own row, giving a single column anchored to the
        // top.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.NORTH;
    }

    public Map<PanelController, ControllerData> create(Iterable<PanelController> controllers) {
        // Panel order follows the iterable's order, while the returned HashMap keeps no order.
        Map<PanelController, ControllerData> result = new HashMap<>();
        for (Iterator<PanelController> i = controllers.iterator(); i.hasNext(); ) {
            ArrayList<Component> components = new ArrayList<>();
            PanelController controller = i.next();
            NumberedButton button = createButton(controller);
            components.add(button);

            // weighty is set after the last button is added, so only the final label takes the
            // extra vertical space and the column stays packed at the top; weighty stays 1.0 after
            // this loop.
            if (!i.hasNext()) {
                // last component => vertical fill
                c.weighty = 1.0;
            }
            JLabel label = createLabel(controller);
            components.add(label);

            result.put(controller, new ControllerData(components, button));
        }
        return result;
    }

    public JPanel getPanel() {
        return panel;
    }

    private NumberedButton createButton(PanelController controller) {
        NumberedButton button = new NumberedButton();
        button.setAction(controller.getActivateAction());
        button.setIcon(controller.getIcon());
        button.setToolTipText(controller.getTooltip());
        button.setMargin(new Insets(2, 2, 2, 2));
        addButton(button);
        return button;
    }

    private void addButton(AbstractButton button) {
        // Buttons and labels use different insets, so each add sets insets again before calling
        // panel.add.
        c.insets = CCAgentConstants.NAV_BUTTON_INSETS;
        panel.add(button, c);
        group.add(button);
    }

    private JLabel createLabel(PanelController controller) {
        // The label text is the controller's label passed through Translator.getPureLabel.
        JLabel label = new JLabel(Translator.getPureLabel(controller.getLabelEx()));
        label.setToolTipText(controller.getTooltip());
        label.setForeground(CCAgentConstants.NAV_LABEL_COLOR);
        label.setFont(new Font("Dialog", Font.BOLD, 12));
        label.setOpaque(true);
        addLabel(label);
        return label;
    }

    private void addLabel(JLabel label) {
        c.insets = CCAgentConstants.NAV_LABEL_INSETS;
        panel.add(label, c);
    }
}
