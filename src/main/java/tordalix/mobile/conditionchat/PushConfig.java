/*
 * Holds the package-scoped C2D_MESSAGE permission name as one constant.
 */
package tordalix.mobile.conditionchat;

public final class PushConfig {
    public static final class PushPermissions {
        public static final String C2D_MESSAGE_PERMISSION = "tordalix.mobile.conditionchat.permission.C2D_MESSAGE";
    }

}
