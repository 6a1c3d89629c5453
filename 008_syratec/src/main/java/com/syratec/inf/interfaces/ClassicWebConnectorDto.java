/*
 * Adapts a wrapped ConnectorValue to the WebConnectorDto interface by forwarding every accessor
 * and mutator to that value. The DTO keeps no connector state of its own, so every write lands in
 * the shared ConnectorValue instance, and a null wrapped value makes any delegating call throw
 * NullPointerException. Lombok supplies a one-argument constructor, a builder, and equality,
 * hashing and toString built from the wrapped value. Visitors reach this class through accept,
 * which picks visitClassic.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.util.DiffCollection;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@AllArgsConstructor
@Builder
public class ClassicWebConnectorDto implements WebConnectorDto {
    private static final long serialVersionUID = -6861814570588081273L;

    private final ConnectorValue connectorValue;

    /**
     * Double dispatch: the visitor's visitClassic runs with this DTO, and its result is returned
     * unchanged.
     */
    @Override
    public <T> T accept(WebConnectorDto.Visitor<T> visitor) {
        return visitor.visitClassic(this);
    }

    public ConnectorValue getConnectorValue() {
        return connectorValue;
    }

    @Override
    public Long getId() {
        return getConnectorValue().getId();
    }

    /**
     * Writes through to the wrapped value, so whoever supplied that ConnectorValue sees the new id
     * as well.
     */
    @Override
    public void setId(Long id) {
        getConnectorValue().setId(id);
    }

    @Override
    public long getFlags() {
        return getConnectorValue().getFlags();
    }

    @Override
    public void setFlags(long flags) {
        getConnectorValue().setFlags(flags);
    }

    @Override
    public String getName() {
        return getConnectorValue().getName();
    }

    public void setName(String name) {
        getConnectorValue().setName(name);
    }

    @Override
    public String getDescription() {
        return getConnectorValue().getDescription();
    }

    @Override
    public void setDescription(String description) {
        getConnectorValue().setDescription(description);
    }

    public String getUrl() {
        return getConnectorValue().getUrl();
    }

    public void setUrl(String url) {
        getConnectorValue().setUrl(url);
    }

    public String getPostQuery() {
        return getConnectorValue().getPostQuery();
    }

    public void setPostQuery(String postQuery) {
        getConnectorValue().setPostQuery(postQuery);
    }

    public String getStartingConnectorMessage() {
        return getConnectorValue().getStartingConnectorMessage();
    }

    public void setStartingConnectorMessage(String startingConnectorMessage) {
        getConnectorValue().setStartingConnectorMessage(startingConnectorMessage);
    }

    public String getClassName() {
        return getConnectorValue().getClassName();
    }

    public void setClassName(String className) {
        getConnectorValue().setClassName(className);
    }

    /**
     * Returns whatever DiffCollection the wrapped value holds; the DTO adds no copy of its own.
     */
    public DiffCollection<Long> getPDDispositions() {
        return getConnectorValue().getPDDispositions();
    }

    public void setPDDispositions(Collection<Long> PDDispositions) {
        getConnectorValue().setPDDispositions(PDDispositions);
    }

    public void clearPDDispositions() {
        getConnectorValue().clearPDDispositions();
    }

    public void addPDDisposition(Long added) {
        getConnectorValue().addPDDisposition(added);
    }

    public void removePDDisposition(Long removed) {
        getConnectorValue().removePDDisposition(removed);
    }

    public void cleanPDDisposition() {
        getConnectorValue().cleanPDDisposition();
    }

    public void copyPDDispositionsFrom(ConnectorValue from) {
        getConnectorValue().copyPDDispositionsFrom(from);
    }

    /**
     * Passes other to the wrapped value exactly as given, without unwrapping it if it is itself a
     * ClassicWebConnectorDto.
     */
    public boolean isIdentical(Object other) {
        return getConnectorValue().isIdentical(other);
    }
}
