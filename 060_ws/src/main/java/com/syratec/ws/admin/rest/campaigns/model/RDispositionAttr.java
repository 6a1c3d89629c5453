/*
 * Pairs one disposition, referred to by URI, with three flags that say for which calls of the
 * campaign it may be chosen; Lombok generates the accessors, the builder and equality over all
 * four fields.
 */
package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.ws.admin.rest.common.api.model.RData;
import com.syratec.ws.admin.rest.common.api.model.UriReference;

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
 * For which calls of the campaign a disposition can be chosen.
 */
@Schema(name = "DispositionAttr")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RDispositionAttr implements RData {

    private static final long serialVersionUID = 1L;

    /**
     * A reference, not an embedded disposition, so the disposition's own data travels elsewhere.
     */
    @JsonProperty("disposition")
    private UriReference disposition;

    @JsonProperty("previewCall")
    private Boolean previewCall;

    @JsonProperty("regularCall")
    private Boolean regularCall;

    @JsonProperty("skipPreviewTask")
    private Boolean skipPreviewTask;
}
