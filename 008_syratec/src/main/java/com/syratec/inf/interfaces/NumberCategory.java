/*
 * Fixed set of number categories, each with a numeric id, a display label and a separate UI sort
 * position; getById maps an id back to its constant.
 */
package com.syratec.inf.interfaces;

public enum NumberCategory {
    NC_DID(0L, "DID", 1),
    NC_8XX(1L, "8XX", 0),
    NC_ITFS(2L, "ITFS", 2),
    NC_LOOPBACK(3L, "LOOPBACK", 5),
    NC_UIFN(4L, "UIFN", 3),
    NC_IDID(5L, "IDID", 4);

    private final long id;
    /**
     * Label such as "8XX", not the enum constant name (NC_8XX) that name() returns.
     */
    private final String name;
    private final int uiOrder;

    private NumberCategory(long id, String name, int uiOrder) {
        this.id = id;
        this.name = name;
        this.uiOrder = uiOrder;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getUiOrder() {
        return uiOrder;
    }

    public static NumberCategory getById(long id) {
        for (NumberCategory n : values()) {
            if (id == n.getId())
                return n;
        }
        // Reached for any id outside 0 to 5, for example getById(6).
        throw new IllegalArgumentException("Unknown NumberCategory id == " + id);
    }
}
