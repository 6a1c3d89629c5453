/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.util;

import java.io.Serializable;

/**
 * A paper size in points (1/72 inch), width by height, and the standard paper sizes.
 */
public final class PageSize implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final PageSize B5 = new PageSize(516, 729);
    public static final PageSize EXECUTIVE = new PageSize(522, 756);
    public static final PageSize DOUBLEPOSTCARD = new PageSize(567, 420);
    public static final PageSize ISOB5_EXTRA = new PageSize(570, 782);
    public static final PageSize PAPER8X10 = new PageSize(576, 720);
    public static final PageSize LETTER = new PageSize(612, 792);
    public static final PageSize LETTER_PLUS = new PageSize(612, 914);
    public static final PageSize LETTER_SMALL = new PageSize(612, 792);
    public static final PageSize A4 = new PageSize(595, 842);
    public static final PageSize A4_PLUS = new PageSize(595, 936);
    public static final PageSize A4_SMALL = new PageSize(595, 842);
    public static final PageSize FOLIO = new PageSize(612, 936);
    public static final PageSize QUARTO = new PageSize(610, 780);
    public static final PageSize ENVKAKU3 = new PageSize(612, 785);
    public static final PageSize FANFOLDGERMAN = new PageSize(612, 864);
    public static final PageSize FANFOLDGERMANLEGAL = new PageSize(612, 936);
    public static final PageSize LEGAL = new PageSize(612, 1008);
    public static final PageSize ENVINVITE = new PageSize(624, 624);
    public static final PageSize SUPERA = new PageSize(643, 1009);
    public static final PageSize PAPER9X11 = new PageSize(648, 792);
    public static final PageSize PAPER9X12 = new PageSize(648, 864);
    public static final PageSize C4 = new PageSize(649, 918);
    public static final PageSize A4_EXTRA = new PageSize(669, 913);
    public static final PageSize ENVKAKU2 = new PageSize(680, 941);
    public static final PageSize LEGAL_EXTRA = new PageSize(684, 1080);
    public static final PageSize LETTER_EXTRA = new PageSize(684, 864);
    public static final PageSize ENVISOB4 = new PageSize(709, 1001);
    public static final PageSize ISOB4 = new PageSize(709, 1001);
    public static final PageSize PAPER10X11 = new PageSize(720, 792);
    public static final PageSize PAPER10X13 = new PageSize(720, 936);
    public static final PageSize PAPER10X14 = new PageSize(720, 1008);
    public static final PageSize B4 = new PageSize(729, 1032);
    public static final PageSize PAPER11X17 = new PageSize(792, 1224);
    public static final PageSize A3 = new PageSize(842, 1191);
    public static final PageSize ARCHB = new PageSize(864, 1296);
    public static final PageSize PAPER12X11 = new PageSize(864, 792);
    public static final PageSize SUPERB = new PageSize(865, 1380);
    public static final PageSize A3_EXTRA = new PageSize(913, 1262);
    public static final PageSize ENVC3 = new PageSize(918, 1298);
    public static final PageSize ENVPRC10 = new PageSize(918, 1298);
    public static final PageSize ISOB3 = new PageSize(1001, 1417);
    public static final PageSize B3 = new PageSize(1032, 1460);
    public static final PageSize FANFOLDUS = new PageSize(1071, 792);
    public static final PageSize PAPER15X11 = new PageSize(1080, 792);
    public static final PageSize A2 = new PageSize(1191, 1684);
    public static final PageSize ANSIC = new PageSize(1224, 1584);
    public static final PageSize LEDGER = new PageSize(1224, 792);
    public static final PageSize ARCHC = new PageSize(1296, 1728);
    public static final PageSize ENVC2 = new PageSize(1298, 1837);
    public static final PageSize ISOB2 = new PageSize(1417, 2004);
    public static final PageSize B2 = new PageSize(1460, 2064);
    public static final PageSize ANSID = new PageSize(1584, 2448);
    public static final PageSize A1 = new PageSize(1684, 2384);
    public static final PageSize ARCHD = new PageSize(1728, 2592);
    public static final PageSize ENVC1 = new PageSize(1837, 2599);
    public static final PageSize ISOB1 = new PageSize(2004, 2835);
    public static final PageSize B1 = new PageSize(2064, 2920);
    public static final PageSize A0 = new PageSize(2384, 3370);
    public static final PageSize ANSIE = new PageSize(2448, 3168);
    public static final PageSize ARCHE = new PageSize(2592, 3456);
    public static final PageSize ENVC0 = new PageSize(2599, 3677);
    public static final PageSize ISOB0 = new PageSize(2835, 4008);
    public static final PageSize B0 = new PageSize(2920, 4127);
    public static final PageSize LETTER_ROTATED = new PageSize(792, 612);

    private final double width;
    private final double height;

    public PageSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PageSize)) {
            return false;
        }
        PageSize p = (PageSize) o;
        return Double.compare(width, p.width) == 0 && Double.compare(height, p.height) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(width) * 31 + Double.hashCode(height);
    }

    @Override
    public String toString() {
        return "PageSize[" + width + "x" + height + "]";
    }
}
