/*
 * Serializable Lombok data holder pairing an accept-all-certificates flag with a collection of
 * certificates, with generated accessors, constructors and builder.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CertificateViewDto implements Serializable {
    private static final long serialVersionUID = -4120729232938017807L;

    private boolean isAcceptAllCerts;
    private Collection<Certificate> certificates;
}
