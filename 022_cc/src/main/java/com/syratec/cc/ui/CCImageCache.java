package com.syratec.cc.ui;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The images and icons of the client applications, loaded once from the class path (paths such
 * as "resources/images/agent.png"). An image that is not there is a blank placeholder, so a
 * missing picture never stops a window from opening.
 */
public final class CCImageCache {

    private static final int PLACEHOLDER_SIZE = 16;
    private static final String DIAL_ICON_PATH = "resources/images/dialpad/";
    /**
     * Created when the class is loaded; the private constructor makes this the only instance.
     */
    private static final CCImageCache SINGLETON = new CCImageCache();

    private final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

    private CCImageCache() {
    }

    public static CCImageCache getSingleton() {
        return SINGLETON;
    }

    /**
     * Synchronized so that one path is loaded only once even when asked for from several threads.
     * Every caller gets the same shared icon object.
     */
    public synchronized ImageIcon getIcon(String path) {
        ImageIcon icon = icons.get(path);
        if (icon == null) {
            icon = load(path);
            // Placeholders are cached as well, so a missing path is looked up only once.
            icons.put(path, icon);
        }
        return icon;
    }

    public Image getImage(String path) {
        return getIcon(path).getImage();
    }

    /** Loads the icons of the supervisor's tool bars and trees before its windows are built. */
    public void loadSupervisorIcons() {
        // These calls only fill the cache; the returned icons are not used here.
        for (String name : new String[]{"domainSupervisor.png", "agent.png", "campaign.png", "skill.png", "callback.png",
                "recordings.png", "chat.png"}) {
            getIcon("resources/images/" + name);
        }
    }

    /** The icon of a dial pad key: the digits 0-9, then 10 for '*' and 11 for '#'. */
    public static Icon getDialIcon(int digit) {
        // For example, 10 gives resources/images/dialpad/star.png and 5 gives .../5.png. A number
        // without a file gets the blank placeholder.
        return SINGLETON.getIcon(DIAL_ICON_PATH + dialName(digit) + ".png");
    }

    /** The disabled icon of a dial pad key. */
    public static Icon getDisDialIcon(int digit) {
        return getGrayIcon(getDialIcon(digit));
    }

    /** A grey copy of the icon. */
    public static Icon getGrayIcon(Icon icon) {
        if (icon instanceof ImageIcon) {
            return new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon) icon).getImage()));
        }
        // The size is at least 1 because BufferedImage rejects a width or height of zero.
        BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
                BufferedImage.TYPE_INT_ARGB);
        icon.paintIcon(new JLabel(), image.getGraphics(), 0, 0);
        return new ImageIcon(GrayFilter.createDisabledImage(image));
    }

    private static String dialName(int digit) {
        switch (digit) {
            case 10:
                return "star";
            case 11:
                return "pound";
            default:
                return String.valueOf(digit);
        }
    }

    private static ImageIcon load(String path) {
        // The class loader can be null. Class.getResource needs the leading slash to look from the
        // root of the class path rather than from this package.
        ClassLoader loader = CCImageCache.class.getClassLoader();
        URL url = loader == null ? null : loader.getResource(path);
        if (url == null) {
            url = CCImageCache.class.getResource("/" + path);
        }
        if (url != null) {
            ImageIcon icon = new ImageIcon(url);
            // An image that is there but cannot be read has a width below 1, so it gets the
            // placeholder too.
            if (icon.getIconWidth() > 0) {
                return icon;
            }
        }
        // A new TYPE_INT_ARGB image is fully transparent, so the placeholder shows as empty space.
        return new ImageIcon(new BufferedImage(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, BufferedImage.TYPE_INT_ARGB));
    }
}
