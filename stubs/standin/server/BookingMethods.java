/*
 * Part of the stand-in server (see StandInServer): the message box's methods (besides booking.list
 * in StartMethods) and the daily photo poll, answered from MemberState: conversations (bookings)
 * and their messages, deleting, blocking, moving clubs and votes.
 */
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class BookingMethods {
    static void register(StandInServer server) {
        // A conversation's messages, newest first; reading it marks it read for the viewer.
        server.register("booking.view", (request, state) -> {
            MemberState.Member viewer = member(state, request.needInt("own_no"));
            MemberState.Booking booking = request.param("booking_no") == null
                    ? between(state, viewer.no, request.needInt("dst_no")) : booking(request, state, viewer);
            JSONObject reply = Replies.ok();
            JSONArray list = new JSONArray();
            if (booking != null && !booking.messages.isEmpty()) {
                if (booking.unreadBy == viewer.no) booking.unreadBy = 0;
                List<String[]> newest = new ArrayList<String[]>(booking.messages);
                Collections.reverse(newest);
                for (String[] message : StartMethods.page(newest, request)) {
                    list.put(new JSONObject().put("content", message[1]).put("reg_date", message[2])
                            .put("msg_type", message[0].equals("" + viewer.no) ? 1 : 2));
                }
                reply.put("first_date", booking.messages.get(0)[2]);
            }
            return reply.put("list", list);
        });

        // Sends a message, starting the conversation (type 2 from an open room) when there is none.
        // A sender stopped by the office is refused; one without a photo, a man without membership
        // or a sender whose partner is now in another club is told so and nothing is sent; starting
        // a room chat spends a chat-use pass.
        server.register("booking.send", (request, state) -> {
            MemberState.Member sender = member(state, request.needInt("own_no"));
            MemberState.Member partner = member(state, request.needInt("dst_no"));
            String content = request.need("content");
            if (sender.blocked) return Replies.fail("이용이 정지된 회원입니다. 고객센터로 문의해 주세요.").put("member_block", true);
            MemberState.Booking booking = between(state, sender.no, partner.no);
            int type = booking != null ? booking.type : "2".equals(request.param("type")) ? 2 : 1;
            boolean needFam = "M".equals(sender.gen) && sender.needFam();
            boolean diffClub = type == 1 && partner.clubNo != sender.clubNo;
            MemberState.Club club = state.members.club(partner.clubNo);
            JSONObject reply = Replies.ok().put("yn_mphoto", sender.hasPhoto ? "Y" : "N").put("need_fam", needFam)
                    .put("diff_club", diffClub).put("club_no", partner.clubNo).put("club_name", club == null ? "" : club.name);
            if (!sender.hasPhoto || needFam || diffClub) return reply;
            if (booking == null) {
                if (type == 2 && !spend(state, sender, 10)) return Replies.fail("대화권이 필요합니다.").put("need_item", true);
                booking = new MemberState.Booking(state.members.bookings.size() + 1, sender.no, partner.no, type);
                state.members.bookings.add(booking);
            }
            booking.add(sender.no, content, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return reply.put("booking_no", booking.no);
        });

        // The reader (the member whose device this is) has seen the conversation's messages.
        server.register("msg_view_confirm", (request, state) -> {
            int reader = memberOfDevice(state, request.need("device_id"));
            for (MemberState.Booking booking : state.members.bookings) {
                if (("" + booking.no).equals(request.need("info_no")) && booking.unreadBy == reader) booking.unreadBy = 0;
            }
            return Replies.ok();
        });

        // One conversation as a row of the message box, for a push about it.
        server.register("sync.get.room.list", (request, state) -> {
            MemberState.Member viewer = StartMethods.member(request, state);
            MemberState.Booking booking = booking(request, state, viewer);
            MemberState.Member partner = state.members.member(booking.partnerOf(viewer.no));
            MemberState.Club club = state.members.club(partner.clubNo);
            String[] last = MemberState.last(booking);
            return Replies.ok().put("info", new JSONObject().put("booking_no", booking.no).put("dst_nick", partner.nick)
                    .put("dst_no", partner.no).put("dst_age", partner.age()).put("dst_area", partner.address())
                    .put("mem_mphoto", StartMethods.photo(state, partner)).put("club_name", club == null ? "" : club.name)
                    .put("reg_date", last[2]).put("content", last[1]).put("type", "" + booking.type));
        });

        server.register("booking.delete", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            booking(request, state, member).deletedBy.add(member.no);
            return Replies.ok();
        });

        server.register("booking.block.update", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            MemberState.Booking booking = booking(request, state, member);
            booking.blockedBy.remove((Integer) member.no);
            if ("Y".equals(request.need("yn_spam"))) booking.blockedBy.add(member.no);
            return Replies.ok();
        });

        // Moves the member to another club, for a bus ticket (use_item N: none left).
        server.register("club.join", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            if (state.members.club(request.needInt("club_no")) == null) throw new Replies.Refused("없는 클럽입니다.");
            if (!spend(state, member, 7)) return Replies.ok().put("use_item", "N");
            member.clubNo = request.needInt("club_no");
            return Replies.ok().put("use_item", "Y");
        });

        // The next photo of the daily poll: a member of the other gender not yet voted on, and
        // its place (cnt 1 to 3) among the member's poll votes of today.
        server.register("vote.pop", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            int today = 0;
            List<Integer> voted = new ArrayList<Integer>();
            for (MemberState.Vote vote : state.members.votes) {
                if (vote.from != member.no) continue;
                voted.add(vote.to);
                if (vote.pop && vote.day.equals(today())) today++;
            }
            for (MemberState.Member other : state.members.members.values()) {
                if (today < 3 && !other.gen.equals(member.gen) && other.hasPhoto && !voted.contains(other.no)) {
                    return Replies.ok().put("info", new JSONObject().put("mem_no", "" + other.no)
                            .put("mem_mphoto", StartMethods.photo(state, other)).put("cnt", today + 1));
                }
            }
            return Replies.fail("평가할 사진이 없습니다.");
        });

        // A like (good) or dislike (nogood, also spelt no_good) of dst_no; yn_pop=Y from the poll.
        server.register("vote.update", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            MemberState.Member target = member(state, request.needInt("dst_no"));
            String vote = request.need("vote");
            if (!vote.equals("good") && !vote.replace("_", "").equals("nogood")) throw new Replies.Refused("잘못된 값입니다: vote");
            state.members.votes.add(new MemberState.Vote(member.no, target.no, vote.equals("good"), "Y".equals(request.param("yn_pop")), today()));
            return Replies.ok();
        });
    }

    private static MemberState.Member member(ServerState state, int no) {
        MemberState.Member member = state.members.member(no);
        if (member == null) throw new Replies.Refused("회원 정보가 없습니다.");
        return member;
    }

    /** The member's conversation booking_no. */
    private static MemberState.Booking booking(Request request, ServerState state, MemberState.Member member) {
        for (MemberState.Booking booking : state.members.bookings) {
            if (booking.no == request.needInt("booking_no") && (booking.a == member.no || booking.b == member.no)) return booking;
        }
        throw new Replies.Refused("대화방이 없습니다.");
    }

    /** Spends one of the member's items of the category (item.list's cate_no); false when none is held. */
    private static boolean spend(ServerState state, MemberState.Member member, int cate) {
        for (Integer no : member.items) {
            if (state.payments.item(no).cate == cate) return member.items.remove(no);
        }
        return false;
    }

    private static MemberState.Booking between(ServerState state, int a, int b) {
        for (MemberState.Booking booking : state.members.bookings) {
            if ((booking.a == a && booking.b == b) || (booking.a == b && booking.b == a)) return booking;
        }
        return null;
    }

    /** The member who last sent a request from the device. */
    private static int memberOfDevice(ServerState state, String deviceId) {
        for (int i = state.requests.size() - 1; i >= 0; i--) {
            Request request = state.requests.get(i);
            String member = request.param("own_no") != null ? request.param("own_no") : request.param("mem_no");
            if (deviceId.equals(request.param("device_id")) && member != null) return Integer.parseInt(member);
        }
        return 0;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
