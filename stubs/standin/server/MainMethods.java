/*
 * Part of the stand-in server (see StandInServer): the methods of the main tabs' screens besides
 * their first loads (StartMethods): a member's profile and its reviews, the trial chat of the open
 * rooms, street love and the profile photo of PhotoAddActivity, answered from MemberState and
 * ManagerState.
 */
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MainMethods {
    /** The review phrases (idx from 1); a review is one of them or free text held for approval. */
    static final String[] PHRASES = {"매너가 좋아요", "대화가 즐거워요", "사진과 똑같아요"};
    /** Street-love candidates per list, and the hearts a star and (for men) a further list cost. */
    static final int STREET_PAGE = 3, STAR_HEARTS = 5, MORE_HEARTS = 10;

    static void register(StandInServer server) {
        // A member's profile (table_no) as the viewer (mem_no) sees it, with the viewer's state.
        server.register("table.info", (request, state) -> {
            MemberState.Member viewer = StartMethods.member(request, state);
            MemberState.Member member = other(state, request.needInt("table_no"));
            List<String> paths = photos(state, member);
            JSONArray photos = new JSONArray();
            for (int i = 0; i < 5; i++) photos.put(i < paths.size() ? new JSONObject().put("photo", paths.get(i)) : JSONObject.NULL);
            int good = 0, noGood = 0;
            for (MemberState.Vote vote : state.members.votes) {
                if (vote.to == member.no) {
                    if (vote.good) good++;
                    else noGood++;
                }
            }
            JSONObject info = new JSONObject().put("mem_no", member.no).put("mem_mphoto", paths.isEmpty() ? "" : paths.get(0))
                    .put("mem_nick", member.nick).put("mem_addr", member.address()).put("mem_age", "" + member.age())
                    .put("good", good).put("no_good", noGood).put("matching_percent", MemberState.matchingPercent(viewer, member))
                    .put("photo", photos);
            return Replies.ok().put("need_fam", viewer.needFam()).put("yn_mphoto", viewer.hasPhoto ? "Y" : "N")
                    .put("diff_club", viewer.clubNo != member.clubNo).put("info", info);
        });

        server.register("get.comment.category", (request, state) -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < PHRASES.length; i++) list.put(new JSONObject().put("idx", i + 1).put("name", PHRASES[i]));
            return Replies.ok().put("list", list);
        });

        // A review of dst_no: a phrase (request_type 1) or free text (2, waiting for approval).
        // A member without membership is sent to pay instead.
        server.register("set.member.profile.comment", (request, state) -> {
            MemberState.Member viewer = StartMethods.member(request, state);
            MemberState.Member member = other(state, request.needInt("dst_no"));
            if (viewer.needFam()) return Replies.ok().put("need_fam", true);
            String comment = request.param("comment") == null ? "" : request.param("comment").trim();
            if (comment.isEmpty()) throw new Replies.Refused("한줄평을 입력해주세요.");
            boolean free = "2".equals(request.need("request_type"));
            if (!free && !java.util.Arrays.asList(PHRASES).contains(comment)) throw new Replies.Refused("한줄평을 선택해주세요.");
            ManagerState.Comment row = new ManagerState.Comment(viewer.no, member.no, comment, now("yyyy-MM-dd HH:mm:ss"));
            row.state = free ? "W" : "";
            state.manager.comments.add(row);
            return Replies.ok().put("need_fam", false);
        });

        // A man without membership may try the open rooms' chat once a day.
        server.register("set.need_fam.chat", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            if (!trialChat(member)) throw new Replies.Refused("무료 대화는 하루 한 번입니다.");
            member.freeChatDay = now("yyyyMMdd");
            return Replies.ok();
        });

        server.register("street.love", (request, state) -> streetList(state, StartMethods.member(request, state)));

        // Another list; a man pays for it in hearts.
        server.register("street.love.more", (request, state) -> {
            MemberState.Member viewer = StartMethods.member(request, state);
            JSONObject reply = streetList(state, viewer);
            if (!reply.getBoolean("result") || !"M".equals(viewer.gen)) return reply;
            if (viewer.hearts < MORE_HEARTS) {
                return Replies.fail("하트가 부족합니다.").put("need_coin", true).put("yn_mphoto", viewer.hasPhoto ? "Y" : "N");
            }
            viewer.hearts -= MORE_HEARTS;
            state.manager.log(viewer.no, "U", "길거리 인연 더보기", "", "-" + MORE_HEARTS);
            return reply;
        });

        // A like or dislike of dst_no; two likes make a match.
        server.register("street.love.vote", (request, state) -> {
            MemberState.Member viewer = StartMethods.member(request, state);
            MemberState.Member member = other(state, request.needInt("dst_no"));
            if (!viewer.hasPhoto) return noPhoto();
            boolean good = "good".equals(request.need("vote"));
            state.members.streetVotes.removeIf(v -> v.from == viewer.no && v.to == member.no);
            state.members.streetVotes.add(new MemberState.Vote(viewer.no, member.no, good, false, now("yyyyMMdd")));
            if (good && given(state.members.streetVotes, member.no, viewer.no, true)) {
                state.manager.matches.add(new ManagerState.Match(viewer.no, member.no, now("yyyy-MM-dd HH:mm:ss")));
            }
            return Replies.ok().put("yn_mphoto", "Y");
        });

        // A star (a sure like) on dst_no, once, for hearts.
        server.register("street.love.star", (request, state) -> {
            MemberState.Member viewer = StartMethods.member(request, state);
            MemberState.Member member = other(state, request.needInt("dst_no"));
            if (!viewer.hasPhoto) return noPhoto();
            if (given(state.members.streetStars, viewer.no, member.no, true)) {
                return Replies.fail("이미 호감을 표현하였습니다.").put("need_coin", false).put("yn_mphoto", "Y");
            }
            if (viewer.hearts < STAR_HEARTS) return Replies.fail("하트가 부족합니다.").put("need_coin", true).put("yn_mphoto", "Y");
            viewer.hearts -= STAR_HEARTS;
            state.manager.log(viewer.no, "U", "길거리 인연 호감 뱃지", member.nick, "-" + STAR_HEARTS);
            state.members.streetStars.add(new MemberState.Vote(viewer.no, member.no, true, false, now("yyyyMMdd")));
            return Replies.ok().put("yn_mphoto", "Y");
        });

        // The profile photo of PhotoAddActivity (file part upload_file[N]): the new main photo.
        server.register("photo.upload.v2", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            for (int n = 1; n <= 5; n++) {
                byte[] file = request.file("upload_file[" + n + "]");
                if (file == null) continue;
                if (member.photos.size() >= 5) member.photos.remove(4);
                ManagerMethods.addPhoto(state, member, n, file);
                return Replies.ok().put("message", "");
            }
            throw new Replies.Refused("사진 파일이 없습니다.");
        });
    }

    /** Whether the member may still try the open rooms' chat today without membership. */
    static boolean trialChat(MemberState.Member member) {
        return "M".equals(member.gen) && member.needFam() && !now("yyyyMMdd").equals(member.freeChatDay);
    }

    /** Whether the member holds an item of the category (PaymentState: 10 is the chat-use pass). */
    static boolean holds(ServerState state, MemberState.Member member, int cate) {
        for (int no : member.items) {
            PaymentState.Item item = state.payments.item(no);
            if (item != null && item.cate == cate) return true;
        }
        return false;
    }

    /** The member's photos: the uploaded ones, else the placeholder when the member has a photo. */
    static List<String> photos(ServerState state, MemberState.Member member) {
        List<String> paths = new ArrayList<String>();
        for (MemberState.Photo photo : member.photos) paths.add(photo.path);
        if (paths.isEmpty() && member.hasPhoto) paths.add(StartMethods.photo(state, member));
        return paths;
    }

    /**
     * The next street-love candidates: members of the other gender with a photo whom the viewer
     * has not voted on yet, best match first; none left is result false.
     */
    private static JSONObject streetList(ServerState state, MemberState.Member viewer) throws Exception {
        List<MemberState.Member> found = new ArrayList<MemberState.Member>();
        for (MemberState.Member member : state.members.members.values()) {
            if (!member.gen.equals(viewer.gen) && member.hasPhoto && !member.blocked
                    && !given(state.members.streetVotes, viewer.no, member.no, null)) found.add(member);
        }
        if (found.isEmpty()) return Replies.fail("더 이상 소개 받을 수 없습니다.").put("need_coin", false);
        found.sort((a, b) -> MemberState.matchingPercent(viewer, b) - MemberState.matchingPercent(viewer, a));
        JSONArray list = new JSONArray();
        for (MemberState.Member member : found.subList(0, Math.min(STREET_PAGE, found.size()))) {
            list.put(new JSONObject().put("mem_no", member.no).put("mem_mphoto", StartMethods.photo(state, member))
                    .put("mem_nick", member.nick).put("mem_addr", member.address()).put("mem_age", member.age())
                    .put("mem_vote", given(state.members.streetVotes, member.no, viewer.no, true) ? "good" : "")
                    .put("mem_star", given(state.members.streetStars, member.no, viewer.no, true) ? "Y" : "N")
                    .put("own_star", given(state.members.streetStars, viewer.no, member.no, true) ? "Y" : "N"));
        }
        return Replies.ok().put("yn_mphoto", viewer.hasPhoto ? "Y" : "N").put("list", list);
    }

    /** Whether from gave to a vote (good, nogood, or either when null) in the list. */
    private static boolean given(List<MemberState.Vote> votes, int from, int to, Boolean good) {
        for (MemberState.Vote vote : votes) {
            if (vote.from == from && vote.to == to && (good == null || vote.good == good)) return true;
        }
        return false;
    }

    private static JSONObject noPhoto() throws Exception {
        return Replies.fail("대표사진 등록 후 이용가능합니다.").put("yn_mphoto", "N").put("need_coin", false);
    }

    private static MemberState.Member other(ServerState state, int no) {
        MemberState.Member member = state.members.member(no);
        if (member == null) throw new Replies.Refused("회원 정보가 없습니다.");
        return member;
    }

    private static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }
}
