/*
 * Builds IPersistentItem objects that load and save values in java.util.prefs nodes. A plain value
 * becomes a ValueItem, which holds the value and stores it as text under its key. Component state
 * becomes a ComponentItem, whose doLoad and doSave read and write the component, with the key
 * naming either a single value or a child node. Loading applies saved state and leaves a component
 * as it is where nothing was saved. Static helpers also give per-class user nodes and store window
 * bounds as text.
 */
package com.syratec.cc.ui;

import java.awt.Rectangle;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Persistent items for plain values (kept as text under a key) and for the state of common
 * components: whether a button is selected, the chosen tab, a table's column widths and order,
 * a combo box's recent entries, a time spinner's value.
 */
public final class Persistency {

    private static final String ROOT = "syratec";

    private Persistency() {
    }

    /** The user preferences node of the class (under the application's root node). */
    public static Preferences userNodeForClass(Class<?> cls) {
        return userNodeForClass(cls.getName());
    }

    public static Preferences userNodeForClass(String className) {
        // Every node sits under the ROOT child of the user root; dots in the class name become
        // slashes, so "a.b.C" gives nested nodes a, b and C below it.
        return Preferences.userRoot().node(ROOT).node(className.replace('.', '/'));
    }

    /** A value of an enum, a number, a boolean or a string, kept under the key. */
    public static <T> IPersistentItem<T> createPersistentItem(T defaultValue, String key) {
        return new ValueItem<T>(defaultValue, key);
    }

    /**
     * The primitive is boxed, so the item parses saved text as a Long; the int and boolean
     * overloads do the same for Integer and Boolean.
     */
    public static IPersistentItem<Long> createPersistentItem(long defaultValue, String key) {
        return new ValueItem<Long>(defaultValue, key);
    }

    public static IPersistentItem<Integer> createPersistentItem(int defaultValue, String key) {
        return new ValueItem<Integer>(defaultValue, key);
    }

    public static IPersistentItem<Boolean> createPersistentItem(boolean defaultValue, String key) {
        return new ValueItem<Boolean>(defaultValue, key);
    }

    /** Whether the button (check box, radio button) is selected. */
    public static <B extends AbstractButton> IPersistentItem<B> createPersistentItem(B button, String key) {
        return new ComponentItem<B>(button, key) {
            @Override
            protected void doLoad(B b, Preferences prefs) {
                b.setSelected(prefs.getBoolean(getKey(), b.isSelected()));
            }

            @Override
            protected void doSave(B b, Preferences prefs) {
                prefs.putBoolean(getKey(), b.isSelected());
            }
        };
    }

    /** The selected tab. */
    public static IPersistentItem<JTabbedPane> createPersistentItem(JTabbedPane pane, String key) {
        return new ComponentItem<JTabbedPane>(pane, key) {
            @Override
            protected void doLoad(JTabbedPane p, Preferences prefs) {
                int index = prefs.getInt(getKey(), p.getSelectedIndex());
                // A saved index outside the current tab count, such as after tabs were removed, is
                // ignored.
                if (index >= 0 && index < p.getTabCount()) {
                    p.setSelectedIndex(index);
                }
            }

            @Override
            protected void doSave(JTabbedPane p, Preferences prefs) {
                prefs.putInt(getKey(), p.getSelectedIndex());
            }
        };
    }

    /** The order and the widths of the table's columns (by column name). */
    public static IPersistentItem<JTable> createPersistentItem(JTable table, String key) {
        return new ComponentItem<JTable>(table, key) {
            @Override
            protected void doLoad(JTable t, Preferences prefs) {
                // Values sit in a child node named by the key, two per column: a column headed
                // Name gives Name.width and Name.index, so columns are matched by header text.
                Preferences node = prefs.node(getKey());
                TableColumnModel model = t.getColumnModel();
                for (int i = 0; i < model.getColumnCount(); i++) {
                    TableColumn column = model.getColumn(i);
                    String name = String.valueOf(column.getHeaderValue());
                    int width = node.getInt(name + ".width", -1);
                    if (width > 0) {
                        column.setPreferredWidth(width);
                    }
                }
                // Each target position in turn takes the column whose saved index equals it. With
                // saved B=0, A=1 and the current order A, B, target 0 finds B at 1 and moves it to
                // 0; target 1 then finds A already in place.
                for (int target = 0; target < model.getColumnCount(); target++) {
                    for (int i = 0; i < model.getColumnCount(); i++) {
                        String name = String.valueOf(model.getColumn(i).getHeaderValue());
                        if (node.getInt(name + ".index", -1) == target && i != target) {
                            model.moveColumn(i, target);
                            break;
                        }
                    }
                }
            }

            @Override
            protected void doSave(JTable t, Preferences prefs) {
                Preferences node = prefs.node(getKey());
                TableColumnModel model = t.getColumnModel();
                for (int i = 0; i < model.getColumnCount(); i++) {
                    TableColumn column = model.getColumn(i);
                    String name = String.valueOf(column.getHeaderValue());
                    // The current width is saved and comes back as the preferred width.
                    node.putInt(name + ".width", column.getWidth());
                    node.putInt(name + ".index", i);
                }
            }
        };
    }

