/*
 * Part of the stand-in server (see StandInServer): the reply forms every method shares.
 */
package standin.server;

import org.json.JSONException;
import org.json.JSONObject;

public class Replies {
    /** Thrown by a method that refuses the request; the reply is result=false with errmsg. */
    public static class Refused extends RuntimeException {
        public Refused(String message) {
            super(message);
        }
    }

    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", true);
    }

    public static JSONObject fail(String errmsg) throws JSONException {
        return new JSONObject().put("result", false).put("errmsg", errmsg);
    }
}
