/*
 * Shared string constants: log tags for chat screens, adapters and the chat model, plus three chat
 * state names.
 */
package com.valrabex.chat.alpha.util;

public class Constants {
    public static final String TAG_CHAT_MODEL = "ChatModel";
    public static final String TAG_CHAT_LIST_FRAGMENT = "ChatListFragment";
    public static final String TAG_CONTACT_LIST_FRAGMENT = "ContactListFragment";
    public static final String TAG_CHAT_ACTIVITY = "ChatActivity";
    public static final String TAG_CONFERENCE_ACTIVITY = "ConferenceActivity";
    public static final String TAG_MAIN_ACTIVITY = "MainActivity";
    public static final String TAG_LIST_CHAT_ADAPTER = "ListChatAdapter";
    public static final String TAG_SELECT_CONFERENCE_FRIENDS = "SelectConferenceFriends";
    /**
     * The active, paused and composing values are used as element names for a conversation's
     * typing state.
     */
    public static final String ELEMENT_ACTIVE_STATE = "active";
    public static final String ELEMENT_PAUSED_STATE = "paused";
    public static final String ELEMENT_COMPOSING_STATE = "composing";
}
