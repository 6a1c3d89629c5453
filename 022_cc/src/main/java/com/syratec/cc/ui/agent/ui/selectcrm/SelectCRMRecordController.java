/*
 * Supplies the record picker with its table fields, record loader, selector, title comment, select
 * button label and owner window.
 */
package com.syratec.cc.ui.agent.ui.selectcrm;

import com.syratec.cc.ui.ViewedCRMField;
import com.syratec.cc.ui.agent.model.CRMLoader;

import java.awt.Window;
import java.util.Collection;

public interface SelectCRMRecordController {
    Collection<ViewedCRMField> getViewedCRMFields();

    CRMLoader getLoader();

    CRMSelector getSelector();

    String getTitleComment();

    String getButtonText();

    Window getParent();
}
