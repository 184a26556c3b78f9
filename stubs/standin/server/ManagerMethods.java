/*
 * Part of the stand-in server (see StandInServer): the methods of the settings tab and its screens
 * (profile, photos, likes, hearts, items, street-love matches, service center, withdrawal),
 * answered from MemberState and ManagerState; and the terms pages the app's WebView opens.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ManagerMethods {
    static void register(StandInServer server) {
        server.register("my.heart.cnt", (request, state) -> Replies.ok().put("heart_cnt", "" + StartMethods.member(request, state).hearts));

        // Held items by category (PaymentState): 7 club move tickets, 8 phone tickets, 9 "너구나!" days, 10 free-chat days.
        server.register("member.item.list", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            return Replies.ok().put("club", held(state, member, 7)).put("phone", held(state, member, 8))
                    .put("vote", held(state, member, 9)).put("chat", held(state, member, 10));
        });

        // The member's own profile: photos in position order (the first is the main photo) and the votes on them.
        server.register("my.profile", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            JSONArray photos = new JSONArray();
            for (MemberState.Photo photo : member.photos) photos.put(new JSONObject().put("photo", photo.path).put("idx", photo.idx));
            return Replies.ok().put("info", new JSONObject().put("mem_no", member.no)
                    .put("mphoto", member.photos.isEmpty() ? "" : member.photos.get(0).path).put("mem_nick", member.nick)
                    .put("mem_addr1", member.addr1).put("mem_addr2", member.addr2).put("mem_age", member.age())
                    .put("good", votes(state, member.no, true).size()).put("no_good", votes(state, member.no, false).size())
                    .put("photo", photos));
        });

        // Comments written to dst_no, newest first; dst_no of a row is its writer (no mem_mphoto when the writer has no photo).
        server.register("profile.comment.list", (request, state) -> {
            int to = request.needInt("dst_no");
            JSONArray list = new JSONArray();
            for (int i = state.manager.comments.size() - 1; i >= 0; i--) {
                ManagerState.Comment comment = state.manager.comments.get(i);
                MemberState.Member writer = state.members.member(comment.from);
                if (comment.to != to || writer == null) continue;
                list.put(new JSONObject().put("mem_mphoto", writer.hasPhoto ? StartMethods.photo(state, writer) : null).put("send_nick", writer.nick)
                        .put("comment", comment.text).put("reg_date", comment.date).put("state", comment.state).put("dst_no", "" + writer.no));
            }
            return Replies.ok().put("list", list);
        });

        server.register("update.member.info", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            member.addr1 = request.need("mem_addr1");
            member.addr2 = request.need("mem_addr2");
            return Replies.ok();
        });

        // A new photo at position N of the file part upload_file[N]; at most five.
        server.register("photo.upload", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            for (int n = 1; n <= 5; n++) {
                byte[] file = request.file("upload_file[" + n + "]");
                if (file == null) continue;
                if (member.photos.size() >= 5) throw new Replies.Refused("사진은 다섯 장까지 올릴 수 있습니다.");
                addPhoto(state, member, n, file);
                return Replies.ok().put("message", "");
            }
            throw new Replies.Refused("사진 파일이 없습니다.");
        });

        server.register("photo.update", (request, state) -> {
            MemberState.Photo photo = photo(request, state);
            byte[] file = null;
            for (int n = 1; n <= 5 && file == null; n++) file = request.file("upload_file[" + n + "]");
            if (file == null) throw new Replies.Refused("사진 파일이 없습니다.");
            photo.path = store(state, file);
            return Replies.ok().put("message", "");
        });

        // Removes the photo; the later ones move up a position, as the app shows them.
        server.register("photo.delete", (request, state) -> {
            StartMethods.member(request, state).photos.remove(photo(request, state));
            return Replies.ok();
        });

        // The members who voted good or nogood on the viewer, newest first, and what seeing them needs.
        server.register("vote.list", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            List<MemberState.Member> voters = votes(state, member.no, "good".equals(request.need("vote")));
            JSONArray list = new JSONArray();
            for (MemberState.Member voter : StartMethods.page(voters, request)) {
                list.put(new JSONObject().put("mem_no", "" + voter.no).put("mem_nick", voter.nick).put("mem_mphoto", StartMethods.photo(state, voter)));
            }
            return Replies.ok().put("good_cnt", "" + votes(state, member.no, true).size())
                    .put("nogood_cnt", "" + votes(state, member.no, false).size()).put("need_fam", member.needFam())
                    .put("need_item", held(state, member, 9).getInt("cur_cnt") == 0).put("list", list);
        });

        server.register("heart.log", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            JSONArray list = new JSONArray();
            for (ManagerState.Log log : StartMethods.page(state.manager.logs(member.no, request.need("coin_type")), request)) {
                list.put(new JSONObject().put("reg_date", log.date).put("desc_detail", log.desc)
                        .put("update_detail", log.detail).put("change_coin", log.change));
            }
            return Replies.ok().put("mem_coin", "" + member.hearts).put("mem_type", member.type).put("list", list);
        });

        server.register("item.use.list", (request, state) -> {
            JSONArray list = new JSONArray();
            for (ManagerState.Log log : StartMethods.page(state.manager.logs(StartMethods.member(request, state).no, "I"), request)) {
                list.put(new JSONObject().put("reg_date", log.date).put("desc_detail", log.desc)
                        .put("etc_info", log.detail).put("change_value", log.change));
            }
            return Replies.ok().put("list", list);
        });

        // The viewer's street-love matches, newest first, and the club each partner is in now.
        server.register("street.love.success", (request, state) -> {
            MemberState.Member viewer = StartMethods.member(request, state);
            List<ManagerState.Match> found = new ArrayList<ManagerState.Match>();
            for (ManagerState.Match match : state.manager.matches) {
                int partner = match.a == viewer.no ? match.b : match.b == viewer.no ? match.a : 0;
                if (state.members.member(partner) != null) found.add(0, match);
            }
            JSONArray list = new JSONArray();
            for (ManagerState.Match match : StartMethods.page(found, request)) {
                MemberState.Member partner = state.members.member(match.a == viewer.no ? match.b : match.a);
                MemberState.Club club = state.members.club(partner.clubNo);
                list.put(new JSONObject().put("reg_date", match.date).put("mem_no", partner.no).put("mem_nick", partner.nick)
                        .put("mem_mphoto", StartMethods.photo(state, partner)).put("mem_age", partner.age())
                        .put("mem_addr", partner.address()).put("club_name", club == null ? "" : club.name));
            }
            return Replies.ok().put("list", list);
        });

        server.register("get.faq", (request, state) -> {
            JSONArray list = new JSONArray();
            for (String[] entry : StartMethods.page(state.manager.faq, request)) {
                list.put(new JSONObject().put("idx", "" + (state.manager.faq.indexOf(entry) + 1)).put("title", entry[0]).put("content", entry[1]));
            }
            return Replies.ok().put("list", list);
        });

        server.register("notice.list", (request, state) -> {
            JSONArray list = new JSONArray();
            for (ManagerState.Notice notice : StartMethods.page(state.manager.notices, request)) {
                list.put(new JSONObject().put("yn_display", notice.display ? "Y" : "N").put("title", notice.title)
                        .put("content", notice.content).put("_date", notice.date));
            }
            return Replies.ok().put("list", list);
        });

        server.register("inquiry.send", (request, state) -> {
            int memNo = request.param("mem_no") == null ? 0 : StartMethods.member(request, state).no;
            String email = request.need("mem_email");
            int type = request.needInt("type_no");
            if (request.param("content") == null || request.param("content").trim().isEmpty()) throw new Replies.Refused("내용을 적어주세요.");
            state.manager.inquiries.add(new ManagerState.Inquiry(memNo, email, type, request.param("content")));
            return Replies.ok();
        });

        // Withdrawal: the password must be the member's; the member and their room go.
        server.register("member.exit", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            if (member.pw == null || !member.pw.equals(request.need("mem_pw"))) throw new Replies.Refused("비밀번호가 일치하지 않습니다.");
            request.needInt("type_no");
            state.members.members.remove(member.no);
            state.members.rooms.remove(member.no);
            return Replies.ok().put("msg", "탈퇴 처리되었습니다.");
        });
    }

    /** The terms page a path of Util.getTermsUrl names (/__include/agree_*.txt), or null. */
    static String terms(String path) {
        if ("/__include/agree_01.txt".equals(path)) return "<html><body><h3>이용약관</h3><p>서비스 이용에 관한 약관입니다.</p></body></html>";
        if ("/__include/agree_privacy.txt".equals(path)) return "<html><body><h3>개인정보 취급방침</h3><p>수집하는 개인정보와 그 이용 목적입니다.</p></body></html>";
        if ("/__include/agree_sms.txt".equals(path)) return "<html><body><h3>SMS 수신 동의</h3><p>이벤트와 소식을 문자로 받습니다.</p></body></html>";
        return null;
    }

    /** Stores the photo at position n (from 1; past the end it goes last) and returns it. */
    static MemberState.Photo addPhoto(ServerState state, MemberState.Member member, int n, byte[] png) {
        int idx = 0;
        for (MemberState.Member m : state.members.members.values()) {
            for (MemberState.Photo photo : m.photos) idx = Math.max(idx, photo.idx);
        }
        MemberState.Photo photo = new MemberState.Photo(idx + 1, store(state, png));
        member.photos.add(Math.min(n - 1, member.photos.size()), photo);
        member.hasPhoto = true;
        return photo;
    }

    /** Serves the image under images/mobile/, images/thumb/ and images/org/ and returns the mobile path. */
    private static String store(ServerState state, byte[] png) {
        String name = "p" + System.nanoTime() + ".png";
        state.putImage("/images/mobile/" + name, png);
        state.putImage("/images/thumb/" + name, png);
        state.putImage("/images/org/" + name, png);
        return "images/mobile/" + name;
    }

    /** The member's photo the request names by idx. */
    private static MemberState.Photo photo(Request request, ServerState state) {
        int idx = request.needInt("idx");
        for (MemberState.Photo photo : StartMethods.member(request, state).photos) {
            if (photo.idx == idx) return photo;
        }
        throw new Replies.Refused("사진이 없습니다.");
    }

    /** The members still in the service who voted good (or nogood) on the member, newest first, each once. */
    private static List<MemberState.Member> votes(ServerState state, int member, boolean good) {
        List<MemberState.Member> voters = new ArrayList<MemberState.Member>();
        for (MemberState.Vote vote : state.members.votes) {
            MemberState.Member voter = state.members.member(vote.from);
            if (vote.to == member && vote.good == good && voter != null) {
                voters.remove(voter);
                voters.add(0, voter);
            }
        }
        return voters;
    }

    /** {cur_cnt}: the count (or days) of the held items of the category, from the number in each name (1 without one). */
    private static JSONObject held(ServerState state, MemberState.Member member, int cate) throws Exception {
        int count = 0;
        for (int no : member.items) {
            PaymentState.Item item = state.payments.item(no);
            if (item == null || item.cate != cate) continue;
            String digits = item.name.replaceAll("^\\D*(\\d*).*$", "$1");
            count += digits.isEmpty() ? 1 : Integer.parseInt(digits);
        }
        return new JSONObject().put("cur_cnt", count);
    }
}
