/*
 * Part of the stand-in server (see StandInServer): the app's members, clubs, open chat rooms,
 * room subjects and conversations, that the member methods (StartMethods) answer from. It starts
 * from MemberSeed; tests change it freely.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberState {
    public static class Member {
        public final int no;
        public String mobile;
        /** "M" or "F". */
        public String gen;
        /** yyyyMMdd; replies give birthdate(). */
        public String birth;
        public String nick;
        public String addr1;
        public String addr2;
        public int clubNo;
        /** "3" is a life member, who needs no membership payment. */
        public String type = "1";
        /** The login ID, once the member made one. */
        public String id;
        /** The login password, made with the ID. */
        public String pw;
        /** The member's photos in position order; the first is the main photo. */
        public final List<Photo> photos = new ArrayList<Photo>();
        /** Colour of the member's placeholder photo. */
        public int photoRgb;
        public String greeting = "";
        public int hearts;
        /** Numbers of the items bought with hearts (buy.item). */
        public final List<Integer> items = new ArrayList<Integer>();
        public boolean dailyAutoJoin;
        /** Whether the member's phone number was checked (the real-time meeting asks for it). */
        public boolean mobileChecked = true;
        /** The office stopped this member: the session check refuses them. */
        public boolean blocked;
        /** Where the app should open after login ("" is the home tab). */
        public String startUrl = "";
        /** The push token the device last told (set.gcm). */
        public String pushKey;
        /** Whether the member has a main photo (the chat asks for one first). */
        public boolean hasPhoto = true;
        /** Day (yyyyMMdd) the member last used the free trial chat of the open rooms (set.need_fam.chat). */
        public String freeChatDay;
        public final long joined;

        public Member(int no, String mobile, String gen, String birth, String nick, String addr1, String addr2, int clubNo, long joined) {
            this.no = no;
            this.mobile = mobile;
            this.gen = gen;
            this.birth = birth;
            this.nick = nick;
            this.addr1 = addr1;
            this.addr2 = addr2;
            this.clubNo = clubNo;
            this.joined = joined;
        }

        /** The birth date as replies give it: yyMMdd, the form the app reads. */
        public String birthdate() {
            return birth.substring(2);
        }

        /** Age counted the Korean way: the birth year is 1. */
        public int age() {
            return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4)) + 1;
        }

        public boolean needFam() {
            return !"3".equals(type);
        }

        public String address() {
            return addr1 + " " + addr2;
        }
    }

    public static class Club {
        public final int no;
        /** The club's name as the app sends it (PreferenceStore.reverseLabel shows another). */
        public final String name;
        public final String desc;
        public final int rgb;

        public Club(int no, String name, String desc, int rgb) {
            this.no = no;
            this.name = name;
            this.desc = desc;
            this.rgb = rgb;
        }
    }

    /** A subject of open chat rooms and its titles (code -> name). */
    public static class Subject {
        public final String code;
        public final String name;
        public final Map<String, String> titles = new LinkedHashMap<String, String>();

        public Subject(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    /** A photo a member uploaded: idx names it, path is where the server serves it (".../mobile/..."). */
    public static class Photo {
        public final int idx;
        public String path;

        public Photo(int idx, String path) {
            this.idx = idx;
            this.path = path;
        }
    }

    /** A member's open chat room. */
    public static class Room {
        public final int memNo;
        public String subject;
        public String title;
        public long opened;

        public Room(int memNo, String subject, String title, long opened) {
            this.memNo = memNo;
            this.subject = subject;
            this.title = title;
            this.opened = opened;
        }
    }

    /** A conversation between two members and its messages, oldest first. */
    public static class Booking {
        public final int no;
        public final int a;
        public final int b;
        /** 1 a chat from the member lists, 2 from an open chat room. */
        public final int type;
        public final List<String[]> messages = new ArrayList<String[]>();
        /** The member who has not read the last message, or 0. */
        public int unreadBy;
        /** Members who blocked the conversation. */
        public final List<Integer> blockedBy = new ArrayList<Integer>();
        /** Members who deleted it from their list; a new message brings it back. */
        public final List<Integer> deletedBy = new ArrayList<Integer>();

        public Booking(int no, int a, int b, int type) {
            this.no = no;
            this.a = a;
            this.b = b;
            this.type = type;
        }

        public int partnerOf(int member) {
            return member == a ? b : a;
        }

        /** Adds a message {from, content, date} that the other member has not read. */
        public void add(int from, String content, String date) {
            messages.add(new String[]{"" + from, content, date});
            unreadBy = partnerOf(from);
            deletedBy.clear();
        }
    }

    public final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
    public final List<Club> clubs = new ArrayList<Club>();
    public final List<Subject> subjects = new ArrayList<Subject>();
    public final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
    public final List<Booking> bookings = new ArrayList<Booking>();
    /** Likes and dislikes, in the order given. */
    public final List<Vote> votes = new ArrayList<Vote>();
    /** Street-love likes and dislikes, and street-love stars (good), in the order given (MainMethods). */
    public final List<Vote> streetVotes = new ArrayList<Vote>();
    public final List<Vote> streetStars = new ArrayList<Vote>();

    /** A like (good) or dislike one member gave another; pop when given in the daily photo poll, on day (yyyyMMdd). */
    public static class Vote {
        public final int from;
        public final int to;
        public final boolean good;
        public final boolean pop;
        public final String day;

        public Vote(int from, int to, boolean good, boolean pop, String day) {
            this.from = from;
            this.to = to;
            this.good = good;
            this.pop = pop;
            this.day = day;
        }
    }

    MemberState() {
        try {
            load(new JSONObject(MemberSeed.JSON));
        } catch (Exception e) {
            throw new IllegalStateException("member seed", e);
        }
    }

    private void load(JSONObject seed) throws Exception {
        long now = System.currentTimeMillis();
        JSONArray list = seed.getJSONArray("clubs");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            clubs.add(new Club(c.getInt("no"), c.getString("name"), c.getString("desc"), Integer.parseInt(c.getString("rgb"), 16)));
        }
        list = seed.getJSONArray("subjects");
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            Subject subject = new Subject(s.getString("code"), s.getString("name"));
            JSONArray titles = s.getJSONArray("titles");
            for (int j = 0; j < titles.length(); j++) subject.titles.put(s.getString("code") + "-" + (j + 1), titles.getString(j));
            subjects.add(subject);
        }
        list = seed.getJSONArray("members");
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.getJSONObject(i);
            Member member = new Member(m.getInt("no"), m.getString("mobile"), m.getString("gen"), m.getString("birth"),
                    m.getString("nick"), m.getString("addr1"), m.getString("addr2"), m.getInt("club"), now - (list.length() - i) * 3600000L);
            member.type = m.optString("type", "1");
            member.id = m.optString("id", null);
            member.pw = m.optString("pw", null);
            member.photoRgb = Integer.parseInt(m.getString("rgb"), 16);
            member.greeting = m.optString("greeting", "");
            member.hearts = m.optInt("hearts", 0);
            members.put(member.no, member);
            if (m.has("room")) {
                JSONArray room = m.getJSONArray("room");
                rooms.put(member.no, new Room(member.no, room.getString(0), room.getString(1), now - room.getInt(2) * 60000L));
            }
        }
        list = seed.getJSONArray("bookings");
        for (int i = 0; i < list.length(); i++) {
            JSONObject b = list.getJSONObject(i);
            Booking booking = new Booking(bookings.size() + 1, b.getInt("a"), b.getInt("b"), b.getInt("type"));
            JSONArray messages = b.getJSONArray("messages");
            for (int j = 0; j < messages.length(); j++) {
                JSONArray message = messages.getJSONArray(j);
                booking.add(message.getInt(0), message.getString(1), message.getString(2));
            }
            bookings.add(booking);
        }
    }

    public Member member(int no) {
        return members.get(no);
    }

    public Member memberByMobile(String mobile) {
        String digits = mobile.replaceAll("[^0-9]", "");
        for (Member member : members.values()) {
            if (member.mobile.replaceAll("[^0-9]", "").equals(digits)) return member;
        }
        return null;
    }

    public Club club(int no) {
        for (Club club : clubs) {
            if (club.no == no) return club;
        }
        return null;
    }

    public Subject subject(String code) {
        for (Subject subject : subjects) {
            if (subject.code.equals(code)) return subject;
        }
        return null;
    }

    /** The member's conversations, newest message first; blocked ones only when spam is true. */
    public List<Booking> bookingsOf(int member, boolean spam) {
        List<Booking> found = new ArrayList<Booking>();
        for (Booking booking : bookings) {
            if ((booking.a == member || booking.b == member) && booking.blockedBy.contains(member) == spam
                    && !booking.deletedBy.contains(member)) found.add(booking);
        }
        found.sort((x, y) -> last(y)[2].compareTo(last(x)[2]));
        return found;
    }

    public int unreadCount(int member) {
        int count = 0;
        for (Booking booking : bookingsOf(member, false)) {
            if (booking.unreadBy == member) count++;
        }
        return count;
    }

    static String[] last(Booking booking) {
        return booking.messages.isEmpty() ? new String[]{"0", "", ""} : booking.messages.get(booking.messages.size() - 1);
    }

    /**
     * How well two members may match, in percent: 90 at the same age and district, less for
     * each year between them and for another city or district; never under 10.
     */
    public static int matchingPercent(Member a, Member b) {
        int percent = 90 - 4 * Math.abs(a.age() - b.age());
        if (!a.addr1.equals(b.addr1)) percent -= 20;
        else if (!a.addr2.equals(b.addr2)) percent -= 10;
        return Math.max(10, percent);
    }
}
