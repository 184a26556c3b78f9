package tordalix.app.libs;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int handa_auth_certification_03_btn=0x7f0200e6;
        public static final int handa_auth_certification_03_btn_on=0x7f0200e7;
        public static final int handa_auth_certification_03_btn_selector=0x7f0200e8;
        public static final int handa_auth_certification_04_btn=0x7f0200e9;
        public static final int handa_auth_certification_04_btn_on=0x7f0200ea;
        public static final int handa_auth_certification_04_btn_selector=0x7f0200eb;
        public static final int handa_auth_certification_confirm_btn=0x7f0200ec;
        public static final int handa_auth_certification_confirm_btn_on=0x7f0200ed;
        public static final int handa_auth_certification_confirm_selector=0x7f0200ee;
        public static final int handa_auth_certification_receive_btn=0x7f0200ef;
        public static final int handa_auth_certification_receive_btn_on=0x7f0200f0;
        public static final int handa_auth_certification_receive_selector=0x7f0200f1;
        public static final int handa_auth_rest_02_btn=0x7f0200f2;
        public static final int handa_auth_rest_02_btn_on=0x7f0200f3;
        public static final int handa_auth_rest_02_btn_selector=0x7f0200f4;
        public static final int handa_auth_rest_03_btn=0x7f0200f5;
        public static final int handa_auth_rest_03_btn_on=0x7f0200f6;
        public static final int handa_auth_rest_03_btn_selector=0x7f0200f7;
        public static final int handa_auth_rest_btn=0x7f0200f8;
        public static final int handa_auth_rest_btn_on=0x7f0200f9;
        public static final int handa_auth_rest_btn_selector=0x7f0200fa;
        public static final int handa_auth_rest_password_bg=0x7f0200fb;
        public static final int handa_auth_rest_password_bg_02=0x7f0200fc;
        public static final int handa_auth_rest_password_btn=0x7f0200fd;
        public static final int handa_auth_rest_password_btn_on=0x7f0200fe;
        public static final int handa_auth_rest_password_btn_selector=0x7f0200ff;
        public static final int handa_auth_text_bg=0x7f020100;
        public static final int handa_auth_title_bar_shadow=0x7f020101;
        public static final int handa_auth_titlebar_bg=0x7f020102;
        public static final int handa_dialog_alert=0x7f020103;
        public static final int handa_dialog_alert_bg=0x7f020104;
        public static final int handa_dialog_alert_cancel=0x7f020105;
        public static final int handa_dialog_alert_cancel_on=0x7f020106;
        public static final int handa_dialog_alert_cancel_selector=0x7f020107;
        public static final int handa_dialog_alert_chk=0x7f020108;
        public static final int handa_dialog_alert_chk_on=0x7f020109;
        public static final int handa_dialog_alert_chk_selector=0x7f02010a;
        public static final int handa_dialog_alert_ok=0x7f02010b;
        public static final int handa_dialog_alert_ok_on=0x7f02010c;
        public static final int handa_dialog_alert_ok_selector=0x7f02010d;
        public static final int handa_dialog_alert_on=0x7f02010e;
        public static final int handa_dialog_alert_selector=0x7f02010f;
        public static final int handa_dialog_loading_bg=0x7f020110;
    }
    public static final class layout {
        public static final int handa_activity_auth_changepassword=0x7f030091;
        public static final int handa_activity_auth_phone=0x7f030092;
        public static final int handa_activity_auth_phone_email=0x7f030093;
        public static final int handa_activity_common_payment=0x7f030094;
        public static final int handa_dialog_alert=0x7f030096;
        public static final int handa_dialog_loading=0x7f030097;
    }
    public static final class string {
        public static final int crash_report_dialog_ok_toast=0x7f07003b;
        public static final int crash_report_dialog_text=0x7f07003c;
        public static final int crash_report_dialog_title=0x7f07003d;
        public static final int crash_report_toast_text=0x7f07003e;
        public static final int dialog_cancel=0x7f07003f;
        public static final int dialog_ok=0x7f070040;
        public static final int handa_auth_msg1=0x7f070041;
        public static final int handa_auth_msg10=0x7f070042;
        public static final int handa_auth_msg11=0x7f070043;
        public static final int handa_auth_msg2=0x7f070044;
        public static final int handa_auth_msg3=0x7f070045;
        public static final int handa_auth_msg4=0x7f070046;
        public static final int handa_auth_msg5=0x7f070047;
        public static final int handa_auth_msg6=0x7f070048;
        public static final int handa_auth_msg7=0x7f070049;
        public static final int handa_auth_msg8=0x7f07004a;
        public static final int network_retry=0x7f07004b;
    }
    public static final class id {
        public static final int auth_confirm=0x7f0e0257;
        public static final int auth_confirm1=0x7f0e0260;
        public static final int auth_receive=0x7f0e0256;
        public static final int auth_receive1=0x7f0e025e;
        public static final int button1=0x7f0e0252;
        public static final int button2=0x7f0e025a;
        public static final int cancel=0x7f0e01b5;
        public static final int emailInputEt=0x7f0e025d;
        public static final int group=0x7f0e020d;
        public static final int group_01=0x7f0e025b;
        public static final int group_02=0x7f0e025c;
        public static final int input_authNum=0x7f0e0255;
        public static final int input_authNum1=0x7f0e025f;
        public static final int ok=0x7f0e0213;
        public static final int password01=0x7f0e024f;
        public static final int password02=0x7f0e0251;
        public static final int phoneNum1=0x7f0e0253;
        public static final int phoneNum2=0x7f0e0250;
        public static final int phoneNum3=0x7f0e0254;
        public static final int short_cutBtn=0x7f0e0259;
        public static final int titleTv=0x7f0e020b;
        public static final int txt=0x7f0e0211;
        public static final int visibleTxtTv01=0x7f0e024e;
        public static final int webview=0x7f0e0081;
        public static final int msgTv1=0x7f0e0258;
    }
}
