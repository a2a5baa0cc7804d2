// Stand-in for the EaseMob chat SDK's EMGroupManager: the chat groups each user takes part in, held on the device.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	private final Map<String, Set<String>> groupsOfUser = new HashMap<String, Set<String>>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Groups live in memory, so there is nothing to load. */
	public void loadAllGroups() {
	}

	/**
	 * Here sending to a group makes one a member; the EaseMob SDK keeps membership on its server.
	 */
	synchronized void joined(String user, String groupId) {
		Set<String> groups = groupsOfUser.get(user);
		if (groups == null) {
			groups = new HashSet<String>();
			groupsOfUser.put(user, groups);
		}
		groups.add(groupId);
	}

	public synchronized void exitFromGroup(String groupId) throws EaseMobException {
		Set<String> groups = groupsOfUser.get(EMChatManager.getInstance().getCurrentUser());
		if (groups == null || !groups.remove(groupId)) {
			throw new EaseMobException("not a member of group " + groupId);
		}
	}
}
