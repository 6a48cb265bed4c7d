/*
 * Builds XMPP stanzas for profile, location, game, roster, search and presence requests, and sends
 * them from static methods over the connection held by QeonChatActivity or QeonChatApplication.
 * Read-only "get" requests are sent only when a connection exists and are dropped if sending
 * fails. Most requests that change state are handed to PendingTaskManager as ContactTask entries
 * when there is no connection or sending throws NotConnectedException. The request type is carried
 * in a requestStatus string on the custom stanza, and the replies are handled elsewhere.
 */
package com.valrabex.chat.alpha.helper;

import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.manager.PendingTaskManager;
import com.valrabex.chat.alpha.model.PendingTask;
import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packet.QeonGameStanza;
import com.calmevio.qeon.packet.QeonLocationStanza;
import com.calmevio.qeon.packet.QeonProfileStanza;
import com.calmevio.qeon.packet.QeonRosterStanza;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smackx.ping.PingManager;

public class ContactHelper extends QeonHelper {

    public ContactHelper(QeonXMPPConnection con) {
        // Passes the connection to QeonHelper; the methods below are static and read the
        // connection from the activity or application instead.
        super(con);
    }

    /**
     * Getting self profile
     */
    public static void getSelfProfile() {
        // A missing connection or a failed send drops the request without a retry.
        if (QeonChatActivity.getConnection() != null) {
            QeonProfileStanza getMyProfile = new QeonProfileStanza();
            getMyProfile.setRequestStatus("my_profile");
            getMyProfile.setType(IQ.Type.get);
            try {
                QeonChatActivity.getConnection().sendStanza(getMyProfile);
            } catch (SmackException.NotConnectedException e) {
            }
        }
    }

    /**
     * Update user device id for push notification
     * @param device_id
     */
    public static void setDeviceId(String device_id){
        // Built before the connection check so the same stanza can be queued when it cannot be
        // sent now.
        QeonProfileStanza deviceStanza = new QeonProfileStanza();
        deviceStanza.setRequestStatus("push_notification");
        deviceStanza.setDevice_id(device_id);
        deviceStanza.setDevice("android");
        deviceStanza.setType(IQ.Type.set);
        if (QeonChatActivity.getConnection() != null) {
            try {
                QeonChatActivity.getConnection().sendStanza(deviceStanza);
            } catch (SmackException.NotConnectedException e) {
                // Queued for later delivery instead of lost, unlike the read-only requests.
                PendingTaskManager.addPendingTask(deviceStanza, PendingTask.TaskType.ContactTask, false);
            }
        } else {
            PendingTaskManager.addPendingTask(deviceStanza, PendingTask.TaskType.ContactTask, false);
        }
    }

    /**
     * Getting list of provinces
     */
    public static void getProvince() {
        // Province and city lists use the same QeonLocationStanza and differ only in the
        // requestStatus value.
        if (QeonChatActivity.getConnection() != null) {
            QeonLocationStanza packet = new QeonLocationStanza();
            packet.setRequestStatus("get_province");
            packet.setType(IQ.Type.get);
            try {
                QeonChatActivity.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
            }
        }
    }

    /**
     * Getting list of Cities
     */
    public static void getCity() {
        if (QeonChatActivity.getConnection() != null) {
            QeonLocationStanza packet = new QeonLocationStanza();
            packet.setRequestStatus("get_city");
            packet.setType(IQ.Type.get);
            try {
                QeonChatActivity.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
            }
        }
    }

    /**
     * Updating profile
     * @param packet
     */
    public static void updateProfile(QeonProfileStanza packet) {
        // The caller fills in the profile fields; this method only marks the stanza as a
        // "my_profile" set. When no connection exists the update is neither sent nor queued, and
        // it is queued only when sending throws.
        if (QeonChatApplication.getConnection() != null) {
            packet.setRequestStatus("my_profile");
            packet.setType(IQ.Type.set);
            try {
                QeonChatActivity.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                PendingTaskManager.addPendingTask(packet, PendingTask.TaskType.ContactTask, false);
            }
        }
    }

