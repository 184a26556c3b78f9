/*
 * Part of the stand-in server (see StandInServer): the account methods — SMS checks of phones,
 * sign-up, sign-in by SMS, login ID and password, install attribution and the greetings of new
 * members — answered from MemberState and AccountState.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountMethods {
    static void register(StandInServer server) {
        // Sends an SMS code: for sign-up to a phone no member has, for sign-in to the member whose
        // phone, region and birth year match.
        server.register("send.auth.mobile", (request, state) -> {
            String mobile = request.need("mem_mobile");
            MemberState.Member member = state.members.memberByMobile(mobile);
            if ("sign".equals(request.need("auth_type"))) {
                if (member != null) throw new Replies.Refused("이미 가입된 휴대폰 번호입니다.");
            } else {
                findMember(request, state);
            }
            state.accounts.sendCode(mobile);
            return Replies.ok();
        });

        // The code stays good until the sign-up that carries it succeeds (the app confirms it
        // before it checks the terms boxes) or a new code is sent.
        server.register("sign.auth.mobile.confirm", (request, state) -> {
            String mobile = request.need("mem_mobile");
            String code = request.need("rand_num");
            if (!state.accounts.isCode(mobile, code)) throw new Replies.Refused("인증번호가 일치하지 않습니다.");
            state.accounts.confirmed.put(AccountState.digits(mobile), code);
            return Replies.ok();
        });

        // Sign-in by SMS: the member's data, as the session check gives it.
        server.register("find.idpw2.auth.mobile.confirm", (request, state) -> {
            MemberState.Member member = findMember(request, state);
            if (!state.accounts.takeCode(request.need("mem_mobile"), request.need("rand_num"))) {
                throw new Replies.Refused("인증번호가 일치하지 않습니다.");
            }
            return memberReply(member).put("group_meet", state.meetings.groupMeetings.containsKey(member.no))
                    .put("mem_type", member.type);
        });

        server.register("welcome.msg", (request, state) -> {
            JSONArray list = new JSONArray();
            for (String greeting : state.accounts.greetings) list.put(new JSONObject().put("msg", greeting));
            return Replies.ok().put("list", list);
        });

        // A new member from a phone whose sign-up code was confirmed (a woman's request repeats the code).
        server.register("simple.sign", (request, state) -> {
            String mobile = request.need("mem_mobile");
            String code = state.accounts.confirmed.get(AccountState.digits(mobile));
            if (code == null || state.members.memberByMobile(mobile) != null) throw new Replies.Refused("휴대폰 인증을 먼저 해주세요.");
            String gen = request.need("mem_gen");
            if ("F".equals(gen) && !code.equals(request.param("rand_num"))) throw new Replies.Refused("휴대폰 인증을 먼저 해주세요.");
            String nick = request.need("mem_nick").trim();
            for (MemberState.Member other : state.members.members.values()) {
                if (other.nick.equals(nick)) throw new Replies.Refused("이미 사용중인 닉네임입니다.");
            }
            int no = 1;
            for (int taken : state.members.members.keySet()) no = Math.max(no, taken + 1);
            MemberState.Member member = new MemberState.Member(no, mobile, gen, request.need("mem_birth") + "0101", nick,
                    request.need("mem_addr1"), request.need("mem_addr2"), 1, System.currentTimeMillis());
            member.photoRgb = 0x90A4AE;
            member.hasPhoto = false;
            state.members.members.put(no, member);
            state.accounts.confirmed.remove(AccountState.digits(mobile));
            state.accounts.takeCode(mobile, code);
            state.accounts.pcodes.put(no, request.need("by_order"));
            return memberReply(member);
        });

        server.register("newbie.propose", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            if ("Y".equals(request.need("yn_booking"))) state.accounts.proposals.put(member.no, request.need("booking_msg"));
            return Replies.ok();
        });

        // A login ID (an e-mail address) and password, made or changed.
        server.register("myhome.set.idpw", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            String id = request.need("mem_id");
            if (!id.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Replies.Refused("E-Mail 주소 형식이 잘못되었습니다.");
            for (MemberState.Member other : state.members.members.values()) {
                if (other != member && id.equalsIgnoreCase(other.id)) throw new Replies.Refused("이미 사용중인 아이디입니다.");
            }
            member.pw = samePasswords(request.need("passwd1"), request.need("passwd2"));
            member.id = id;
            return Replies.ok();
        });

        // The protected password change, which the app sends over HTTPS.
        server.register("protect.passwd.post", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            request.need("str_key");
            member.pw = samePasswords(request.need("pw1"), request.need("pw2"));
            state.accounts.protectedChanges.add(member.no);
            return Replies.ok();
        });

        // The phone check of the real-time meeting: without auth_key it sends a code, with it confirms.
        server.register("prcs.auth.mobile", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            String mobile = request.need("mobile_no");
            MemberState.Member owner = state.members.memberByMobile(mobile);
            if (owner != null && owner != member) throw new Replies.Refused("다른 회원이 사용중인 번호입니다.");
            if (request.param("auth_key") == null) {
                state.accounts.sendCode(mobile);
            } else {
                if (!state.accounts.takeCode(mobile, request.param("auth_key"))) throw new Replies.Refused("인증번호가 일치하지 않습니다.");
                member.mobile = mobile;
                member.mobileChecked = true;
            }
            return Replies.ok();
        });

        // Install attribution, reported to office/api.stats.php.
        server.register("install", (request, state) -> {
            if (!"/office/api.stats.php".equals(request.path)) throw new Replies.Refused("잘못된 경로입니다: " + request.path);
            state.accounts.installs.put(request.need("key_value"), request.need("company"));
            return Replies.ok();
        });

        server.register("chg.pcode", (request, state) -> {
            String id = request.need("mem_id");
            for (MemberState.Member member : state.members.members.values()) {
                if (id.equalsIgnoreCase(member.id)) {
                    state.accounts.pcodes.put(member.no, request.need("pcode"));
                    return Replies.ok();
                }
            }
            throw new Replies.Refused("회원 정보가 없습니다.");
        });

        // A greeting a member may send to the group, picked at random.
        server.register("get.group.msg", (request, state) -> Replies.ok().put("booking_msg",
                state.accounts.greetings.get((int) (Math.random() * state.accounts.greetings.size()))));

        server.register("set.group.msg", (request, state) -> {
            state.accounts.groupMessages.put(StartMethods.member(request, state).no, request.need("booking_msg"));
            return Replies.ok();
        });
    }

    /** The member whose phone, region (mem_addr1) and birth year (mem_birth, yyyy) are those asked. */
    private static MemberState.Member findMember(Request request, ServerState state) {
        MemberState.Member member = state.members.memberByMobile(request.need("mem_mobile"));
        if (member == null || !member.addr1.equals(request.need("mem_addr1"))
                || !request.need("mem_birth").equals(member.birth.substring(0, 4))) {
            throw new Replies.Refused("일치하는 회원 정보가 없습니다.");
        }
        return member;
    }

    private static JSONObject memberReply(MemberState.Member member) throws Exception {
        JSONObject reply = Replies.ok().put("mem_no", member.no).put("mem_gen", member.gen)
                .put("mem_birthdate", member.birthdate()).put("mem_mobile", member.mobile);
        if (member.id != null) reply.put("mem_id", member.id);
        return reply;
    }

    private static String samePasswords(String passwd1, String passwd2) {
        if (!passwd1.equals(passwd2)) throw new Replies.Refused("비밀번호가 일치하지 않습니다.");
        if (passwd1.length() < 4) throw new Replies.Refused("비밀번호는 4자 이상 입력해주세요.");
        return passwd1;
    }
}
