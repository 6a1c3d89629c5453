/*
 * Identifies a script by its id and carries up to three optional icon images; the name exposed
 * through NamedIdObject is the id's decimal text, which setId keeps in step with the id.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@EqualsAndHashCode
@ToString
public final class IvrScriptIconValue
        implements NamedIdObject<Long> {

    private Long scriptId;

    private String objectName;

    @ToString.Exclude
    private byte[] smallIcon;
    @ToString.Exclude
    private byte[] mediumIcon;
    @ToString.Exclude
    private byte[] largeIcon;

    public IvrScriptIconValue(Long scriptId) {
        setId(scriptId);
    }

    @Override
    public Long getId() {
        return scriptId;
    }

    public void setId(Long scriptId) {
        this.scriptId = scriptId;
        // The name is rewritten on every id change, so a null id yields the text "null"; the
        // no-arg constructor skips this and leaves the name null.
        this.objectName = String.valueOf(scriptId);
    }

    @Override
    public String getName() {
        return objectName;
    }

    public byte[] getSmallIcon() {
        return smallIcon;
    }

    /**
     * Stores the caller's array by reference without copying, so later changes to that array show
     * through this object.
     */
    public void setSmallIcon(byte[] smallIcon) {
        this.smallIcon = smallIcon;
    }

    public byte[] getMediumIcon() {
        return mediumIcon;
    }

    public void setMediumIcon(byte[] mediumIcon) {
        this.mediumIcon = mediumIcon;
    }

    public byte[] getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(byte[] largeIcon) {
        this.largeIcon = largeIcon;
    }

    public boolean isUseShortcut() {
        // True once any one of the three icons is non-null, even if the other two are absent.
        return smallIcon != null || mediumIcon != null || largeIcon != null;
    }

}
