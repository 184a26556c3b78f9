/*
 * Part of the stand-in server (see StandInServer): the meeting methods of the contact-ask tab
 * (meeting.*), the real-time 3:3 meeting tab (rtm.*) and the group-meeting event, answered from
 * MeetingState. (meeting.list is in StartMethods.)
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MeetingMethods {
    static final String NOTE_PREFIX = "[실시간 미팅 아쉬운 마음 쪽지]";
    static final int NOTE_HEARTS = 5;
    static final int REPLY_HEARTS = 10;
    static final int PHOTO_HEARTS = 5;

    static void register(StandInServer server) {
        // Asks the member for a contact; only members may ask.
        server.register("meeting.req", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            if (member.needFam()) return needFam();
            MemberState.Member to = state.members.member(request.needInt("recv_no"));
            if (to == null || to.gen.equals(member.gen)) throw new Replies.Refused("연락처를 물어볼 수 없는 회원입니다.");
            if (state.meetings.asked(member.no, to.no)) throw new Replies.Refused("이미 연락처를 물어본 회원입니다.");
            MeetingState m = state.meetings;
            m.asks.add(new MeetingState.Ask(m.asks.size() + 1, member.no, to.no, MeetingState.date(m.now())));
            return Replies.ok();
        });

        server.register("recv.meeting", (request, state) -> asks(request, state, false));
        server.register("send.meeting", (request, state) -> asks(request, state, true));

        server.register("meeting.ok", (request, state) -> {
            answer(request, state).state = "Y";
            return Replies.ok();
        });

        server.register("meeting.pass", (request, state) -> {
            answer(request, state).state = "R";
            return Replies.ok();
        });

        // Accepted requests, showing the other party (their number once revealed).
        server.register("nice.meeting", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            List<MeetingState.Ask> found = new ArrayList<MeetingState.Ask>();
            for (MeetingState.Ask ask : state.meetings.asks) {
                if ((ask.from == member.no || ask.to == member.no) && ask.state.equals("Y")) found.add(0, ask);
            }
            JSONArray list = new JSONArray();
            for (MeetingState.Ask ask : StartMethods.page(found, request)) {
                MemberState.Member other = state.members.member(ask.partnerOf(member.no));
                list.put(row(state, other).put("idx", ask.idx).put("reg_date", ask.date)
                        .put("mem_mobile", ask.revealedBy.contains(member.no) ? other.mobile : ""));
            }
            return Replies.ok().put("need_fam", member.needFam()).put("list", list);
        });

        // Reveals the other party's number for one contact ticket.
        server.register("meeting.getphone", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            MeetingState.Ask ask = state.meetings.ask(request.needInt("idx"));
            if (ask == null || !ask.state.equals("Y") || ask.from != member.no && ask.to != member.no) {
                throw new Replies.Refused("성공한 연락처가 아닙니다.");
            }
            if (!ask.revealedBy.contains(member.no)) {
                if (state.meetings.tickets(member, state.payments) <= 0) {
                    return Replies.fail("연락처 열람권이 없습니다. 열람권을 구매해 주세요.").put("need_item2", true);
                }
                state.meetings.ticketsUsed.merge(member.no, 1, Integer::sum);
                ask.revealedBy.add(member.no);
            }
            return Replies.ok().put("mem_mobile", state.members.member(ask.partnerOf(member.no)).mobile);
        });

        // The room the member sits in (or the one taking members) and its six seats.
        server.register("rtm", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            MeetingState.Room room = state.meetings.roomOf(member.no);
            int seated = 0;
            JSONObject men = new JSONObject();
            JSONObject women = new JSONObject();
            for (int i = 0; i < 6; i++) {
                MemberState.Member in = state.members.member(room.seats[i]);
                if (in != null) seated++;
                int choice = room.state == 3 || room.seats[i] == member.no ? room.choices[i] : 0;
                (i < 3 ? men : women).put("" + (i % 3 + 1), new JSONObject().put("mem_no", in == null ? "" : "" + in.no)
                        .put("dst_no", "" + choice).put("mphoto", in == null ? "" : StartMethods.photo(state, in)));
            }
            long left = (room.state == 2 ? MeetingState.SELECT_SECONDS : MeetingState.RESULT_SECONDS) * 1000L - (state.meetings.now() - room.since);
            JSONObject info = new JSONObject().put("room_idx", room.idx).put("state", "" + room.state)
                    .put("open_date", room.openDate).put("wait_min", "" + (6 - seated) * MeetingState.WAIT_MINUTES_PER_SEAT)
                    .put("expire_time", room.state == 2 ? "" + left / 1000 : "0").put("result_time", room.state == 3 ? "" + left / 1000 : "0")
                    .put("is_open", state.meetings.autoJoinEventOpen).put("is_auto_join", state.meetings.autoJoin.contains(member.no))
                    .put("is_join", room.seatOf(member.no) >= 0);
            return Replies.ok().put("need_fam", member.needFam()).put("info", info)
                    .put("list", new JSONObject().put("M", men).put("F", women));
        });

        // Seats the member; the app reloads the room only after OK on the message.
        server.register("rtm.join", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            if (member.needFam()) return needFam();
            if (!member.hasPhoto) {
                return Replies.fail("사진을 등록해야 실시간 미팅에 참여할 수 있습니다. 사진을 등록하시겠습니까?").put("mem_isphoto", "N");
            }
            if (!member.mobileChecked) {
                return Replies.fail("휴대폰 인증 후 참여할 수 있습니다. 인증하시겠습니까?").put("yn_auth_mobile", "N");
            }
            MeetingState.Room room = state.meetings.roomOf(member.no);
            if (room.seatOf(member.no) >= 0) throw new Replies.Refused("이미 참여 중인 미팅입니다.");
            if (room.idx != request.needInt("room_idx")) throw new Replies.Refused("이미 시작된 미팅입니다. 다시 확인해 주세요.");
            state.meetings.seat(room, member.no, member.gen.equals("M"));
            return Replies.ok().put("errmsg", "실시간 미팅에 참여하였습니다.");
        });

        server.register("set.rtm.auto.join.agree", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            if ("Y".equals(request.need("yn_join"))) state.meetings.autoJoin.add(member.no);
            else state.meetings.autoJoin.remove(member.no);
            return Replies.ok();
        });

        server.register("set.rtm.auto.join.daily", (request, state) -> {
            StartMethods.member(request, state).dailyAutoJoin = "Y".equals(request.need("yn_daily"));
            return Replies.ok();
        });

        // One choice of someone on the other side, while the room is choosing.
        server.register("rtm.choice", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            if (member.needFam()) return needFam();
            MeetingState.Room room = state.meetings.roomOf(member.no);
            int seat = room.seatOf(member.no);
            int target = room.seatOf(request.needInt("dst_no"));
            if (room.idx != request.needInt("room_idx") || seat < 0) throw new Replies.Refused("참여 중인 미팅이 아닙니다.");
            if (room.state != 2) throw new Replies.Refused("선택 시간이 아닙니다.");
            if (target < 0 || (target < 3) == (seat < 3)) throw new Replies.Refused("선택할 수 없는 회원입니다.");
            if (room.choices[seat] != 0) throw new Replies.Refused("이미 선택하셨습니다.");
            room.choices[seat] = room.seats[target];
            return Replies.ok();
        });

        // A regret note to someone the member chose, for hearts.
        server.register("rtm.send.msg", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            if (member.needFam()) return needFam();
            int to = request.needInt("dst_no");
            String content = request.need("content");
            boolean chose = false;
            for (MeetingState.Choice choice : state.meetings.choices) chose |= choice.from == member.no && choice.to == to;
            if (!chose) throw new Replies.Refused("선택한 이성에게만 보낼 수 있습니다.");
            if (member.hearts < NOTE_HEARTS) return Replies.fail("하트가 부족합니다. 하트를 구매하시겠습니까?").put("need_coin", true);
            member.hearts -= NOTE_HEARTS;
            MeetingState m = state.meetings;
            m.notes.add(new MeetingState.Note(m.notes.size() + 1, member.no, to, NOTE_PREFIX + content, MeetingState.date(m.now())));
            return Replies.ok();
        });

        // The member's mutual matches, newest first.
        server.register("rtm.success", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            List<long[]> found = new ArrayList<long[]>();
            for (long[] match : state.meetings.matches) {
                if (match[0] == member.no || match[1] == member.no) found.add(0, match);
            }
            JSONArray list = new JSONArray();
            for (long[] match : StartMethods.page(found, request)) {
                MemberState.Member other = state.members.member((int) (match[0] == member.no ? match[1] : match[0]));
                list.put(rtmRow(state, other).put("reg_date", MeetingState.date(match[2]).substring(0, 10)));
            }
            return Replies.ok().put("list", list);
        });

        // Replies to the notes the member sent; a withdrawn partner comes with is_del.
        server.register("rtm.reply", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            List<MeetingState.Note> found = new ArrayList<MeetingState.Note>();
            for (MeetingState.Note note : state.meetings.notes) {
                if (note.from == member.no && note.replyMsg != null) found.add(0, note);
            }
            JSONArray list = new JSONArray();
            for (MeetingState.Note note : StartMethods.page(found, request)) {
                MemberState.Member other = state.members.member(note.to);
                JSONObject row = other == null ? new JSONObject().put("mem_no", note.to).put("mem_nick", "").put("mem_addr", "")
                        .put("mem_age", 0).put("mphoto", "") : rtmRow(state, other);
                list.put(row.put("idx", note.idx).put("send_msg", note.sendMsg).put("reply_msg", note.replyMsg)
                        .put("send_date", note.sendDate).put("reply_date", note.replyDate)
                        .put("reply_view_date", note.replyViewDate).put("is_del", other == null));
            }
            return Replies.ok().put("list", list);
        });

        // Opens the replies from one member for hearts.
        server.register("rtm.reply.confirm", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            int to = request.needInt("dst_no");
            if (member.hearts < REPLY_HEARTS) return Replies.fail("하트가 부족합니다.").put("need_coin", true);
            boolean found = false;
            for (MeetingState.Note note : state.meetings.notes) {
                if (note.from == member.no && note.to == to && note.replyMsg != null && note.replyViewDate.equals(MeetingState.UNSEEN)) {
                    note.replyViewDate = MeetingState.date(state.meetings.now());
                    found = true;
                }
            }
            if (!found) return Replies.fail("확인할 답장이 없습니다.").put("need_coin", false);
            member.hearts -= REPLY_HEARTS;
            return Replies.ok().put("need_coin", false);
        });

        StandInServer.Method deleteNote = (request, state) -> {
            if (!state.meetings.notes.removeIf(note -> note.idx == request.needInt("idx"))) throw new Replies.Refused("삭제할 쪽지가 없습니다.");
            return Replies.ok();
        };
        server.register("rtm.reply.del", deleteNote);

        // Members who chose the member, newest first; a photo stays locked until paid for.
        server.register("rtm.choice.me", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            List<MeetingState.Choice> found = new ArrayList<MeetingState.Choice>();
            for (MeetingState.Choice choice : state.meetings.choices) {
                if (choice.to == member.no) found.add(0, choice);
            }
            JSONArray list = new JSONArray();
            for (MeetingState.Choice choice : StartMethods.page(found, request)) {
                list.put(rtmRow(state, state.members.member(choice.from)).put("photo_view_date", choice.photoViewDate));
            }
            return Replies.ok().put("list", list);
        });

        server.register("rtm.photo", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            int from = request.needInt("dst_no");
            MeetingState.Choice chosen = null;
            for (MeetingState.Choice choice : state.meetings.choices) {
                if (choice.to == member.no && choice.from == from) chosen = choice;
            }
            if (chosen == null) return Replies.fail("나를 선택한 회원이 아닙니다.").put("need_coin", false);
            if (chosen.photoViewDate.equals(MeetingState.UNSEEN)) {
                if (member.hearts < PHOTO_HEARTS) return Replies.fail("하트가 부족합니다.").put("need_coin", true);
                member.hearts -= PHOTO_HEARTS;
                chosen.photoViewDate = MeetingState.date(state.meetings.now());
            }
            return Replies.ok().put("need_coin", false);
        });

        server.register("get.group.msg.exam.list", (request, state) -> Replies.ok().put("msg", state.meetings.groupMeetingText));

        server.register("group_meet", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            if (!member.gen.equals("F")) throw new Replies.Refused("여성 회원만 신청할 수 있습니다.");
            state.meetings.groupMeetings.put(member.no, request.need("content"));
            return Replies.ok();
        });
    }

    /** The refusal of a service only members may use. */
    private static JSONObject needFam() throws Exception {
        return Replies.fail("정회원만 이용할 수 있는 서비스입니다.").put("need_fam", true);
    }

    /** Contact requests sent to the member (or by them), newest first, waiting or passed. */
    private static JSONObject asks(Request request, ServerState state, boolean sent) throws Exception {
        MemberState.Member member = StartMethods.member(request, state);
        List<MeetingState.Ask> found = new ArrayList<MeetingState.Ask>();
        for (MeetingState.Ask ask : state.meetings.asks) {
            if ((sent ? ask.from : ask.to) == member.no && !ask.state.equals("Y")) found.add(0, ask);
        }
        JSONArray list = new JSONArray();
        for (MeetingState.Ask ask : StartMethods.page(found, request)) {
            list.put(row(state, state.members.member(sent ? ask.to : ask.from)).put("idx", ask.idx).put("reg_date", ask.date)
                    .put("state", ask.state).put("yn_propose", ask.propose ? "Y" : "N"));
        }
        return Replies.ok().put("need_fam", member.needFam()).put("list", list);
    }

    /** A waiting request sent to the member (meeting.ok, meeting.pass). */
    private static MeetingState.Ask answer(Request request, ServerState state) {
        MemberState.Member member = StartMethods.member(request, state);
        MeetingState.Ask ask = state.meetings.ask(request.needInt("idx"));
        if (ask == null || ask.to != member.no || !ask.state.equals("W")) throw new Replies.Refused("처리할 수 없는 요청입니다.");
        return ask;
    }

    private static JSONObject row(ServerState state, MemberState.Member member) throws Exception {
        return new JSONObject().put("mem_nick", member.nick).put("mem_no", member.no).put("mem_age", member.age())
                .put("mem_addr", member.address()).put("mem_mphoto", StartMethods.photo(state, member));
    }

    private static JSONObject rtmRow(ServerState state, MemberState.Member member) throws Exception {
        return new JSONObject().put("mem_nick", member.nick).put("mem_no", member.no).put("mem_age", member.age())
                .put("mem_addr", member.address()).put("mphoto", StartMethods.photo(state, member));
    }
}
