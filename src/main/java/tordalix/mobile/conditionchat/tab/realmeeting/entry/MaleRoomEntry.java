package tordalix.mobile.conditionchat.tab.realmeeting.entry;

/** One male seat of a real-time meeting room. */
public class MaleRoomEntry extends RoomEntry {
}