    /** The entries of an editable combo box (such as a browse history), most recent first. */
    public static IPersistentItem<JComboBox> createPersistentItem(JComboBox combo, String key) {
        return new ComponentItem<JComboBox>(combo, key) {
            @Override
            @SuppressWarnings("unchecked")
            protected void doLoad(JComboBox c, Preferences prefs) {
                Preferences node = prefs.node(getKey());
                int count = node.getInt("count", 0);
                if (count > 0) {
                    c.removeAllItems();
                }
                for (int i = 0; i < count; i++) {
                    String item = node.get("item" + i, null);
                    if (item != null) {
                        c.addItem(item);
                    }
                }
            }

            @Override
            protected void doSave(JComboBox c, Preferences prefs) {
                Preferences node = prefs.node(getKey());
                // Load reads only "count" items, so item keys left past it from an older, longer
                // list are ignored.
                node.putInt("count", c.getItemCount());
                for (int i = 0; i < c.getItemCount(); i++) {
                    node.put("item" + i, String.valueOf(c.getItemAt(i)));
                }
            }
        };
    }

    /** The value of a spinner of a time (a date model), kept as milliseconds. */
    public static IPersistentItem<JSpinner> createTimeSpinnerPersistentItem(JSpinner spinner, String key) {
        return new ComponentItem<JSpinner>(spinner, key) {
            @Override
            protected void doLoad(JSpinner s, Preferences prefs) {
                // -1 marks a missing key; only times at or after the epoch are restored.
                long time = prefs.getLong(getKey(), -1);
                if (time >= 0) {
                    s.setValue(new Date(time));
                }
            }

            @Override
            protected void doSave(JSpinner s, Preferences prefs) {
                Object value = s.getValue();
                // A value that is not a Date is not saved, so the earlier saved time stays.
                if (value instanceof Date) {
                    prefs.putLong(getKey(), ((Date) value).getTime());
                }
            }
        };
    }

    /** The bounds of a window, kept under the key. */
    static void putBounds(Preferences prefs, String key, Rectangle bounds) {
        // Written as "x,y,width,height", for example 10,20,300,200.
        prefs.put(key, bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
    }

    /**
     * Reads the text written by putBounds; it returns null when the key is missing, the text lacks
     * exactly four parts, or a part is not an integer.
     */
    static Rectangle getBounds(Preferences prefs, String key) {
        String value = prefs.get(key, null);
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 4) {
            return null;
        }
        try {
            return new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                    Integer.parseInt(parts[3]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Gives no key to the base, so load and save work in the node they are passed; doLoad and
     * doSave use the key themselves, as a value key or a child node name.
     */
    private abstract static class ComponentItem<C> extends PersistentItemBase<C> {
        private final String key;

        ComponentItem(C component, String key) {
            super(component);
            this.key = key;
        }

        String getKey() {
            return key;
        }
    }

    /** A plain value kept as text; its type is the type of the default value. */
    private static final class ValueItem<T> implements IPersistentItem<T> {
        private final T defaultValue;
        private final String key;
        /**
         * Starts as the default and is replaced by each load and setValue.
         */
        private T value;

        ValueItem(T defaultValue, String key) {
            this.defaultValue = defaultValue;
            this.key = key;
            this.value = defaultValue;
        }

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }

        public void add(IPersistentItem<?>... items) {
            throw new UnsupportedOperationException("a value item holds no other items");
        }

        public Preferences getPreferences(Preferences parent) {
            // Returns the parent itself, because a value item stores straight into the node it is
            // given.
            return parent;
        }

        public void load(Preferences prefs) {
            String text = prefs.get(key, null);
            // A missing key gives back the default, not the value held before.
            value = text == null ? defaultValue : parse(text);
        }

        public void save(Preferences prefs) {
            if (value == null) {
                // Removing the key for null means the next load gives the default.
                prefs.remove(key);
            } else {
                // Enums are stored by name() so Enum.valueOf in parse can read them back.
                prefs.put(key, value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
            }
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private T parse(String text) {
            if (defaultValue == null || defaultValue instanceof String) {
                return (T) text;
            }
            try {
                if (defaultValue instanceof Enum) {
                    return (T) Enum.valueOf(((Enum) defaultValue).getDeclaringClass(), text);
                }
                if (defaultValue instanceof Boolean) {
                    // Never throws: any text other than "true", in any case, gives false.
                    return (T) Boolean.valueOf(text);
                }
                if (defaultValue instanceof Long) {
                    return (T) Long.valueOf(text);
                }
                if (defaultValue instanceof Integer) {
                    return (T) Integer.valueOf(text);
                }
                if (defaultValue instanceof Double) {
                    return (T) Double.valueOf(text);
                }
            } catch (IllegalArgumentException e) {
                return defaultValue;
            }
            // Any other default type, such as Float, is not parsed, and the default is kept.
            return defaultValue;
        }
    }
}
