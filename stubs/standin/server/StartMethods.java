/*
 * Part of the stand-in server (see StandInServer): the member methods that the app's start (the
 * session check of StartActivity) and its five tabs send when they open, answered from
 * MemberState.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class StartMethods {
    static void register(StandInServer server) {
        // The member who owns a phone number.
        server.register("chk.app.user", (request, state) -> {
            MemberState.Member member = state.members.memberByMobile(request.need("mem_mobile"));
            if (member == null) throw new Replies.Refused("가입되지 않은 번호입니다.");
            return Replies.ok().put("mem_no", member.no);
        });

        // The session check: the member number must belong to the phone, and the member be in use.
        server.register("chk.app.auth", (request, state) -> {
            MemberState.Member member = member(request, state);
            if (state.members.memberByMobile(request.need("mem_mobile")) != member) throw new Replies.Refused("회원 정보가 일치하지 않습니다.");
            if (member.blocked) throw new Replies.Refused("이용이 정지된 회원입니다.");
            JSONObject reply = Replies.ok().put("mem_no", member.no).put("mem_gen", member.gen)
                    .put("mem_birthdate", member.birthdate()).put("mem_type", member.type).put("mem_mobile", member.mobile)
                    .put("group_meet", state.meetings.groupMeetings.containsKey(member.no));
            if (member.id != null) reply.put("mem_id", member.id);
            return reply;
        });

        server.register("start.url", (request, state) -> Replies.ok().put("start_url", member(request, state).startUrl));

        // Opens (or renews) the member's chat room; without a subject and title it keeps the room's
        // own, or takes the first title of the first subject.
        server.register("set.room", (request, state) -> {
            MemberState.Member member = member(request, state);
            MemberState.Room room = state.members.rooms.get(member.no);
            String subject = request.param("subject");
            String title = request.param("title");
            if (subject == null || subject.isEmpty()) {
                subject = room != null ? room.subject : state.members.subjects.get(0).code;
                title = room != null ? room.title : state.members.subject(subject).titles.keySet().iterator().next();
            }
            MemberState.Subject found = state.members.subject(subject);
            if (found == null || title == null || !found.titles.containsKey(title)) throw new Replies.Refused("주제와 제목을 선택해 주세요.");
            state.members.rooms.put(member.no, new MemberState.Room(member.no, subject, title, System.currentTimeMillis()));
            return Replies.ok();
        });

        server.register("set.gcm", (request, state) -> {
            member(request, state).pushKey = request.need("key");
            return Replies.ok();
        });

        server.register("myhome.info", (request, state) -> {
            MemberState.Member member = member(request, state);
            return Replies.ok().put("mem_type", member.type).put("need_idpw", member.id == null);
        });

        server.register("get.chat.room.category", (request, state) -> {
            JSONArray list = new JSONArray();
            for (MemberState.Subject subject : state.members.subjects) {
                JSONArray titles = new JSONArray();
                for (String code : subject.titles.keySet()) {
                    titles.put(new JSONObject().put("title_code", code).put("title_name", subject.titles.get(code)));
                }
                list.put(new JSONObject().put("subject_code", subject.code).put("subject_name", subject.name).put("title", titles));
            }
            return Replies.ok().put("list", list);
        });

        server.register("club.list", (request, state) -> {
            JSONArray list = new JSONArray();
            for (MemberState.Club club : page(state.members.clubs, request)) {
                int count = 0;
                for (MemberState.Member member : state.members.members.values()) {
                    if (member.clubNo == club.no) count++;
                }
                list.put(new JSONObject().put("club_no", club.no).put("club_name", club.name)
                        .put("club_img", state.putImage("club" + club.no, club.rgb)).put("club_desc", club.desc).put("club_cnt", count));
            }
            return Replies.ok().put("list", list);
        });

        // The two members of the club who match the viewer best.
        server.register("matching.list", (request, state) -> {
            MemberState.Member viewer = member(request, state);
            List<MemberState.Member> found = clubMembers(request, state);
            found.sort((a, b) -> MemberState.matchingPercent(viewer, b) - MemberState.matchingPercent(viewer, a));
            JSONArray list = new JSONArray();
            for (MemberState.Member member : found.subList(0, Math.min(2, found.size()))) {
                list.put(row(state, member).put("mem_gen", member.gen).put("mem_addr", member.address()));
            }
            JSONObject reply = Replies.ok().put("list", list);
            if (!found.isEmpty()) reply.put("hot_matching_percent", MemberState.matchingPercent(viewer, found.get(0)));
            return reply;
        });

        // The club's members of one gender, newest first, with the viewer's count of unread chats.
        server.register("table.list", (request, state) -> {
            MemberState.Member viewer = member(request, state);
            JSONArray list = new JSONArray();
            for (MemberState.Member member : page(clubMembers(request, state), request)) {
                list.put(row(state, member).put("mem_addr", member.address()));
            }
            return Replies.ok().put("new_cnt", "" + state.members.unreadCount(viewer.no)).put("list", list);
        });

        // The member of the gender who joined last.
        server.register("recent.user", (request, state) -> {
            MemberState.Member newest = null;
            for (MemberState.Member member : state.members.members.values()) {
                if (member.gen.equals(request.need("mem_gen")) && (newest == null || member.joined > newest.joined)) newest = member;
            }
            JSONObject reply = Replies.ok();
            if (newest != null) {
                reply.put("info", new JSONObject().put("mem_no", newest.no).put("mem_nick", newest.nick)
                        .put("mem_age", "" + newest.age()).put("mem_addr", newest.address()));
            }
            return reply;
        });

        // Seconds left until the clubs change, each day at 11:30.
        server.register("get.clubtime", (request, state) -> {
            Calendar now = Calendar.getInstance();
            Calendar reset = (Calendar) now.clone();
            reset.set(Calendar.HOUR_OF_DAY, 11);
            reset.set(Calendar.MINUTE, 30);
            reset.set(Calendar.SECOND, 0);
            if (!reset.after(now)) reset.add(Calendar.DAY_OF_MONTH, 1);
            return Replies.ok().put("clubtime", (int) ((reset.getTimeInMillis() - now.getTimeInMillis()) / 1000));
        });

        // The viewer's own chat room and what the viewer may do in the rooms.
        server.register("get.room.info", (request, state) -> {
            MemberState.Member member = member(request, state);
            JSONObject info = new JSONObject().put("c_room_cnt", "" + state.members.rooms.size()).put("mem_mphoto", photo(state, member));
            MemberState.Room room = state.members.rooms.get(member.no);
            if (room != null) {
                MemberState.Subject subject = state.members.subject(room.subject);
                info.put("last_time", minutes(room.opened))
                        .put("c_chat_cnt", "" + chatsFromRoom(state, member.no)).put("select_time", "")
                        .put("subject", subject.name).put("title", subject.titles.get(room.title));
            }
            // A man without membership pays (or tries the chat once a day); a woman without it needs a chat-use pass.
            boolean man = "M".equals(member.gen);
            return Replies.ok().put("need_fam", man && member.needFam()).put("need_item", !man && member.needFam() && !MainMethods.holds(state, member, 10))
                    .put("chat_need_fam", MainMethods.trialChat(member)).put("info", info);
        });

        // Other members' open rooms, newest first, by region and subject.
        server.register("get.room.list", (request, state) -> {
            MemberState.Member viewer = member(request, state);
            List<MemberState.Room> rooms = new ArrayList<MemberState.Room>();
            for (MemberState.Room room : state.members.rooms.values()) {
                MemberState.Member owner = state.members.member(room.memNo);
                if (owner.no != viewer.no && matches(owner, request) && (request.param("c_subject") == null || room.subject.equals(request.param("c_subject")))) rooms.add(room);
            }
            rooms.sort((a, b) -> Long.compare(b.opened, a.opened));
            JSONArray list = new JSONArray();
            for (MemberState.Room room : page(rooms, request)) {
                MemberState.Member owner = state.members.member(room.memNo);
                MemberState.Subject subject = state.members.subject(room.subject);
                list.put(new JSONObject().put("mem_mphoto", photo(state, owner)).put("last_time", minutes(room.opened))
                        .put("dst_no", owner.no).put("mem_nick", owner.nick).put("mem_age", owner.age()).put("mem_gen", owner.gen)
                        .put("mem_addr", owner.address()).put("title", subject.titles.get(room.title)).put("subject", subject.name)
                        .put("greeting1", owner.greeting).put("greeting2", ""));
            }
            return Replies.ok().put("info", new JSONObject().put("c_room_cnt", "" + rooms.size())).put("list", list);
        });

        // The viewer's conversations (blocked ones with yn_spam=Y; unread ones with yn_new=Y).
        server.register("booking.list", (request, state) -> {
            MemberState.Member viewer = member(request, state);
            List<MemberState.Booking> bookings = state.members.bookingsOf(viewer.no, "Y".equals(request.param("yn_spam")));
            int all = bookings.size();
            if ("Y".equals(request.param("yn_new"))) bookings.removeIf(booking -> booking.unreadBy != viewer.no);
            JSONArray list = new JSONArray();
            for (MemberState.Booking booking : page(bookings, request)) {
                MemberState.Member partner = state.members.member(booking.partnerOf(viewer.no));
                String[] last = MemberState.last(booking);
                MemberState.Club club = state.members.club(partner.clubNo);
                list.put(new JSONObject().put("idx", booking.no).put("mem_no", partner.no).put("mem_nick", partner.nick)
                        .put("mem_age", partner.age()).put("dst_addr", partner.address()).put("mem_mphoto", photo(state, partner))
                        .put("yn_new", booking.unreadBy == viewer.no ? "Y" : "N").put("club_name", club == null ? "" : club.name)
                        .put("last_date", last[2]).put("last_msg", last[1]).put("type", "" + booking.type));
            }
            return Replies.ok().put("new_cnt", "" + state.members.unreadCount(viewer.no)).put("all_cnt", "" + all).put("list", list);
        });

        // Members of the other gender to ask for a contact (not asked either way yet), best match first.
        server.register("meeting.list", (request, state) -> {
            MemberState.Member viewer = member(request, state);
            List<MemberState.Member> found = new ArrayList<MemberState.Member>();
            for (MemberState.Member member : state.members.members.values()) {
                if (!member.gen.equals(viewer.gen) && !member.blocked && !state.meetings.asked(viewer.no, member.no)) found.add(member);
            }
            found.sort((a, b) -> MemberState.matchingPercent(viewer, b) - MemberState.matchingPercent(viewer, a));
            JSONArray list = new JSONArray();
            for (MemberState.Member member : page(found, request)) {
                list.put(new JSONObject().put("mem_nick", member.nick).put("mem_no", member.no).put("mem_age", member.age())
                        .put("mem_addr1", member.addr1).put("mphoto", photo(state, member))
                        .put("matching_percent", MemberState.matchingPercent(viewer, member)));
            }
            return Replies.ok().put("need_fam", viewer.needFam()).put("list", list);
        });

        // The counts of the settings tab: waiting contact requests, unread chats and hearts.
        server.register("my.chat.cnt", (request, state) -> {
            MemberState.Member member = member(request, state);
            return Replies.ok().put("new_meet", "" + state.meetings.asks.stream().filter(a -> a.to == member.no && a.state.equals("W")).count()).put("new_chat", "" + state.members.unreadCount(member.no))
                    .put("heart_cnt", "" + member.hearts).put("need_fam", member.needFam());
        });

        server.register("get.rtm.auto.join", (request, state) ->
                Replies.ok().put("info", new JSONObject().put("yn_daily", member(request, state).dailyAutoJoin ? "Y" : "N")));
    }

    static MemberState.Member member(Request request, ServerState state) {
        MemberState.Member member = state.members.member(request.needInt("mem_no"));
        if (member == null) throw new Replies.Refused("회원 정보가 없습니다.");
        return member;
    }

    /** The members of the club (club_no) of the gender (mem_gen) in the region asked for. */
    private static List<MemberState.Member> clubMembers(Request request, ServerState state) {
        int viewer = request.needInt("mem_no");
        List<MemberState.Member> found = new ArrayList<MemberState.Member>();
        for (MemberState.Member member : state.members.members.values()) {
            if (member.no != viewer && !member.blocked && member.clubNo == request.needInt("club_no")
                    && member.gen.equals(request.need("mem_gen")) && matches(member, request)) found.add(member);
        }
        found.sort((a, b) -> Long.compare(b.joined, a.joined));
        return found;
    }

    /** Whether the member lives in the region asked for (mem_addr1, mem_addr2; empty is any). */
    private static boolean matches(MemberState.Member member, Request request) {
        String addr1 = request.param("mem_addr1");
        String addr2 = request.param("mem_addr2");
        return (addr1 == null || addr1.isEmpty() || addr1.equals(member.addr1))
                && (addr2 == null || addr2.isEmpty() || addr2.equals(member.addr2));
    }

    private static JSONObject row(ServerState state, MemberState.Member member) throws Exception {
        return new JSONObject().put("mem_no", member.no).put("mem_nick", member.nick)
                .put("mem_age", member.age()).put("mem_mphoto", photo(state, member));
    }

    /** The member's photo, as a path on the server. */
    static String photo(ServerState state, MemberState.Member member) {
        if (!member.photos.isEmpty()) return member.photos.get(0).path;
        state.putImage("m" + member.no, member.photoRgb);
        return "images/m" + member.no + ".png";
    }

    private static String minutes(long since) {
        long minutes = (System.currentTimeMillis() - since) / 60000;
        return minutes < 60 ? minutes + "분" : (minutes / 60) + "시간";
    }

    /** How many conversations were started from the member's room. */
    private static int chatsFromRoom(ServerState state, int member) {
        int count = 0;
        for (MemberState.Booking booking : state.members.bookings) {
            boolean started = !booking.messages.isEmpty() && !("" + member).equals(booking.messages.get(0)[0]);
            if (booking.type == 2 && (booking.a == member || booking.b == member) && started) count++;
        }
        return count;
    }

    /** One page (page, limit; the first 30 when not asked). */
    static <T> List<T> page(List<T> all, Request request) {
        int page = request.param("page") == null ? 1 : request.needInt("page");
        int limit = request.param("limit") == null ? 30 : request.needInt("limit");
        int from = Math.max(0, (page - 1) * limit);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + limit)));
    }
}
