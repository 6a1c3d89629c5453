/*
 * Declares the actions a user can take in the shown-columns editor: show, hide, reorder, restore
 * defaults, switch group.
 */
package com.syratec.cc.ui.supervisor.column.editor;

public interface IShownColumnsController
{
    void onAdd();

    void onRemove();

    void onMoveUp();

    void onMoveDown();

    void onDefault();

    void onCurrentGroupChanged();
}