    /**
     * Ping command
     */
    public static void ping() {
        if (QeonChatApplication.getConnection() != null) {
            try {
                // Uses Smack's PingManager for this connection to ping the user's own server; a
                // disconnected state is ignored.
                PingManager.getInstanceFor(QeonChatApplication.getConnection()).pingMyServer();
            } catch (SmackException.NotConnectedException e) {
                /* we'll just ignore */
            }
        }
    }

    /**
     * Getting list games of user
     */
    public static void getMyGame() {
        if (QeonChatActivity.getConnection() != null) {
            // With no requestStatus set, this stanza differs from the friend and full-list
            // requests below, which set "game_per_user" or "game_list".
            QeonGameStanza packet = new QeonGameStanza();
            packet.setType(IQ.Type.get);
            try {
                QeonChatActivity.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
            }
        }
    }

    /**
     * Request list games of friend
     */
    public static void getFriendGame(String jid) {
        if (QeonChatApplication.getConnection() != null) {
            QeonGameStanza packet = new QeonGameStanza();
            packet.setType(IQ.Type.get);
            // "game_per_user" together with the jid selects which user's games are requested.
            packet.setRequestStatus("game_per_user");
            packet.setJid(jid);
            try {
                QeonChatActivity.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
            }
        }
    }

    /**
     * Getting list of whole game
     */
    public static void getAllGame() {
        if (QeonChatActivity.getConnection() != null) {
            QeonGameStanza packet = new QeonGameStanza();
            packet.setType(IQ.Type.get);
            packet.setRequestStatus("game_list");
            try {
                QeonChatActivity.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
            }
        }
    }

    /***
     * Getting contact profile
     * @param contact
     */
    public static void getContactProfile(UserEntity contact) {
        if (QeonChatActivity.getConnection() != null) {
            QeonProfileStanza packet = new QeonProfileStanza();
            packet.setType(IQ.Type.get);
            // The contact is turned into a roster item so the server knows which profile to
            // return.
            packet.addItem(UserEntity.toRosterItem(contact));

            try {
                QeonChatActivity.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
            }
        }
    }

    /**
     * Getting the whole roster
     */
    public static void getAllRoster() {
        if (QeonChatActivity.getConnection() != null) {
            // A plain get with no requestStatus is used for the whole roster.
            QeonRosterStanza packet = new QeonRosterStanza();
            packet.setType(IQ.Type.get);
            try {
                QeonChatActivity.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
            }
        }
    }

    /**
     * Sending subscribed status of contact
     * @param jid
     */
    public static void subscribed(String jid) {
        // Confirms a subscription by sending a "subscribed" presence to the jid, so that contact
        // may receive the user's presence.
        Presence subscribed = new Presence(Presence.Type.subscribed);
        subscribed.setTo(jid);
        if (QeonChatActivity.getConnection() != null) {
            try {
                QeonChatActivity.getConnection().sendStanza(subscribed);
            } catch (SmackException.NotConnectedException e) {
                PendingTaskManager.addPendingTask(subscribed, PendingTask.TaskType.ContactTask, false);
            }
        } else {
            PendingTaskManager.addPendingTask(subscribed, PendingTask.TaskType.ContactTask, false);
        }
    }

    /**
     * Requesting link to a contact
     * @param jid
     */
    public static void requestLinkContact(String jid) {
        // Adds the jid to the roster with an empty name, then sends a subscribe presence to it.
        // The roster set goes out before the subscribe.
        RosterPacket packetroster = new RosterPacket();
        packetroster.setType(IQ.Type.set);
        RosterPacket.Item item = new RosterPacket.Item(jid, "");
        packetroster.addRosterItem(item);

        Presence presencePacket = new Presence(Presence.Type.subscribe);
        presencePacket.setTo(jid);
        if (QeonChatActivity.getConnection() != null) {
            try {
                QeonChatApplication.getConnection().sendStanza(packetroster);
                QeonChatApplication.getConnection().sendStanza(presencePacket);
            } catch (SmackException.NotConnectedException e) {
                // Both stanzas are queued when sending throws, including one that may already have
                // been sent before the exception.
                PendingTaskManager.addPendingTask(packetroster, PendingTask.TaskType.ContactTask, false);
                PendingTaskManager.addPendingTask(presencePacket, PendingTask.TaskType.ContactTask, false);
            }
        } else {
            PendingTaskManager.addPendingTask(packetroster, PendingTask.TaskType.ContactTask, false);
            PendingTaskManager.addPendingTask(presencePacket, PendingTask.TaskType.ContactTask, false);
        }
    }

