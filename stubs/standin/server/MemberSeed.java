/*
 * Part of the stand-in server (see StandInServer): the members, clubs, room subjects, open rooms
 * and conversations the server starts with (MemberState reads them), so that a device sees
 * lists. Member 1001 (010-1234-5678) is the one the README's start command can sign in as.
 * Birth dates are yyyyMMdd; rgb is the colour of a placeholder photo; a room is
 * [subject, title, minutes open]; a message is [from, content, date].
 */
package standin.server;

class MemberSeed {
    static final String JSON = """
        {"clubs": [
           {"no": 1, "name": "매스", "desc": "처음 만나는 설렘", "rgb": "E57373"},
           {"no": 2, "name": "에이블", "desc": "가까운 동네 친구", "rgb": "64B5F6"},
           {"no": 3, "name": "NB", "desc": "오늘은 솔로 탈출", "rgb": "81C784"},
           {"no": 4, "name": "밤과음악사이", "desc": "음악이 있는 밤", "rgb": "BA68C8"},
           {"no": 5, "name": "팬텀", "desc": "썸 타는 사이", "rgb": "FFB74D"},
           {"no": 6, "name": "명화", "desc": "인연의 연결고리", "rgb": "4DB6AC"}],
         "subjects": [
           {"code": "S1", "name": "일상", "titles": ["심심해요 대화해요", "퇴근길 수다", "오늘 뭐 먹지"]},
           {"code": "S2", "name": "연애", "titles": ["진지한 만남 원해요", "연애 상담해요"]},
           {"code": "S3", "name": "취미", "titles": ["영화 좋아하는 분", "운동 같이해요", "맛집 탐방"]}],
         "members": [
           {"no": 1001, "mobile": "010-1234-5678", "gen": "M", "birth": "19900315", "nick": "봄바람", "addr1": "서울", "addr2": "강남구", "club": 1, "id": "spring@example.com", "pw": "spring12", "rgb": "5C6BC0", "hearts": 20},
           {"no": 1002, "mobile": "010-2000-0002", "gen": "F", "birth": "19920704", "nick": "하늘빛", "addr1": "서울", "addr2": "강남구", "club": 1, "rgb": "F06292", "greeting": "반가워요", "room": ["S1", "S1-1", 12]},
           {"no": 1003, "mobile": "010-2000-0003", "gen": "F", "birth": "19950211", "nick": "달콤이", "addr1": "서울", "addr2": "마포구", "club": 1, "rgb": "FF8A65", "greeting": "커피 좋아해요", "room": ["S3", "S3-1", 40]},
           {"no": 1004, "mobile": "010-2000-0004", "gen": "F", "birth": "19890923", "nick": "별빛소녀", "addr1": "부산", "addr2": "해운대구", "club": 1, "rgb": "BA68C8"},
           {"no": 1005, "mobile": "010-2000-0005", "gen": "F", "birth": "19930130", "nick": "라일락", "addr1": "서울", "addr2": "송파구", "club": 2, "rgb": "9575CD", "room": ["S2", "S2-1", 5]},
           {"no": 1006, "mobile": "010-2000-0006", "gen": "F", "birth": "19910517", "nick": "민트", "addr1": "경기도", "addr2": "성남시", "club": 3, "rgb": "4DB6AC"},
           {"no": 1007, "mobile": "010-2000-0007", "gen": "F", "birth": "19940808", "nick": "코코", "addr1": "서울", "addr2": "강남구", "club": 4, "rgb": "FFD54F"},
           {"no": 1008, "mobile": "010-2000-0008", "gen": "F", "birth": "19960101", "nick": "체리", "addr1": "인천", "addr2": "연수구", "club": 5, "rgb": "E57373"},
           {"no": 1009, "mobile": "010-2000-0009", "gen": "F", "birth": "19900606", "nick": "소나기", "addr1": "대구", "addr2": "수성구", "club": 6, "rgb": "4FC3F7"},
           {"no": 1010, "mobile": "010-2000-0010", "gen": "M", "birth": "19880412", "nick": "산책남", "addr1": "서울", "addr2": "마포구", "club": 1, "rgb": "7986CB", "room": ["S1", "S1-2", 25]},
           {"no": 1011, "mobile": "010-2000-0011", "gen": "M", "birth": "19930927", "nick": "여행자", "addr1": "부산", "addr2": "수영구", "club": 2, "rgb": "A1887F"}],
         "bookings": [
           {"a": 1002, "b": 1001, "type": 1, "messages": [[1002, "안녕하세요! 프로필 보고 연락드려요.", "2024-05-01 20:10:00"], [1001, "반갑습니다 :)", "2024-05-01 20:12:00"], [1002, "주말에 뭐 하세요?", "2024-05-01 20:15:00"]]},
           {"a": 1001, "b": 1003, "type": 2, "messages": [[1001, "커피 좋아하신다고요?", "2024-04-30 12:00:00"], [1003, "네! 라떼 좋아해요", "2024-04-30 12:05:00"]]}]
        }
        """;
}
