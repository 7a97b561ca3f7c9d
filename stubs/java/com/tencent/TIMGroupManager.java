// Stand-in for the Tencent IM SDK's TIMGroupManager (SDK not served here): groups kept in memory; create/apply/quit/delete succeed for a logged-in user.
package com.tencent;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    private final Map<String, Group> groups = new HashMap<>();
    private int nextGroupNo = 1;

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /** Parameters of a new group; made with {@code TIMGroupManager.getInstance().new CreateGroupParam()}. */
    public class CreateGroupParam {
        private String groupId;
        private String groupName;
        private String groupType;
        private TIMGroupAddOpt addOption = TIMGroupAddOpt.TIM_GROUP_ADD_AUTH;

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setGroupType(String groupType) {
            this.groupType = groupType;
        }

        public void setAddOption(TIMGroupAddOpt addOption) {
            this.addOption = addOption;
        }
    }

    private static class Group {
        String name;
        String type;
        TIMGroupAddOpt addOption;
        final Set<String> members = new LinkedHashSet<>();
    }

    /** Creates (or keeps, if it exists) the group with the logged-in user as member; gives the group id. */
    public void createGroup(CreateGroupParam param, final TIMValueCallBack<String> cb) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me == null) {
            TIMManager.postError(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (param == null) {
            TIMManager.postError(cb, TIMManager.ERR_INVALID_PARAMETERS, "param is null");
            return;
        }
        final String id;
        synchronized (this) {
            id = TextUtils.isEmpty(param.groupId) ? "@TGS#" + (nextGroupNo++) : param.groupId;
            Group group = groups.get(id);
            if (group == null) {
                group = new Group();
                groups.put(id, group);
            }
            group.name = param.groupName;
            group.type = param.groupType;
            group.addOption = param.addOption;
            group.members.add(me);
        }
        TIMManager.postToMain(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onSuccess(id);
                }
            }
        });
    }

    /** Joins the logged-in user to the group (a group not yet known here is recorded). */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me == null) {
            TIMManager.postError(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (TextUtils.isEmpty(groupId)) {
            TIMManager.postError(cb, TIMManager.ERR_INVALID_PARAMETERS, "group id is empty");
            return;
        }
        synchronized (this) {
            Group group = groups.get(groupId);
            if (group == null) {
                group = new Group();
                group.name = groupId;
                groups.put(groupId, group);
            }
            group.members.add(me);
        }
        postSuccess(cb);
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me == null) {
            TIMManager.postError(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (this) {
            Group group = groups.get(groupId);
            if (group != null) {
                group.members.remove(me);
            }
        }
        postSuccess(cb);
    }

    public void deleteGroup(String groupId, TIMCallBack cb) {
        if (TIMManager.getInstance().getLoginUser() == null) {
            TIMManager.postError(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (this) {
            groups.remove(groupId);
        }
        postSuccess(cb);
    }

    /** Comma list of the groups made or joined here that user is a member of (the IM service delivers their messages too). */
    synchronized String groupsOf(String user) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Group> e : groups.entrySet()) {
            if (e.getValue().members.contains(user)) {
                sb.append(sb.length() == 0 ? "" : ",").append(e.getKey());
            }
        }
        return sb.toString();
    }

    private static void postSuccess(final TIMCallBack cb) {
        if (cb == null) {
            return;
        }
        TIMManager.postToMain(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }
}
