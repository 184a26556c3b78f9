/*
 * Walks the account screens end to end against the test server. Activities are built with
 * Robolectric, and views are clicked through helpers that then run the main looper for 600 ms.
 * Message dialogs are read and closed with answer. SMS codes are not typed from server data; they
 * arrive as an SMS_RECEIVED broadcast built from the server's last message to a number, and the
 * screens fill them in themselves. Server state is prepared before an activity is built and
 * inspected afterwards.
 */
package tordalix.mobile.conditionchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;

import standin.server.MemberState;
import standin.server.ServerTest;
import tordalix.app.libs.network.DeviceInfo;
import tordalix.mobile.conditionchat.dialog.AuthDialog;
import tordalix.mobile.conditionchat.dialog.CreateIdPwAddActivity;
import tordalix.mobile.conditionchat.dialog.JoinAlarmDialog;
import tordalix.mobile.conditionchat.model.PreferenceStore;
import tordalix.mobile.conditionchat.tab.manager.MyProfileActivity;
import tordalix.mobile.conditionchat.widget.WheelView;

/** Sign-up, SMS auto-fill, sign-in by SMS and the account settings, against the stand-in server. */
public class AccountTest extends ServerTest {
    /**
     * The application context used for broadcasts and for PreferenceStore reads and writes.
     */
    final Context app = RuntimeEnvironment.getApplication();

    static void click(Activity activity, int id) {
        click(activity.getWindow(), id);
    }

    static void click(Dialog dialog, int id) {
        click(dialog.getWindow(), id);
    }

