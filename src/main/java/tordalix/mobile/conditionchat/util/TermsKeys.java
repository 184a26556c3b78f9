/*
 * Holds the intent extra name for the terms-info type and three term type strings.
 */
package tordalix.mobile.conditionchat.util;

public class TermsKeys {

	public static final String intentTermsInfoType = "TYPE_INTENT_TERMS_INFO_TYPE";
	
	// 이용약관
	public static final String termClause = "term_clause";
	// 개인정보 취급방침
	public static final String termPersonal = "term_personal";
	// SMS 수신 동의
	public static final String termSms = "term_sms";
}
