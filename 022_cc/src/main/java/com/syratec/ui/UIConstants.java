package com.syratec.ui;

import java.awt.Dimension;
import java.awt.Insets;

/** Spacing and sizes shared by the forms of the client applications. */
public final class UIConstants {

    /** Around a component inside a form. */
    public static final Insets INSETS = new Insets(5, 5, 5, 5);
    /** Between closely related components. */
    public static final Insets SMALL_INSETS = new Insets(2, 2, 2, 2);
    /** The first component of a column. */
    public static final Insets FIRST_INSETS = new Insets(5, 5, 2, 5);
    /** The last component of a column. */
    public static final Insets LAST_INSETS = new Insets(2, 5, 5, 5);
    /** The first component of a new block in a column. */
    public static final Insets BLOCK_BEGIN_INSETS = new Insets(10, 2, 2, 2);
    /** The preferred size of a field label. */
    public static final Dimension LABEL_DIMENSION = new Dimension(120, 20);

    /**
     * Holds constants only, so no instance is made. The Insets and Dimension values are mutable
     * objects shared by every form that uses them.
     */
    private UIConstants() {
    }
}
