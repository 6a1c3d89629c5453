/*
 * Wraps an AdvancedConnectorValue as a WebConnectorDto and forwards each getter to the wrapped
 * value. The flags, description and id setters don't mutate that value: they rebuild it through
 * its builder and swap in the new instance. setCavIds and resetCavIds instead act on the current
 * value in place. accept dispatches to the visitor's advanced-connector branch, and the nested
 * builder stands in for the one Lombok would generate.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.AdvancedConnectorValue;
import com.syratec.util.DiffCollection;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * dto for advanced web-connector object
 *
 */
@AllArgsConstructor
@EqualsAndHashCode @ToString

public class AdvancedWebConnectorDto implements WebConnectorDto {

    private static final long serialVersionUID = -6861814570588081273L;

    @Override
    public void setFlags(long flags) {
        // After the rebuild, any other holder of the old value keeps the old flags; only this
        // wrapper sees the change.
        connectorValue = connectorValue.toBuilder().flags(flags).build();
    }

    @Override
    public void setDescription(String description) {
        connectorValue = connectorValue.toBuilder().description(description).build();
    }

    @Override
    public void setId(Long id) {
        connectorValue = connectorValue.toBuilder().id(id).build();
    }

    @Override
    public <T> T accept(Visitor<T> visitor) {
        // Double dispatch: the visitor method is chosen by this concrete type, so the visitor's
        // visitAdvanced handles it.
        return visitor.visitAdvanced(this);
    }

    public static AdvancedWebConnectorDtoBuilder builder() {
        return new AdvancedWebConnectorDtoBuilder();
    }

    
    @Getter
    @Setter
    private AdvancedConnectorValue connectorValue;

    public void resetCavIds() {
        // Works on the wrapped value in place, unlike the rebuilding setters, so a value shared
        // with another holder changes there too.
        connectorValue.resetCavIds();
    }

    public AdvancedConnectorValue.AdvancedConnectorValueBuilder toBuilder() {
        return connectorValue.toBuilder();
    }

    @Override
    public Long getId() {
        return connectorValue.getId();
    }

    @Override
    public long getFlags() {
        return connectorValue.getFlags();
    }

    @Override
    public String getName() {
        return connectorValue.getName();
    }

    @Override
    public String getDescription() {
        return connectorValue.getDescription();
    }

    public DiffCollection<Long> getPdDispositions() {
        return connectorValue.getPdDispositions();
    }

    public String getAdvancedSettings() {
        return connectorValue.getAdvancedSettings();
    }

    public Set<Long> getCavIds() {
        return connectorValue.getCavIds();
    }

    public Long getAuthProfileId() {
        return connectorValue.getAuthProfileId();
    }

    public void setCavIds(Set<Long> cavIds) {
        connectorValue.setCavIds(cavIds);
    }

    //Lombok compat:
    @SuppressWarnings("all")
    public static class AdvancedWebConnectorDtoBuilder {
        private AdvancedConnectorValue connectorValue;

        /**
         * The constructor is package-private, so outside code gets a builder only through the
         * static builder() method.
         */
        AdvancedWebConnectorDtoBuilder() {
        }

        public AdvancedWebConnectorDtoBuilder connectorValue(AdvancedConnectorValue connectorValue) {
            this.connectorValue = connectorValue;
            return this;
        }

        public AdvancedWebConnectorDto build() {
            // connectorValue is passed through unchecked; if a builder is never given one, the DTO
            // holds null and its delegating getters throw NullPointerException.
            return new AdvancedWebConnectorDto(connectorValue);
        }

        public String toString() {
            return "AdvancedWebConnectorDto.AdvancedWebConnectorDtoBuilder(connectorValue=" + this.connectorValue + ")";
        }
    }
}
