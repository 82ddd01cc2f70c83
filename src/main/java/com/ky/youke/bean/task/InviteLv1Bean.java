/*
 * Top row of a two-level expandable invite list. It extends AbstractExpandableItem typed to
 * InviteLv2Bean, so its children are InviteLv2Bean rows that the adapter can expand beneath it.
 * Its fields are set once in the constructor.
 */
package com.ky.youke.bean.task;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ky.youke.adapter.task.InviteListAdapter;

/**
 * Des：一级邀请
 */
public class InviteLv1Bean extends AbstractExpandableItem<InviteLv2Bean> implements MultiItemEntity {

    private String nickname;
    private String avatar;
    private int uid;
    private int parentId;
    private int levelId;
    private int onenum;

    public InviteLv1Bean(String nickname, String avatar, int uid, int parentId, int levelId, int onenum) {
        this.nickname = nickname;
        this.avatar = avatar;
        this.uid = uid;
        this.parentId = parentId;
        this.levelId = levelId;
        this.onenum = onenum;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getOnenum() {
        return onenum;
    }

    /**
     * Depth 0 marks this item as top level in the expandable list.
     */
    @Override
    public int getLevel() {
        return 0;
    }

    /**
     * Returns the adapter's TYPE_LEVEL_1 constant, so the adapter uses the first-level row layout.
     */
    @Override
    public int getItemType() {
        return InviteListAdapter.TYPE_LEVEL_1;
    }
}
