package com.selradex;

/** One member of the call's room and the video it sends. */
public class MemberInfo {
	public String identifier;
	/**
	 * Read from the AV context each time the room's members change.
	 */
	public boolean hasCameraVideo;
	public boolean hasScreenVideo;
}
