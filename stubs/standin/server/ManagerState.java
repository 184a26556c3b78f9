/*
 * Part of the stand-in server (see StandInServer): what the settings tab's methods
 * (ManagerMethods) answer from besides the members: profile comments, street-love matches, the
 * heart and item-use histories, notices, FAQ and the inquiries received. It starts with a few
 * rows for member 1001; tests change it freely.
 */
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ManagerState {
    /** A one-line comment a member wrote on another's profile. */
    public static class Comment {
        public final int from;
        public final int to;
        public final String text;
        public final String date;
        /** "W" while a free-text review waits for approval, else "". */
        public String state = "";

        public Comment(int from, int to, String text, String date) {
            this.from = from;
            this.to = to;
            this.text = text;
            this.date = date;
        }
    }

    /** Two members whose street-love votes met. */
    public static class Match {
        public final int a;
        public final int b;
        public final String date;

        public Match(int a, int b, String date) {
            this.a = a;
            this.b = b;
            this.date = date;
        }
    }

    /** A history row: hearts charged ("A") or used ("U"), or an item used ("I"). */
    public static class Log {
        public final int memNo;
        public final String kind;
        public final String date;
        public final String desc;
        public final String detail;
        public final String change;

        public Log(int memNo, String kind, String date, String desc, String detail, String change) {
            this.memNo = memNo;
            this.kind = kind;
            this.date = date;
            this.desc = desc;
            this.detail = detail;
            this.change = change;
        }
    }

    public static class Notice {
        public final String title;
        public final String content;
        public final String date;
        public final boolean display;

        public Notice(String title, String content, String date, boolean display) {
            this.title = title;
            this.content = content;
            this.date = date;
            this.display = display;
        }
    }

    /** An inquiry received: the member (0 when none was sent), mail address, type and content. */
    public static class Inquiry {
        public final int memNo;
        public final String email;
        public final int type;
        public final String content;

        public Inquiry(int memNo, String email, int type, String content) {
            this.memNo = memNo;
            this.email = email;
            this.type = type;
            this.content = content;
        }
    }

    public final List<Comment> comments = new ArrayList<Comment>();
    public final List<Match> matches = new ArrayList<Match>();
    /** Oldest first. */
    public final List<Log> logs = new ArrayList<Log>();
    /** Newest first. */
    public final List<Notice> notices = new ArrayList<Notice>();
    /** FAQ entries {title, content}; idx is the position from 1. */
    public final List<String[]> faq = new ArrayList<String[]>();
    public final List<Inquiry> inquiries = new ArrayList<Inquiry>();

    ManagerState() {
        comments.add(new Comment(1002, 1001, "웃는 사진이 멋져요", "2024-05-01 21:00:00"));
        comments.add(new Comment(1003, 1001, "대화가 즐거웠어요", "2024-05-02 10:30:00"));
        matches.add(new Match(1001, 1005, "2024-05-02 19:00:00"));
        logs.add(new Log(1001, "A", "2024-04-28 12:00:00", "하트 충전", "신용카드", "+50"));
        logs.add(new Log(1001, "U", "2024-04-29 18:10:00", "아이템 구매", "버스 승차권 1일", "-10"));
        logs.add(new Log(1001, "U", "2024-04-30 09:00:00", "쪽지 보내기", "대화 신청", "-20"));
        logs.add(new Log(1001, "I", "2024-04-29 18:11:00", "클럽 이동권", "에이블클럽 이동", "-1"));
        notices.add(new Notice("서버 점검 안내", "5월 10일 새벽 2시부터 4시까지 점검합니다.", "2024-05-05", true));
        notices.add(new Notice("작성 중인 공지", "아직 공개하지 않습니다.", "2024-05-04", false));
        notices.add(new Notice("길거리인연 오픈", "새로운 인연을 길거리인연에서 만나 보세요.", "2024-05-01", true));
        faq.add(new String[]{"하트는 어디에 쓰나요?", "아이템을 사거나 대화를 신청할 때 씁니다."});
        faq.add(new String[]{"사진은 몇 장까지 올릴 수 있나요?", "다섯 장까지 올릴 수 있습니다."});
        faq.add(new String[]{"탈퇴는 어떻게 하나요?", "고객센터의 회원 탈퇴에서 비밀번호를 넣고 탈퇴합니다."});
    }

    /** Adds a history row dated now (kind "A", "U" or "I"). */
    public synchronized void log(int memNo, String kind, String desc, String detail, String change) {
        logs.add(new Log(memNo, kind, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), desc, detail, change));
    }

    /** The member's history rows of one kind, newest first. */
    public List<Log> logs(int memNo, String kind) {
        List<Log> found = new ArrayList<Log>();
        for (Log log : logs) {
            if (log.memNo == memNo && log.kind.equals(kind)) found.add(0, log);
        }
        return found;
    }
}
