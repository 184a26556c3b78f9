/*
 * Replacement for the brilavik common SDK data class of the same name (see DataFields): the
 * version and error code every ad response carries.
 */
package com.brilavik.common.network.data;

public class DataNTCommon extends DataFields {
    public void clearResponse() {
        put("version", "");
        put("error_code", "");
    }

    public void setVersion(String value) {
        put("version", value);
    }

    public String getVersion() {
        return get("version");
    }

    public void setError_code(String value) {
        put("error_code", value);
    }

    public String getError_code() {
        return get("error_code");
    }
}
