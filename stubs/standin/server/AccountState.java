/*
 * Part of the stand-in server (see StandInServer): what the account methods (AccountMethods) keep
 * besides the members themselves: the SMS codes sent to phones and the texts that carried them,
 * the greetings offered to new members, install reports, and the messages members posted.
 */
package standin.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AccountState {
    private final SecureRandom random = new SecureRandom();
    /** The code last sent to each phone (digits only), until a sign-up or sign-in uses it. */
    final Map<String, String> codes = new HashMap<String, String>();
    /** The last SMS each phone (digits only) received. */
    final Map<String, String> sms = new ConcurrentHashMap<String, String>();
    /** Phones whose sign-up code was confirmed, with that code; simple.sign takes them. */
    public final Map<String, String> confirmed = new HashMap<String, String>();
    /** The greetings welcome.msg and get.group.msg offer. */
    public final List<String> greetings = new ArrayList<String>(Arrays.asList(
            "안녕하세요, 오늘 처음 가입했어요.", "편하게 대화 나눠요 :)", "좋은 인연 만나고 싶어요.", "주말에 같이 산책하실 분?"));
    /** Install reports: device id -> company. */
    public final Map<String, String> installs = new HashMap<String, String>();
    /** Install sources of members (chg.pcode, and by_order at sign-up): member no -> code. */
    public final Map<Integer, String> pcodes = new HashMap<Integer, String>();
    /** New members who take proposals (newbie.propose): member no -> message. */
    public final Map<Integer, String> proposals = new HashMap<Integer, String>();
    /** Messages members sent to their group (set.group.msg): member no -> message. */
    public final Map<Integer, String> groupMessages = new HashMap<Integer, String>();
    /** Members whose password the protected change (protect.passwd.post) set. */
    public final Set<Integer> protectedChanges = new HashSet<Integer>();

    /** Sends the phone a fresh five-digit code (SMSReceiver reads a code from an SMS's last five characters). */
    String sendCode(String mobile) {
        String code = String.valueOf(10000 + random.nextInt(90000));
        codes.put(digits(mobile), code);
        confirmed.remove(digits(mobile));
        sms.put(digits(mobile), "[인증번호] " + code);
        return code;
    }

    /** Whether the code is the one last sent to the phone. */
    boolean isCode(String mobile, String code) {
        return code != null && code.equals(codes.get(digits(mobile)));
    }

    /** Whether the code is the one sent to the phone; a right code is used up. */
    boolean takeCode(String mobile, String code) {
        if (!isCode(mobile, code)) return false;
        codes.remove(digits(mobile));
        return true;
    }

    /** The last SMS the phone received, as the device would get it; null if none. */
    public String lastSms(String mobile) {
        return sms.get(digits(mobile));
    }

    static String digits(String mobile) {
        return mobile.replaceAll("[^0-9]", "");
    }
}