    /**
     * Sending unlink request to a contact
     * @param jid
     */
    public static void requestUnlinkContact(String jid){
        // An "unsubscribed" presence withdraws the jid's permission to see the user's presence.
        Presence presencePacket = new Presence(Presence.Type.unsubscribed);
        presencePacket.setTo(jid);
        if (QeonChatActivity.getConnection() != null) {
            try {
                QeonChatActivity.getConnection().sendStanza(presencePacket);
            } catch (SmackException.NotConnectedException e) {
                PendingTaskManager.addPendingTask(presencePacket, PendingTask.TaskType.ContactTask, false);
            }
        } else {
            PendingTaskManager.addPendingTask(presencePacket, PendingTask.TaskType.ContactTask, false);
        }
    }

    /**
     * Accepting contact request
     * @param jid
     */
    public static void acceptRequestLinkContact(String jid) {
        // Accepting a request uses three stanzas: a "subscribed" reply granting the requester's
        // subscription, a subscribe back marked with is_accept, and a roster set that adds the
        // jid. They are sent in that order and queued in the same order.
        RosterPacket rosterPacket = new RosterPacket();
        rosterPacket.setType(IQ.Type.set);
        RosterPacket.Item item = new RosterPacket.Item(jid, "");
        rosterPacket.addRosterItem(item);

        Presence presencePacket = new Presence(Presence.Type.subscribed);
        presencePacket.setTo(jid);

        Presence presencePacket2 = new Presence(Presence.Type.subscribe);
        presencePacket2.setIs_accept("true");
        presencePacket2.setTo(jid);

        if (QeonChatActivity.getConnection() != null) {
            try {
                QeonChatActivity.getConnection().sendStanza(presencePacket);
                QeonChatActivity.getConnection().sendStanza(presencePacket2);
                QeonChatActivity.getConnection().sendStanza(rosterPacket);
            } catch (SmackException.NotConnectedException e) {
                PendingTaskManager.addPendingTask(presencePacket, PendingTask.TaskType.ContactTask, false);
                PendingTaskManager.addPendingTask(presencePacket2, PendingTask.TaskType.ContactTask, false);
                PendingTaskManager.addPendingTask(rosterPacket, PendingTask.TaskType.ContactTask, false);
            }
        } else {
            PendingTaskManager.addPendingTask(presencePacket, PendingTask.TaskType.ContactTask, false);
            PendingTaskManager.addPendingTask(presencePacket2, PendingTask.TaskType.ContactTask, false);
            PendingTaskManager.addPendingTask(rosterPacket, PendingTask.TaskType.ContactTask, false);
        }
    }

    /**
     * Reject contact request link
     * @param jid
     */
    public static void rejectRequestLinkContact(String jid) {
        Presence presencePacket = new Presence(Presence.Type.unsubscribed);
        presencePacket.setTo(jid);
        // The is_reject flag marks this "unsubscribed" presence as a refusal of a request.
        presencePacket.setIs_reject("true");
        if (QeonChatActivity.getConnection() != null) {
            try {
                QeonChatActivity.getConnection().sendStanza(presencePacket);
            } catch (SmackException.NotConnectedException e) {
                PendingTaskManager.addPendingTask(presencePacket, PendingTask.TaskType.ContactTask, false);
            }
        } else {
            PendingTaskManager.addPendingTask(presencePacket, PendingTask.TaskType.ContactTask, false);
        }
    }

