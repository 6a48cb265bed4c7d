/*
 * Shared string constants for XMPP-style packet handling: namespace URIs that mark custom query
 * extensions, element names used when building or reading stanzas, and plain request status
 * tokens. Every member is a public static final String initialised with a literal, so each is a
 * compile-time constant copied into the code that uses it. After changing a value, all code that
 * uses it must be recompiled. The class holds no state and no methods.
 */
package com.calmevio.qeon.utils;

/**
 * Members are read statically, as QeonConstants.NAMESPACE_ROSTER; the class has no instance
 * fields.
 */
public class QeonConstants {
    //NameSpace Roster dari chat biasa
    public static final String NAMESPACE_ROSTER = "jabber:iq:roster";

    // Namespace const profile extension
    public static final String NAMESPACE_PROFILE_EXTENSION = "jabber:iq:profile";
    public static final String NAMESPACE_SETTINGS = "jabber:iq:settings";
    /**
     * This namespace and ELEMENT_NAME_DELAY together name the delay element that can be attached
     * to a stanza.
     */
    public static final String NAMESPACE_DELAY_MESSAGE = "urn:xmpp:delay";
    public static final String NAMESPACE_CHAT_STATE_EXTENSION = "http://jabber.org/protocol/chatstates";
    /**
     * This is the multi-user chat user namespace, separate from NAMESPACE_MULTICHAT below, which
     * is a jabber:iq:* query namespace.
     */
    public static final String NAMESPACE_CONFERENCE_STATE_EXTENSION = "http://jabber.org/protocol/muc#user";
    public static final String NAMESPACE_FAVORITE = "jabber:iq:favourite";
    public static final String NAMESPACE_STAMP = "jabber:iq:stamp";
    public static final String NAMESPACE_TOPUP = "jabber:iq:topup";
    public static final String NAMESPACE_MEDIA = "jabber:iq:media";
    public static final String NAMESPACE_QPON = "jabber:iq:qpon";
    //    Namespace game
    public static final String NAMESPACE_GAME = "jabber:iq:game";
    public static final String NAMESPACE_MULTICHAT = "jabber:iq:multichat";
    /**
     * Unlike the jabber:iq:* entries, this namespace is URL-shaped, so code comparing namespaces
     * must match the whole string exactly.
     */
    public static final String NAMESPACE_QEON_EXTENSION = "http://chatvendor.example";
    /**
     * Element names are local names only; code pairs one with a namespace above to identify an
     * element, for example a query element in jabber:iq:roster.
     */
    public static final String ELEMENT_NAME_ITEM = "item";
    public static final String ELEMENT_NAME_QUERY = "query";
    public static final String ELEMENT_NAME_DELAY = "delay";
    public static final String ELEMENT_NAME_HISTORY_FLAG = "android-flag-history";

    public static final String NAMESPACE_EVENT = "jabber:iq:event";
    public static final String NAMESPACE_THEMES = "jabber:iq:themes";
    public static final String NAMESPACE_LOCATION = "jabber:iq:location";
    public static final String NAMESPACE_NEWS = "jabber:iq:news";
    public static final String NAMESPACE_QACHA = "jabber:iq:qacha";

    public static final String ELEMENT_NAME_MESSAGE_STATE = "message-state";
    public static final String ELEMENT_NAME_MESSAGE_ID = "message-id";
    public static final String ELEMENT_NAME_LOGOUT_ALL = "logout-all";


    /**
     * Request status values are bare tokens, not namespaces; Java string comparison is
     * case-sensitive, so each token must match exactly on both sides.
     */
    public static final String REQUEST_STATUS_ADD_CONTACT = "add_contact";
    public static final String REQUEST_STATUS_GET_CONTACT = "get_contact";
    /**
     * Constant names and values do not always match: SEARCH_FRIEND holds "search_username", so
     * search by value when tracing traffic.
     */
    public static final String REQUEST_STATUS_SEARCH_FRIEND = "search_username";
    public static final String REQUEST_STATUS_BLOCKED_LIST = "blocked_list";
    public static final String REQUEST_STATUS_BLOCK_CONTACT = "block_friend";
    public static final String REQUEST_STATUS_UNBLOCK_CONTACT = "unblock_friend";
    public static final String REQUEST_STATUS_RECOMMENDATION_LIST = "recommendation_list";
    public static final String REQUEST_STATUS_RECOMMENDATION_BY_DISTANCE_LIST = "recommendation_list_by_location";
    public static final String REQUEST_STATUS_FAVE_FAVORITE = "fave";
    public static final String REQUEST_STATUS_UNFAVE_FAVORITE = "unfave";
    public static final String REQUEST_STATUS_GET_FAVORITE_LIST = "favorite_list";
    public static final String REQUEST_STATUS_QPON_SHAKE = "qpon_shake";
    public static final String REQUEST_STATUS_QPON_HISTORY = "qpon_history";
    public static final String REQUEST_STATUS_QPON_CHECK_SHAKE = "qpon_check_shake";
    public static final String REQUEST_STATUS_TOPUP_CARRIER = "topup_carrier";
    public static final String REQUEST_STATUS_TOPUP_GET_DENOM = "topup_get_denom";
    /**
     * MUC_* values carry no shared prefix, for example MUC_GET_GROUP_LIST holds "get_chatrooms"
     * and MUC_UPDATE_GROUP_PHOTO holds "upload_group_photo".
     */
    public static final String REQUEST_STATUS_MUC_ADD_GROUP = "add_group";
    public static final String REQUEST_STATUS_MUC_UPDATE_GROUP = "update_group";
    public static final String REQUEST_STATUS_MUC_GET_GROUP_LIST = "get_chatrooms";
    public static final String REQUEST_STATUS_MUC_ADD_MEMBER = "add_member";
    public static final String REQUEST_STATUS_MUC_DELETE_MEMBER = "delete_member";
    public static final String REQUEST_STATUS_MUC_UPDATE_MEMBER = "update_member";
    public static final String REQUEST_STATUS_MUC_UPDATE_GROUP_PHOTO = "upload_group_photo";
    public static final String REQUEST_STATUS_QACHA_SHAKE = "qacha_shake";
    public static final String REQUEST_STATUS_QACHA_CHECK_SHAKE = "qacha_check_shake";
    public static final String REQUEST_STATUS_GET_ALL_BACKGROUND = "get_all_backgrounds";
    public static final String REQUEST_STATUS_PROVINCE = "get_province";
    public static final String REQUEST_STATUS_CITY = "get_city";
}
