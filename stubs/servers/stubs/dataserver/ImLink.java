/*
 * Data-server stand-in: what its session endpoints (v1/sms/* chat settings and group members,
 * v1/orgs work groups and favourite group chats) need of the IM stand-in, which holds the
 * conversations. Set DataServer.im when both stand-ins run in one JVM (stubs.imserver.DataServerLink);
 * without it those endpoints answer that there is no such conversation.
 */
package stubs.dataserver;

import java.util.Collection;
import java.util.List;

public interface ImLink {

    /** The conversation ids, oldest first. */
    List<Integer> sessions();

    /** A copy of the conversation's members, or null if there is no such conversation. */
    List<String> members(int id);

    /** Adds and removes members; false if there is no such conversation. */
    boolean changeMembers(int id, Collection<String> add, Collection<String> remove);

    /** 0 one-to-one, 1 group chat, 2 work group. */
    int kind(int id);

    boolean secret(int id);

    String name(int id);

    void rename(int id, String name);

    /** The last message the user sees in it (text, date), or {"", the date it was made}. */
    String[] last(int id, String user);

    int unread(int id, String user);

    /** A member's flag ("ontop", "ondesktop", "mutenotify"); a value >= 0 sets it first. */
    int flag(int id, String user, String flag, int value);

    /** The user's messages of the conversation are gone for that user. */
    void clearHistory(int id, String user);

    /** Whether the user is in the group's voice call (called it, or answered and hasn't hung up) or push-to-talk call. */
    boolean inCall(String groupId, String user);

    void setUserName(String user, String name);

    /** A push-to-talk group made or changed here (createTalkGroup, addTalkGroupUser, rename). */
    void putTalkGroup(String id, String name, String creator, Collection<String> members);

    /** False once the IM side deleted the group (IM 39). */
    boolean hasTalkGroup(String id);

    /** The conversation of a meeting room (made on the first call), with these members; its id. */
    int room(String roomId, Collection<String> members);

    /** A reminder made here (newremind): its IM 89 then pushes IM 90 to these recipients. */
    default void putRemind(int id, String title, String time, Collection<String> recipients) {
    }
}
