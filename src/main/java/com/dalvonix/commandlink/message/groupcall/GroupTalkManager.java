/*
 * Keeps one process-wide map from group id to TalkGroup. getInstance creates the shared instance
 * on its first call. Adding a group whose id is already present replaces the earlier entry.
 */
package com.dalvonix.commandlink.message.groupcall;

import com.dalvonix.commandlink.model.TalkGroup;

import java.util.HashMap;
import java.util.Map;

public class GroupTalkManager {

    private static GroupTalkManager groupTalkManager;
    Map<String, TalkGroup> groupMap=new HashMap<String, TalkGroup>();

    public static GroupTalkManager getInstance() {
        if(groupTalkManager==null){
            groupTalkManager=new GroupTalkManager();
        }

        return groupTalkManager;
    }

    GroupTalkManager(){

    }

    public void addGroupTalk(TalkGroup tg){
        groupMap.put(tg.getGroupid(),tg);
    }

    public TalkGroup getGroupTalk(String groupId){
        return groupMap.get(groupId);
    }

}
