/*
 * Part of the stand-in server (see StandInServer): the methods that tordalix.app.libs sends.
 */
package standin.server;

import org.json.JSONObject;

class LibsMethods {
    static void register(StandInServer server) {
        // The published version of the app; an installed version below it is offered the update.
        server.register("chk.app.ver", (request, state) -> {
            int[] published = state.appVersions.get(request.need("app_name"));
            if (published == null) throw new Replies.Refused("등록되지 않은 앱입니다.");
            return Replies.ok().put("info", new JSONObject().put("ver", published[0]).put("type", published[1]));
        });

        // The install source of a device, from the store's install referrer.
        server.register("set.path.inflow", (request, state) -> {
            state.inflows.put(request.need("device_id"), request.need("path_inflow"));
            return Replies.ok();
        });
    }
}