    /**
     * Every click helper ends here, so each click is followed by the same idle before the next
     * step.
     */
    static void click(android.view.Window window, int id) {
        window.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        // idleFor moves the main looper's clock ahead by 600 ms and runs everything that falls due
        // in that time, not only what is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Confirms a picker dialog. */
    static void positive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for a message dialog and closes it with OK; returns its text. */
    static String answer() {
        // All three checks are needed: there may be no dialog yet, the latest may be one already
        // closed, or it may be a dialog without a txt view, such as a picker.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.txt)).getText().toString();
        // OK closes the dialog, so the next answer waits for a new dialog to be showing.
        dialog.findViewById(R.id.ok).performClick();
        idle();
        return text;
    }

    /** The phone receives its last SMS from the server, delivered as the host delivers SMS_RECEIVED. */
    void deliverSms(String mobile) {
        Bundle extras = new Bundle();
        // Only the last SMS the server sent to this number is delivered, so a test must have
        // requested a code first.
        extras.putSerializable("pdus", new Object[]{pdu(server.state().accounts.lastSms(mobile))});
        // No package is set, so any receiver registered for SMS_RECEIVED gets the broadcast.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(extras));
        idle();
    }

    /** A GSM SMS-DELIVER pdu in UCS-2 from "1588". */
    static byte[] pdu(String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // UTF-16BE uses two bytes per character for Korean and digits alike, so the byte count is
        // twice the character count.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // Only the last header byte varies. It is the text's byte count cast to a byte, so the
        // body must stay within 255 bytes, at most 127 UTF-16 characters.
        out.writeBytes(new byte[]{0x00, 0x04, 0x04, (byte) 0x81, 0x51, (byte) 0x88, 0x00, 0x08,
                0x42, 0x50, 0x11, 0x21, 0x43, 0x00, 0x23, (byte) text.length});
        out.writeBytes(text);
        return out.toByteArray();
    }

    /** Sign-up step 1 from the intro as a woman: SMS code (filled from the SMS), agreements (forgotten once), JoinNewActivity. */
    @Test
    public void signUpPhoneCheckLeadsToProfileStep() {
        // The device number +821030000001 later appears as 010-3000-0001 to the server and as
        // 01030000001 in the intent.
        Screens.setPhoneNumber("+821030000001");
        Activity intro = Robolectric.buildActivity(IntroGenSelectActivity.class).setup().get();
        click(intro, R.id.btnFemale);
        // The sign-up screen is built from the intent the intro started, so the gender chosen with
        // btnFemale reaches it.
        Activity auth = Robolectric.buildActivity(JoinPhoneAuthActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        click(auth, R.id.regBtn);
        // Two message dialogs follow in order, a confirmation and then the notice that the code
        // was sent; answer closes each one with OK.
        assertEquals("인증번호를 요청하시겠습니까?", answer());
        assertEquals("인증번호 발송이 완료되었습니다.", answer());
        // The SMS alone fills regditNumEdt with a 5-character code, since nothing is typed into
        // it.
        deliverSms("010-3000-0001");
        String code = ((TextView) auth.findViewById(R.id.regditNumEdt)).getText().toString();
        assertEquals(5, code.length());
        // The code is confirmed before the boxes are checked, and stays good for the next try.
        click(auth, R.id.nextBtn);
        assertEquals("서비스 이용약관에 동의하셔야 합니다.", answer());
        // One click on agreementTv checks the terms, which is enough for the second try to pass.
        click(auth, R.id.agreementTv);
        click(auth, R.id.nextBtn);
        await(() -> shadowOf(auth).peekNextStartedActivity() != null);
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(JoinNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("F", next.getStringExtra("gen"));
        assertEquals("01030000001", next.getStringExtra("phoneNum"));
        // The code is passed on as rand_num. The profile test below sets the server's confirmed
        // entry to the same code it passes here.
        assertEquals(code, next.getStringExtra("rand_num"));
        assertTrue(next.getBooleanExtra("isPhoneAuth", false));
    }

    /** Sign-up step 2 as a woman aged 22 (born after 2000): nick, age and region wheels, a greeting, both boxes; the member exists and MainActivity opens. */
    @Test
    public void profileStepCreatesMemberAndOpensMain() {
        // The server already holds 12345 as the confirmed code for this number, so the test can
        // start at the profile step without the SMS exchange.
        server.state().accounts.confirmed.put("01030000002", "12345");
        Intent intent = new Intent(app, JoinNewActivity.class).putExtra("gen", "F").putExtra("phoneNum", "01030000002")
                .putExtra("status", true).putExtra("isPhoneAuth", true).putExtra("rand_num", "12345");
        Activity join = Robolectric.buildActivity(JoinNewActivity.class, intent).setup().get();
        // The greeting field is filled from the server asynchronously. Its text is kept to compare
        // with the proposal stored after joining.
        await(() -> ((TextView) join.findViewById(R.id.edtGreeting)).length() > 0);
        String greeting = ((TextView) join.findViewById(R.id.edtGreeting)).getText().toString();
        click(join, R.id.joinBtn);
        // Nick, age and region are all still empty, and the nick message is the one shown.
        assertEquals("닉네임을 입력하세요.", answer());
        ((TextView) join.findViewById(R.id.nick)).setText("새싹");
        click(join, R.id.editBirth);
        AlertDialog ages = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) ages.findViewById(R.id.wheel_view_wv1)).setSeletion(2);
        positive(ages);
        click(join, R.id.edtRegion);
        // The region picker is confirmed at its default, which the server stores as 서울 강남구.
        positive(ShadowAlertDialog.getLatestAlertDialog());
        click(join, R.id.checkGroup01);
        click(join, R.id.checkGroup02);
        click(join, R.id.joinBtn);
        await(() -> shadowOf(join).peekNextStartedActivity() != null);
        Intent main = shadowOf(join).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isJoin", false));
        MemberState.Member member = server.state().members.memberByMobile("010-3000-0002");
        // Nick, gender, address and age are checked in one string, so a mismatch shows all four at
        // once.
        assertEquals("새싹 F 서울 강남구 22", member.nick + " " + member.gen + " " + member.address() + " " + member.age());
        assertEquals(member.no, PreferenceStore.getUserNo(app));
        // The auto-join flag and the greeting proposal reach the server in later requests, so they
        // are waited for rather than asserted at once.
        await(() -> member.dailyAutoJoin && greeting.equals(server.state().accounts.proposals.get(member.no)));
        assertTrue(server.state().members.rooms.containsKey(member.no));
        // Only one simple.sign request was made, so the join did not repeat.
        assertEquals(1, server.state().requests("simple.sign").size());
    }

    /** A wrong SMS code is refused once; the right one then passes. */
    @Test
    public void wrongSignUpCodeIsRefusedOnce() {
        Screens.setPhoneNumber("+821030000003");
        Activity intro = Robolectric.buildActivity(IntroGenSelectActivity.class).setup().get();
        click(intro, R.id.btnMale);
        Activity auth = Robolectric.buildActivity(JoinPhoneAuthActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        click(auth, R.id.regBtn);
        // The confirmation and the sent notice, closed without checking their text.
        answer();
        answer();
        click(auth, R.id.agreementTv);
        ((TextView) auth.findViewById(R.id.regditNumEdt)).setText("00000");
        click(auth, R.id.nextBtn);
        assertEquals("인증번호가 일치하지 않습니다.", answer());
        assertNull(shadowOf(auth).getNextStartedActivity());
        // The SMS puts the right code into the field in place of 00000, and the same nextBtn then
        // passes.
        deliverSms("010-3000-0003");
        click(auth, R.id.nextBtn);
        await(() -> shadowOf(auth).peekNextStartedActivity() != null);
        // btnMale on the intro leads to gen M.
        assertEquals("M", shadowOf(auth).getNextStartedActivity().getStringExtra("gen"));
    }

    /** A signed-out user's profile leads to the sign-in screen, whose only sign-in is the SMS check. */
    @Test
    public void signedOutProfileLeadsToSmsSignIn() {
        Activity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // MyProfileActivity starts LoginActivity as soon as it is set up, with no click.
        Intent login = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        click(screen, R.id.btnPhoneLogin);
        assertEquals(FindIdPwActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Sign-in by SMS as member 1001 (서울, born after 2000): the code comes by SMS, MainActivity opens as that member. */
    @Test
    public void smsSignInOpensMainAsMember() {
        // The birth year is set 21 years before the current one, so the wheel index below is the
        // same in any year.
        int born = Calendar.getInstance().get(Calendar.YEAR) - 21;
        server.state().members.member(1001).birth = born + "0315";
        Screens.setPhoneNumber("+821012345678");
        // LoginActivity is built first so the test can check that it finishes once sign-in
        // succeeds.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity find = Robolectric.buildActivity(FindIdPwActivity.class).setup().get();
        click(find, R.id.tvRegion);
        positive(ShadowAlertDialog.getLatestAlertDialog());
        click(find, R.id.tvBirth);
        AlertDialog years = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) years.findViewById(R.id.wheel_view_wv1)).setSeletion(born - (Calendar.getInstance().get(Calendar.YEAR) - 89));
        positive(years);
        click(find, R.id.regBtn);
        assertEquals("인증번호를 요청하시겠습니까?", answer());
        assertEquals("인증번호 발송이 완료되었습니다.", answer());
        // The SMS goes to 010-1234-5678, the number set above. Its code fills the field that
        // regOkBtn then sends, without any typing.
        deliverSms("010-1234-5678");
        click(find, R.id.regOkBtn);
        await(() -> shadowOf(find).peekNextStartedActivity() != null);
        Intent main = shadowOf(find).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isFindIdPw", false));
        assertEquals(1001, PreferenceStore.getUserNo(app));
        // Success also finishes the LoginActivity built above, although find was built from a
        // separate intent.
        assertTrue(login.isFinishing());
    }

    /** Member 1002 makes a login ID from the settings tab's entry; mismatched passwords are refused once. */
    @Test
    public void loginIdAndPasswordAreCreated() {
        // Member 1002 is stored as signed in before the screen is created.
        PreferenceStore.setUserNo(app, 1002);
        Intent intent = new Intent(app, CreateIdPwAddActivity.class).putExtra("isNeedIdPw", true).putExtra("isExit", false);
        Activity create = Robolectric.buildActivity(CreateIdPwAddActivity.class, intent).setup().get();
        EditText id = create.findViewById(R.id.emilInput);
        id.setText("haneul");
        // The IME next action moves on from the ID field. The mail domain then comes from the
        // picker's default, and the server stores the full address, as asserted below.
        id.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        click(create, R.id.btnSelectMailLay);
        positive(ShadowAlertDialog.getLatestAlertDialog());
        ((TextView) create.findViewById(R.id.passwordInput1)).setText("sky1234");
        ((TextView) create.findViewById(R.id.passwordInput2)).setText("sky9999");
        click(create, R.id.ok);
        // The mismatch is refused and the fields are kept, so only the second password is retyped.
        assertEquals("입력하신 비밀번호를 확인해주세요.", answer());
        ((TextView) create.findViewById(R.id.passwordInput2)).setText("sky1234");
        click(create, R.id.ok);
        assertEquals("등록이 완료되었습니다.", answer());
        MemberState.Member member = server.state().members.member(1002);
        assertEquals("haneul@naver.com sky1234", member.id + " " + member.pw);
        // The email is kept in PreferenceStore as well as on the server.
        assertEquals("haneul@naver.com", PreferenceStore.getUserEmail(app));
        assertTrue(create.isFinishing());
        assertEquals(1, server.state().requests("myhome.set.idpw").size());
    }

    /** The real-time meeting's phone check: a code is sent to the typed number, then confirmed. */
    @Test
    public void meetingPhoneCheckConfirmsCode() {
        // The member starts unchecked, so the assert below shows the dialog changed it.
        server.state().members.member(1001).mobileChecked = false;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AuthDialog dialog = new AuthDialog(host, "", 1001, "N");
        dialog.show();
        String[] parts = {"010", "1234", "5678"};
        int[] ids = {R.id.phoneNum1, R.id.phoneNum2, R.id.phoneNum3};
        for (int i = 0; i < 3; i++) ((TextView) dialog.findViewById(ids[i])).setText(parts[i]);
        dialog.findViewById(R.id.auth_receive).performClick();
        assertEquals("인증번호가 전송되었습니다.", answer());
        String sms = server.state().accounts.lastSms("010-1234-5678");
        ((TextView) dialog.findViewById(R.id.input_authNum)).setText(sms.substring(sms.length() - 5));
        dialog.findViewById(R.id.auth_confirm).performClick();
        await(() -> dialog.isAuthenticated());
        assertTrue(server.state().members.member(1001).mobileChecked);
        // get(1) is the second prcs.auth.mobile request, after the one sent with auth_receive, and
        // it names realtime_meet as its origin.
        assertEquals("realtime_meet", server.state().requests("prcs.auth.mobile").get(1).param("from_method"));
    }

    /** The install deep link reports the company to office/api.stats.php, keeps it for sign-up and goes on to the start. */
    @Test
    public void installLinkIsAttributed() {
        // The com parameter of the deep link, adnet, is what the server records for this device
        // and what PreferenceStore keeps.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("conditionchat://install?com=adnet"));
        Activity install = Robolectric.buildActivity(InstallActivity.class, link).setup().get();
        await(() -> shadowOf(install).peekNextStartedActivity() != null);
        assertEquals(StartActivity.class.getName(), shadowOf(install).getNextStartedActivity().getComponent().getClassName());
        assertEquals("adnet", server.state().accounts.installs.get(DeviceInfo.getDeviceId(app)));
        assertEquals("adnet", PreferenceStore.getInstallByCom(app));
    }

    /** A member with a stored login ID gets the install source as a pcode. */
    @Test
    public void installLinkOfSignedInMemberChangesPcode() {
        // The server maps these stored credentials to member 1001, whose pcode then ends with the
        // com value.
        PreferenceStore.saveLoginCredentials(app, "spring@example.com", "spring12");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("conditionchat://install?com=adnet"));
        Activity install = Robolectric.buildActivity(InstallActivity.class, link).setup().get();
        await(() -> shadowOf(install).peekNextStartedActivity() != null);
        assertEquals("mobile_android4_adnet", server.state().accounts.pcodes.get(1001));
    }

    /** The connection-alarm popup shows a greeting from get.group.msg, refreshes it, and OK closes it confirmed. */
    @Test
    public void connectionAlarmOffersGroupGreeting() {
        PreferenceStore.setUserNo(app, 1002);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JoinAlarmDialog alarm = new JoinAlarmDialog(host);
        alarm.show();
        // The dialog's input is filled with one of the server's greetings, so the wait checks
        // membership in that set, not a fixed text.
        await(() -> server.state().accounts.greetings.contains(alarm.getInputText()));
        click(alarm, R.id.resetIb);
        // resetIb asks the server again, which makes two get.group.msg requests in all.
        await(() -> server.state().requests("get.group.msg").size() == 2);
        alarm.findViewById(R.id.alarmBtn).performClick();
        idle();
        assertTrue(alarm.isConfirmed() && !alarm.isShowing());
        // Confirming stores a notification time under the user number, given as the string "1002".
        assertTrue(PreferenceStore.getContactNotiTime(app, "1002") != null);
    }

    /** At the start, a refused set.room shows its message and leaves the member signed in. */
    @Test
    public void refusedRoomAtStartKeepsMemberSignedIn() {
        // This room is put in the server state for 1001 before launch, and the refused set.room at
        // start depends on it.
        server.state().members.rooms.put(1001, new MemberState.Room(1001, "S9", "S9-1", 0));
        Screens.setPhoneNumber("+821012345678");
        new Screens().launch();
        assertEquals("주제와 제목을 선택해 주세요.", answer());
        // The next activity is started from the application context, so the wait peeks there.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Only MainActivity was started; no second activity follows the refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(1001, PreferenceStore.getUserNo(app));
    }
}
