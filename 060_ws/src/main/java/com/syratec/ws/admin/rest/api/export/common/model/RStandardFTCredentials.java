package com.syratec.ws.admin.rest.api.export.common.model;

import com.syratec.ws.admin.rest.common.api.model.RData;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Where files are exported to: the file transfer protocol (one of FTP, SFTP, FTPS, ...), host,
 * port and account. The password is only received, never sent back.
 */
@Schema(name = "StandardFTCredentials")
@Getter
@Setter
@ToString(exclude = "password")
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RStandardFTCredentials implements RData {

    private static final long serialVersionUID = 1L;

    @JsonProperty("protocol")
    private String protocol;

    @JsonProperty("host")
    private String host;

    /**
     * A boxed Integer, so an absent port stays null and can be told apart from 0 when merging.
     */
    @JsonProperty("port")
    private Integer port;

    @JsonProperty("user")
    private String user;

    /**
     * Write-only in the schema and left out of toString, so the password appears neither in
     * responses described by the schema nor in log lines.
     */
    @Schema(name = "password", accessMode = Schema.AccessMode.WRITE_ONLY)
    @JsonProperty("password")
    private String password;
}
