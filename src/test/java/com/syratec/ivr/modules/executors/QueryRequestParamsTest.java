/*
 * Builds request parameters from query settings and inspects the bytes written as the request
 * body, here for a POST with multipart form encoding.
 */
package com.syratec.ivr.modules.executors;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.modules.data.QueryData;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.Variables;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class QueryRequestParamsTest {

    /** A multipart text value keeps characters outside ISO-8859-1. */
    @Test
    void multipartValueIsSentAsUtf8() throws Exception {
        QueryData data = new QueryData();
        data.url = "https://example.com/form";
        data.method = QueryData.DataAccessMethodType.POST;
        data.paramEncodingType = QueryData.ParamEncodingType.MULTIPART_FORM_DATA;
        // Some of the escaped letters lie outside ISO-8859-1, so a body encoded in that charset
        // would replace them.
        data.parameters.put("city", new ValueHolder(new StringValue(false, "\u0141\u00f3d\u017a")));

        // The context needs a module name, variables and a logger; mocks are enough because the
        // only parameter is a constant.
        QueryRequestParams params = QueryRequestParams.create(data, QueryModuleAuthService.QueryContext.builder()
                .moduleName("query").variables(mock(Variables.class)).logger(mock(LogWrapper.class)).build(),
                mock(QueryRequestParams.PlaceholderResolver.class));

        // Finding the original text after decoding the body as UTF-8 shows the value was encoded
        // that way, and the body is passed as the failure message.
        String body = new String(params.getBytesToWriteInRequest(), StandardCharsets.UTF_8);
        assertTrue(body.contains("\u0141\u00f3d\u017a"), body);
    }
}
