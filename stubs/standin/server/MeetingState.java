/*
 * Part of the stand-in server (see StandInServer): what the meeting methods (MeetingMethods)
 * answer from: contact requests, the real-time 3:3 rooms on the stand-in's clock, their choices,
 * matches and regret notes, and the group-meeting applications. Tests change it freely and move
 * the clock with advance().
 */
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeetingState {
    /** Seconds the choosing state lasts (the app's own default) and the result is shown. */
    public static final int SELECT_SECONDS = 900;
    public static final int RESULT_SECONDS = 30;
    /** Expected wait per empty seat, in minutes. */
    public static final int WAIT_MINUTES_PER_SEAT = 5;
    public static final String UNSEEN = "0000-00-00 00:00:00";

    /** A contact request ("연락처 묻기"): W waiting, R passed, Y accepted. */
    public static class Ask {
        public final int idx;
        public final int from;
        public final int to;
        public final String date;
        public String state = "W";
        public boolean propose;
        /** Members who revealed the other one's number. */
        public final Set<Integer> revealedBy = new HashSet<Integer>();

        public Ask(int idx, int from, int to, String date) {
            this.idx = idx;
            this.from = from;
            this.to = to;
            this.date = date;
        }

        public int partnerOf(int member) {
            return member == from ? to : from;
        }
    }

    /** A real-time room: seats 0-2 are the men's slots, 3-5 the women's; 0 is empty or no choice. */
    public static class Room {
        public final int idx;
        public final String openDate;
        public final int[] seats = new int[6];
        public final int[] choices = new int[6];
        /** 1 waiting, 2 choosing, 3 result; finished once the result was shown. */
        public int state = 1;
        public boolean finished;
        /** When the state began, on the stand-in's clock. */
        public long since;

        Room(int idx, String openDate) {
            this.idx = idx;
            this.openDate = openDate;
        }

        public int seatOf(int member) {
            for (int i = 0; i < 6; i++) {
                if (seats[i] == member) return i;
            }
            return -1;
        }
    }

    /** One member's choice in a room, which the chosen one may unlock (rtm.choice.me, rtm.photo). */
    public static class Choice {
        public final int from;
        public final int to;
        public String photoViewDate = UNSEEN;

        public Choice(int from, int to) {
            this.from = from;
            this.to = to;
        }
    }

    /** A regret note after a choice that was not returned, and the reply to it. */
    public static class Note {
        public final int idx;
        public final int from;
        public final int to;
        public final String sendMsg;
        public final String sendDate;
        public String replyMsg;
        public String replyDate;
        public String replyViewDate = UNSEEN;

        public Note(int idx, int from, int to, String sendMsg, String sendDate) {
            this.idx = idx;
            this.from = from;
            this.to = to;
            this.sendMsg = sendMsg;
            this.sendDate = sendDate;
        }

        /** The recipient answers the note. */
        public void reply(String message) {
            replyMsg = message;
            replyDate = MeetingState.date(System.currentTimeMillis());
        }
    }

    public final List<Ask> asks = new ArrayList<Ask>();
    /** Contact tickets each member spent (meeting.getphone). */
    public final Map<Integer, Integer> ticketsUsed = new HashMap<Integer, Integer>();
    public final List<Room> rooms = new ArrayList<Room>();
    public final List<Choice> choices = new ArrayList<Choice>();
    /** Mutual pairs {man, woman, when}. */
    public final List<long[]> matches = new ArrayList<long[]>();
    public final List<Note> notes = new ArrayList<Note>();
    /** Members who agreed to the auto-join event, which is_open tells is running. */
    public final Set<Integer> autoJoin = new HashSet<Integer>();
    public boolean autoJoinEventOpen = true;
    /** The text a group-meeting application sends, and the applications (member -> content). */
    public String groupMeetingText = "주말 단체 미팅에 참여하고 싶어요.";
    public final Map<Integer, String> groupMeetings = new LinkedHashMap<Integer, String>();
    private long offset;

    MeetingState() {
        openRoom();
    }

    public long now() {
        return System.currentTimeMillis() + offset;
    }

    /** Moves the stand-in's clock on, which moves the rooms through their states. */
    public synchronized void advance(int seconds) {
        offset += seconds * 1000L;
        tick();
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    public Ask ask(int idx) {
        for (Ask ask : asks) {
            if (ask.idx == idx) return ask;
        }
        return null;
    }

    /** Whether either member asked the other. */
    public boolean asked(int a, int b) {
        for (Ask ask : asks) {
            if (ask.from == a && ask.to == b || ask.from == b && ask.to == a) return true;
        }
        return false;
    }

    /** The room taking members. */
    public Room openRoom() {
        Room last = rooms.isEmpty() ? null : rooms.get(rooms.size() - 1);
        if (last == null || last.state != 1) {
            last = new Room(rooms.size() + 1, date(now()));
            last.since = now();
            rooms.add(last);
        }
        return last;
    }

    /** The room the member sits in until its result was shown, else the room taking members. */
    public Room roomOf(int member) {
        tick();
        for (Room room : rooms) {
            if (!room.finished && room.seatOf(member) >= 0) return room;
        }
        return openRoom();
    }

    /** Seats the member on a free seat of their gender; a full room starts choosing. */
    public void seat(Room room, int member, boolean man) {
        for (int i = man ? 0 : 3; i < (man ? 3 : 6); i++) {
            if (room.seats[i] == 0) {
                room.seats[i] = member;
                if (room.seatOf(0) < 0) {
                    room.state = 2;
                    room.since = now();
                    openRoom();
                }
                return;
            }
        }
        throw new Replies.Refused((man ? "남성" : "여성") + " 자리가 모두 찼습니다. 잠시 후 다시 참여해 주세요.");
    }

    /** Moves rooms on by the clock: choosing ends in the result, which ends after its time. */
    public void tick() {
        for (Room room : rooms) {
            if (room.state == 2 && now() - room.since >= SELECT_SECONDS * 1000L) {
                room.state = 3;
                room.since += SELECT_SECONDS * 1000L;
                settle(room);
            }
            if (room.state == 3 && now() - room.since >= RESULT_SECONDS * 1000L) room.finished = true;
        }
    }

    /** Records the room's choices and its mutual pairs. */
    private void settle(Room room) {
        for (int i = 0; i < 6; i++) {
            if (room.choices[i] == 0) continue;
            choices.add(new Choice(room.seats[i], room.choices[i]));
            int other = room.seatOf(room.choices[i]);
            if (i < 3 && room.choices[other] == room.seats[i]) matches.add(new long[]{room.seats[i], room.seats[other], now()});
        }
    }

    /** Contact tickets the member bought (items of category 8, "N회") and has not spent. */
    public int tickets(MemberState.Member member, PaymentState payments) {
        int bought = 0;
        for (int no : member.items) {
            PaymentState.Item item = payments.item(no);
            if (item != null && item.cate == 8) bought += Integer.parseInt(item.name.replaceAll("[^0-9]", ""));
        }
        return bought - ticketsUsed.getOrDefault(member.no, 0);
    }
}
