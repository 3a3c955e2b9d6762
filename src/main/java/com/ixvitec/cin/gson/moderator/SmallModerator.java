package com.ixvitec.cin.gson.moderator;

/**
 * A topic small moderator: the same fields as a moderator.
 */
public class SmallModerator extends Moderator {
}
