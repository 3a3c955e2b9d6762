/*
 * The moderators of a topic in two lists, one per rank; both start empty, so a missing list reads
 * as nobody rather than null.
 */
package com.ixvitec.cin.gson.moderator;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic's moderators and small moderators.
 */
public class Data {
	private List<Moderator> moderator = new ArrayList<Moderator>();
	private List<SmallModerator> small_moderator = new ArrayList<SmallModerator>();

	public List<Moderator> getModerator() {
		return moderator;
	}

	public List<SmallModerator> getSmall_moderator() {
		return small_moderator;
	}
}
