// Stand-in for the framework's server-API connection com.ihs.commons.a.c: sends a JSON body (see a_2 for the request).
// The signing pair set by c(key, hashKey) is kept but not applied: the signing scheme is not known.
package com.ihs.commons.a;

import java.nio.charset.Charset;

import org.json.JSONObject;

public class c extends a_2 {

    private String sigKey;
    private String sigHashKey;

    public c(String url, com.ihs.commons.a.a.b.d method, JSONObject body) {
        super(url, method, "application/json; charset=utf-8",
                body == null ? null : body.toString().getBytes(Charset.forName("UTF-8")));
    }

    public void c(String sigKey, String sigHashKey) {
        this.sigKey = sigKey;
        this.sigHashKey = sigHashKey;
    }
}
