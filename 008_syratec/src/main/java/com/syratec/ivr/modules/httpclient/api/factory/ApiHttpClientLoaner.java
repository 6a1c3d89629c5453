/*
 * Narrows Loanable to ApiHttpClient, fixing the loaned type and adding no members.
 */
package com.syratec.ivr.modules.httpclient.api.factory;

import com.syratec.ivr.modules.httpclient.api.ApiHttpClient;
import com.syratec.ivr.modules.httpclient.api.Loanable;

public interface ApiHttpClientLoaner extends Loanable<ApiHttpClient> {

}