    /**
     * Deleting contact from roster list
     * @param jid
     */
    public static void deleteContact(String jid) {
        // Deletion sends an unsubscribe presence, then a roster set whose item has type remove.
        Presence unsubscribePacket = new Presence(Presence.Type.unsubscribe);
        unsubscribePacket.setTo(jid);
        QeonRosterStanza.Item item = new QeonRosterStanza.Item(jid);
        item.setJID(jid);
        QeonRosterStanza packet = new QeonRosterStanza();
        packet.setType(IQ.Type.set);
        item.setItemType(RosterPacket.ItemType.remove);
        packet.addItem(item);
        if (QeonChatActivity.getConnection() != null) {
            try {
                QeonChatActivity.getConnection().sendStanza(unsubscribePacket);
                QeonChatActivity.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                // Only the roster removal is queued for later; the unsubscribe presence is not.
                PendingTaskManager.addPendingTask(packet, PendingTask.TaskType.ContactTask, false);
            }
        } else {
            PendingTaskManager.addPendingTask(packet, PendingTask.TaskType.ContactTask, false);
        }
    }

    /**
     * Setting presence mode and public status of user
     * @param presence
     */
    public static void setPresence(Presence.Mode presence, String public_status) {
        // A null public_status leaves the status out of the outgoing presence.
        Presence packetPresence = new Presence(Presence.Type.available);
        packetPresence.setMode(presence);
        if (public_status != null) {
            packetPresence.setStatus(public_status);
        }
        if (QeonChatActivity.getConnection() != null) {
            // The owner profile is loaded before sending so it can be updated after the send
            // attempt.
            UserEntity myuser = UserEntityManager.get(QeonChatApplication.getContext()).getOwnerProfile();
            try {
                QeonChatActivity.getConnection().sendStanza(packetPresence);
            } catch (SmackException.NotConnectedException e) {
                PendingTaskManager.addPendingTask(packetPresence, PendingTask.TaskType.ContactTask, false);
            }
            // The in-memory logged-in user is updated even when the send failed and the stanza was
            // queued. A null public_status is also copied here, while the stored profile below
            // keeps its old status.
            QeonChatActivity.getLoggedInUser().getContactInfo().setPresence(presence);
            QeonChatActivity.getLoggedInUser().getContactInfo().setPublic_status(public_status);
            if (myuser != null) {
                myuser.setPresence(presence);
                if(public_status != null) {
                    myuser.setPublic_status(public_status);
                }
                UserEntityManager.get(QeonChatApplication.getContext()).insertOrReplaceUser(myuser);
            }
        } else {
            PendingTaskManager.addPendingTask(packetPresence, PendingTask.TaskType.ContactTask, false);
        }
    }

    /**
     * Searching user by username
     * @param username
     */
    public static void searchUserQeon(String username) {
        if (QeonChatApplication.getConnection() != null) {
            // The search term goes in the item's query, and the item's jid is left empty.
            QeonRosterStanza.Item item = new QeonRosterStanza.Item("");
            item.setQuery(username);

            QeonRosterStanza packet = new QeonRosterStanza();
            packet.setType(IQ.Type.get);
            packet.setRequestStatus("search_username");
            packet.addItem(item);
            try {
                QeonChatActivity.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {

            }
        }
    }

    /**
     * Requesting suggestion list
     * @param game_id
     */
    public static void getRecommendationList(String game_id) {
        if (QeonChatActivity.getConnection() != null) {
            // The game_id selects which game the recommendations are based on.
            QeonRosterStanza packet = new QeonRosterStanza();
            packet.setType(IQ.Type.get);
            packet.setRequestStatus("recommendation_list");
            packet.setGame_id(game_id);
            try {
                QeonChatActivity.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
            }
        }
    }

    /**
     * Requesting suggestion list by location of user
     * @param longitude
     * @param latitude
     */
    public static void getRecommendationByDisctanceList(String longitude, String latitude) {
        if (QeonChatActivity.getConnection() != null) {
            // The coordinates are passed as strings and set on the stanza as given.
            QeonRosterStanza packet = new QeonRosterStanza();
            packet.setType(IQ.Type.get);
            packet.setRequestStatus("recommendation_list_by_location");
            packet.setLatitude(latitude);
            packet.setLongitude(longitude);
            try {
                QeonChatActivity.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
            }
        }
    }
}
