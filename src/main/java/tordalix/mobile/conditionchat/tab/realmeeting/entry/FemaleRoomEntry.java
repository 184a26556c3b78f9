package tordalix.mobile.conditionchat.tab.realmeeting.entry;

/** One female seat of a real-time meeting room. */
public class FemaleRoomEntry extends RoomEntry {
}
