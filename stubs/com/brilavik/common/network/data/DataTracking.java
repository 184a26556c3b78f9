/*
 * Replacement for the brilavik common SDK data class of the same name (see DataFields).
 */
package com.brilavik.common.network.data;

public class DataTracking extends DataFields {
    public void setEvent(String value) {
        put("event", value);
    }

    public void setEvent_traking(String value) {
        put("event_traking", value);
    }

    public void setOffset(String value) {
        put("offset", value);
    }

    public String getEvent() {
        return get("event");
    }

    /** Whether the event is to be reported, and whether it has been. */
    public void setCheck(boolean check) {
        put("check", String.valueOf(check));
    }

    public void setSend(boolean send) {
        put("send", String.valueOf(send));
    }
}
