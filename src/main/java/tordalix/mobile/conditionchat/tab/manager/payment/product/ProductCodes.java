/*
 * Defines fixed string constants and nothing else: no methods, instances or state, so every caller
 * reads these values directly.
 */
package tordalix.mobile.conditionchat.tab.manager.payment.product;

public class ProductCodes {
    public static final String oaCode = "OA00675750";

    /**
     * The six meeting constants are separate fields with no ordering or lookup between them, so
     * adding a code means adding another field here.
     */
    public static final String meetingCode1 = "0910022248";
    public static final String meetingCode2 = "0910022243";
    public static final String meetingCode3 = "0910022244";
    public static final String meetingCode4 = "0910022245";
    public static final String meetingCode5 = "0910022246";
    public static final String meetingCode6 = "0910022247";

    /**
     * Each regular and lime constant's value is its name's trailing number appended to the
     * lowercase prefix, e.g. regularPlan290 holds regular290; keep name and value in step when
     * editing either.
     */
    public static final String regularPlan290 = "regular290";

    public static final String regularPlan280 = "regular280";

    public static final String regularPlan270 = "regular270";

    public static final String regularPlan260 = "regular260";

    public static final String regularPlan250 = "regular250";

    public static final String regularPlan240 = "regular240";

    public static final String regularPlan230 = "regular230";

    public static final String regularPlan220 = "regular220";

    public static final String regularPlan210 = "regular210";

    public static final String regularPlan200 = "regular200";

    public static final String regularPlan190 = "regular190";

    public static final String regularPlan180 = "regular180";

    public static final String limePlan550 = "lime550";

    public static final String limePlan321 = "lime321";

    public static final String limePlan210 = "lime210";

    public static final String limePlan100 = "lime100";

    public static final String limePlan50 = "lime50";
}
