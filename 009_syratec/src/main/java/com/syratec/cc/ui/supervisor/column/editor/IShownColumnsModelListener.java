/*
 * Receives a ShownColumnsModelEvent whenever a shown-columns model reports a change.
 */
package com.syratec.cc.ui.supervisor.column.editor;

import java.util.EventListener;

public interface IShownColumnsModelListener extends EventListener
{
    void onShownColumnsModelChanged(ShownColumnsModelEvent e);
}
