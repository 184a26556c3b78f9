/*
 * Part of the stand-in server (see StandInServer): everything it knows, in memory. Each method
 * computes its reply from this state and the request.
 */
package standin.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ServerState {
    public final int port;
    /** Every request the methods were asked, in order. */
    public final List<Request> requests = new ArrayList<Request>();
    /** Published app versions: package name -> {versionCode, update type (0 must, 1 may)}. */
    public final Map<String, int[]> appVersions = new ConcurrentHashMap<String, int[]>();
    /** Install sources told by set.path.inflow: device id -> referrer. */
    public final Map<String, String> inflows = new ConcurrentHashMap<String, String>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    /** The ad table and counts (AdMethods). */
    public final AdState ads = new AdState();
    /** The app's members, clubs, rooms and conversations (StartMethods). */
    public final MemberState members = new MemberState();
    /** Contact requests, real-time rooms and group meetings (MeetingMethods). */
    public final MeetingState meetings = new MeetingState();
    /** Comments, street-love matches, histories, notices, FAQ and inquiries (ManagerMethods). */
    public final ManagerState manager = new ManagerState();
    /** SMS codes, greetings, install reports and posted messages (AccountMethods). */
    public final AccountState accounts = new AccountState();
    /** Items on sale and payment orders (PaymentMethods). */
    public final PaymentState payments = new PaymentState();

    ServerState(int port) {
        this.port = port;
        appVersions.put("tordalix.mobile.conditionchat", new int[]{6, 1});
    }

    void log(Request request) {
        requests.add(request);
    }

    /** The requests made of one method. */
    public synchronized List<Request> requests(String method) {
        List<Request> found = new ArrayList<Request>();
        for (Request request : requests) {
            if (method.equals(request.param("method"))) found.add(request);
        }
        return found;
    }

    /** Stores a solid-colour PNG placeholder under /images/NAME.png and returns its URL. */
    public synchronized String putImage(String name, int rgb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        images.put("/images/" + name + ".png", png.toByteArray());
        return "http://localhost:" + port + "/images/" + name + ".png";
    }

    /** Stores an uploaded image under the path (as /images/mobile/NAME.png). */
    public synchronized void putImage(String path, byte[] png) {
        images.put(path, png);
    }

    synchronized byte[] image(String path) {
        return images.get(path);
    }
}
