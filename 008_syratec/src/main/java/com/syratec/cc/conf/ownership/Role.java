package com.syratec.cc.conf.ownership;

/**
 * Who acts on an owned object: its owner or anyone else (a guest). The permissions of an object
 * are an int of bits: each role has one bit per {@link Permission}, the owner's from bit 0, the
 * guests' from bit 3.
 */
public enum Role {
    /**
     * The owner uses bits 0..2 and guests use bits 3..5. For example, GUEST WRITE is 1 << 4 = 16.
     */
    OWNER(0),
    GUEST(3);

    private final int shift;

    Role(int shift) {
        this.shift = shift;
    }

    private int bit(Permission permission) {
        return 1 << (shift + permission.getIndex());
    }

    private int allBits() {
        int bits = 0;
        for (Permission permission : Permission.values()) {
            bits |= bit(permission);
        }
        return bits;
    }

    /**
     * @return whether the permissions grant the role the permission
     */
    public boolean checkPermission(Permission permission, int permissions) {
        // Only this role's bit is tested, and other roles' bits are ignored.
        return (permissions & bit(permission)) != 0;
    }

    /**
     * @return the permissions with the role's permission granted
     */
    public int setPermission(Permission permission, int permissions) {
        return permissions | bit(permission);
    }

    /**
     * @return the permissions with every permission of the role granted
     */
    public int grantAllPermissions(int permissions) {
        return permissions | allBits();
    }

    public boolean allPermissionsGranted(int permissions) {
        // True only when all three of the role's bits are set, e.g. 7 for OWNER or 56 for GUEST.
        return (permissions & allBits()) == allBits();
    }
}
