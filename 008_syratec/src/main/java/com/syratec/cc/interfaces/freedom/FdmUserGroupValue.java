/*
 * Holds an immutable user group with an id, a name, a message text and prompt ids. Equality and
 * hashing are hand-written so that the prompts array is compared by its contents rather than by
 * reference.
 */
package com.syratec.cc.interfaces.freedom;

import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Arrays;
import java.util.Objects;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public final class FdmUserGroupValue implements NamedIdObject<Long> {
    private final long id;
    private final String name;
    private final String motD;
    private final long[] prompts;

    /**
     * The array is stored, not copied, so the sort also reorders the caller's own array.
     */
    public FdmUserGroupValue(long id, String name, String motD, long[] prompts) {
        this.id = id;
        this.name = name;
        this.motD = motD;
        this.prompts = prompts;
        // prompts are kept sorted so that equality does not depend on their order
        if (this.prompts != null)
            Arrays.sort(this.prompts);
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FdmUserGroupValue)) {
            return false;
        }
        FdmUserGroupValue other = (FdmUserGroupValue) o;
        // getId boxes the primitive id, which lets Objects.equals compare it alongside the
        // nullable String fields.
        return Objects.equals(getId(), other.getId())
                && Objects.equals(getName(), other.getName())
                && Objects.equals(getMotD(), other.getMotD())
                && Arrays.equals(getPrompts(), other.getPrompts());
    }

    @Override
    public int hashCode() {
        int result = 1;
        Long id = getId();
        // The id is boxed and so never null here, so the 43 branch can only apply to the two
        // String fields. Each field folds into the running result by multiplying by 59 before
        // adding.
        result = result * 59 + (id == null ? 43 : id.hashCode());
        String name = getName();
        result = result * 59 + (name == null ? 43 : name.hashCode());
        String motD = getMotD();
        result = result * 59 + (motD == null ? 43 : motD.hashCode());
        // Arrays.hashCode hashes by content, matching Arrays.equals in equals, so equal objects
        // get equal hashes.
        result = result * 59 + Arrays.hashCode(getPrompts());
        return result;
    }
}
