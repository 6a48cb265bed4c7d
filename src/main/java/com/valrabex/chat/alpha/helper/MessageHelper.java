/*
 * Wraps the Smack calls the chat client uses for group rooms and builds the custom message stanzas
 * it sends. Rooms are reached through MultiUserChatManager on the connection from
 * QeonChatActivity, with the logged-in user's Qeon id as nickname. createRoomConference submits a
 * room configuration, joining first if the form cannot be fetched, and the invite, join and leave
 * methods act on the MultiUserChat it returns or on a room JID. The message factories fill in
 * content type and body for stamps and pictures, and the history methods send history-type
 * messages over the QeonChatApplication connection, handing some to PendingTaskManager when they
 * cannot be sent. Most failures are printed or logged rather than thrown.
 */
package com.valrabex.chat.alpha.helper;

import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.StampEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.manager.PendingTaskManager;
import com.valrabex.chat.alpha.model.ChatRoom;
import com.valrabex.chat.alpha.model.PendingTask;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.calmevio.qeon.QeonXMPPConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

public class MessageHelper extends QeonHelper {
    public MessageHelper(QeonXMPPConnection connection) {
        super(connection);
    }

    /**
     * Returns the MultiUserChat for the room's JID after trying to submit its configuration. The
     * result is null only when there is no connection, and it is still returned when configuration
     * or joining fails.
     */
    public static MultiUserChat createRoomConference(ChatRoom chatRoom, DiscussionHistory discussionHistory) {
        MultiUserChat multiUserChat = null;
        if (QeonChatActivity.getConnection() != null) {
            multiUserChat = MultiUserChatManager.getInstanceFor(QeonChatActivity.getConnection()).getMultiUserChat(chatRoom.getRoomJID());
            // A null history is replaced by a default DiscussionHistory so the join below always
            // has one to pass.
            if (discussionHistory == null) {
                discussionHistory = new DiscussionHistory();
            }

            try {
                MultiUserChatManager.getInstanceFor(QeonChatActivity.getConnection()).getMultiUserChat(QeonChatActivity.getLoggedInUser().getContactInfo().getQeonid());
                // The answer form is sent back without changing any field, so the room keeps the
                // values the answer form carries as created.
                Form form = multiUserChat.getConfigurationForm().createAnswerForm();
                multiUserChat.sendConfigurationForm(form);
            } catch (XMPPException ex) {
                // The configuration could not be fetched, so join the room first and retry
                try {
                    // Joins with the logged-in user's Qeon id as nickname and no password, waiting
                    // 10000 ms (ten seconds) for the server's reply, then asks for the form again.
                    multiUserChat.join(QeonChatActivity.getLoggedInUser().getContactInfo().getQeonid(), null, discussionHistory, 10000);
                    Form form = multiUserChat.getConfigurationForm().createAnswerForm();
                    multiUserChat.sendConfigurationForm(form);
                } catch (Exception e) {
                    // Logs the message of the first failure together with the room JID.
                    Logr.e("MessageHelper.createRoomConference", ex.getMessage() + " " + chatRoom.getRoomJID());
                }
            } catch (SmackException.NotConnectedException | SmackException.NoResponseException e) {
            }
        }
        // Not-connected and no-response errors from the first attempt are swallowed, so the caller
        // gets the room object whether or not it was configured.
        return multiUserChat;
    }

    /**
     * Same steps as the ChatRoom overload, for a room given only by its JID string.
     */
    public static MultiUserChat createRoomConference(String chatRoomJid, DiscussionHistory discussionHistory) {
        MultiUserChat multiUserChat = null;
        if (QeonChatActivity.getConnection() != null) {
            multiUserChat = MultiUserChatManager.getInstanceFor(QeonChatActivity.getConnection()).getMultiUserChat(chatRoomJid);
            if (discussionHistory == null) {
                discussionHistory = new DiscussionHistory();
            }

            try {
                MultiUserChatManager.getInstanceFor(QeonChatActivity.getConnection()).getMultiUserChat(QeonChatActivity.getLoggedInUser().getContactInfo().getQeonid());
                Form form = multiUserChat.getConfigurationForm().createAnswerForm();
                multiUserChat.sendConfigurationForm(form);
            } catch (XMPPException ex) {
                // The configuration could not be fetched, so join the room first and retry
                try {
                    multiUserChat.join(QeonChatActivity.getLoggedInUser().getContactInfo().getQeonid(), null, discussionHistory, 10000);
                    Form form = multiUserChat.getConfigurationForm().createAnswerForm();
                    multiUserChat.sendConfigurationForm(form);
                } catch (Exception e) {
                    Logr.e("MessageHelper.createRoomConference", ex.getMessage() + " " + chatRoomJid);
                }
            } catch (SmackException.NotConnectedException | SmackException.NoResponseException e) {
            }
        }
        return multiUserChat;
    }

    /**
     * Builds an answer from the room's current configuration form, keeps default values for the
     * visible fields, and makes the room public and persistent before sending it. Errors are only
     * printed.
     */
    public static void setConfig(MultiUserChat muc, String roomName) {
        try {
            Form configurationForm = muc.getConfigurationForm();
            Form answerForm = configurationForm.createAnswerForm();
            final Collection<FormField> fields = answerForm.getFields();
            for (Iterator<FormField> fieldIterator = fields.iterator(); fieldIterator
                    .hasNext(); ) {
                FormField formField = fieldIterator.next();
                // Only non-hidden fields that have a variable name receive their default answer,
                // and hidden fields are left as the answer form created them.
                if (!FormField.Type.hidden.equals(formField.getType())
                        && formField.getVariable() != null) {
                    answerForm.setDefaultAnswer(formField.getVariable());
                }
            }
            // These two answers are set after the defaults, so they override whatever defaults the
            // loop copied for the same fields.
            answerForm.setAnswer("muc#roomconfig_publicroom", true);
            answerForm.setAnswer("muc#roomconfig_persistentroom", true);
            muc.sendConfigurationForm(answerForm);
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing null makes the full overload use a default DiscussionHistory.
     */
    public static MultiUserChat createRoomConference(ChatRoom chatRoom) {
        return createRoomConference(chatRoom, null);
    }

    public static MultiUserChat createRoomConference(String chatRoomJid) {
        return createRoomConference(chatRoomJid, null);
    }

    /**
     * Sends one invitation per selected user with an empty reason, and does nothing for a null
     * room or a null or empty list.
     */
    public static void inviteConference(MultiUserChat multiUserChat, ArrayList<UserEntity> selectedUserList) {
        if (multiUserChat != null && selectedUserList != null && selectedUserList.size() > 0) {
            for (int i = 0; i < selectedUserList.size(); i++) {
                try {
                    // Each invite has its own try, so a not-connected error on one user is printed
                    // and the loop still tries the rest.
                    multiUserChat.invite(selectedUserList.get(i).getJid(), "");
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same as the list overload, but for raw user JIDs.
     */
    public static void inviteConference(MultiUserChat multiUserChat, String[] userjids) {
        if (multiUserChat != null && userjids != null && userjids.length > 0) {
            for (int i = 0; i < userjids.length; i++) {
                try {
                    multiUserChat.invite(userjids[i], "");
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins the invited room using the logged-in user's Qeon id as nickname. XMPP errors are
     * logged and connection errors printed, and nothing is reported back to the caller.
     */
    public static void acceptConferenceInvitation(ChatRoom room) {
        MultiUserChat multiUserChat = null;
        try {
            multiUserChat = MultiUserChatManager.getInstanceFor(QeonChatActivity.getConnection()).getMultiUserChat(room.getRoomJID());
            multiUserChat.join(QeonChatActivity.getLoggedInUser().getContactInfo().getQeonid());
        } catch (XMPPException e) {
            Logr.e("MessageHelper.acceptConferenceInvitation", "" + e.getMessage());
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the room under the given Qeon id as nickname, printing any error.
     */
    public static void acceptConferenceInvitation(String group_jid, String qeon_id) {
        MultiUserChat multiUserChat = null;
        try {
            // The group JID is lowercased first, so mixed-case input maps to the lower-case room
            // address.
            multiUserChat = MultiUserChatManager.getInstanceFor(QeonChatActivity.getConnection()).getMultiUserChat(group_jid.toLowerCase());
            multiUserChat.join(qeon_id);
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves a room by sending unavailable presence to the occupant address made of the room JID,
     * a slash and the nickname, which is how XMPP multi-user chat signals an exit. With no
     * connection nothing is sent.
     */
    public static void deleteConference(ChatRoom room) {
        Presence presence = new Presence(Presence.Type.unavailable);
        presence.setTo(room.getRoomJID() + "/" + room.getNickName());
        if (QeonChatActivity.getConnection() != null) {
            try {
                QeonChatActivity.getConnection().sendStanza(presence);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a stamp message addressed from and to the given JIDs, with a newly generated stanza
     * id so each stamp sent can be told apart.
     */
    public static Message createStampMessage(StampEntity stampEntity, String from, String to, Message.Type type) {

        Message message = new Message(to, type);
        message.setStanzaId(StanzaIdUtil.newStanzaId());
        message.setFrom(from);
        message.setContentType(Message.ContentType.stamp);
        message.setDevice("iphone");
        // String concatenation turns the stamp id into the body text, so an id of 42 becomes "42".
        message.setBody(stampEntity.getStamp_id() + "");
        return message;
    }

    /**
     * Same stamp content as the overload above, but with no id, sender or recipient, which the
     * caller must set before sending.
     */
    public static Message createStampMessage(StampEntity stampEntity, Message.Type type) {
        Message message = new Message();
        message.setType(type);
        message.setContentType(Message.ContentType.stamp);
        message.setDevice("iphone");
        message.setBody(stampEntity.getStamp_id() + "");
        return message;
    }

    /**
     * Fills in a picture message, reusing the caller's message when one is given so its existing
     * addressing and id are kept. The full image reference goes in the body and the thumbnail in
     * the thumb field.
     */
    public static Message createPictureMessage(Message message, String big_body, String small_body, Message.Type type) {
        if (message == null)
            message = new Message();
        message.setType(type);
        message.setContentType(Message.ContentType.picture);
        message.setBody(big_body);
        message.setThumb(small_body);
        return message;
    }

    /**
     * Sends a history request for a room using the custom history message type, carrying the count
     * in number and the cutoff in timeStamp. Unlike the after variant, it sets no request status.
     */
    public static void getMessageHistoryBefore(String from, String room, long timeStamp, int number) {
        Message message1 = new Message();
        message1.setType(Message.Type.history);
        message1.setTo(room);
        message1.setNumber(number);
        message1.setTimeStamp(timeStamp);
        if (QeonChatApplication.getConnection() != null) {
            try {
                QeonChatApplication.getConnection().sendStanza(message1);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same request as getMessageHistoryBefore, except for the after request status, which is what
     * distinguishes it from the before request.
     */
    public static void getMessageHistoryafter(String from, String room, long timeStamp, int number) {
        Message message1 = new Message();
        message1.setType(Message.Type.history);
        message1.setRequestStatus(QeonUtils.REQUEST_STATUS_MESSAGE_HISTORY_AFTER);
        message1.setTo(room);
        message1.setNumber(number);
        message1.setTimeStamp(timeStamp);
        if (QeonChatApplication.getConnection() != null) {
            try {
                QeonChatApplication.getConnection().sendStanza(message1);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a request to clear the history with the given contact.
     */
    public static void clearMessageHistory(String from) {
        Message message1 = new Message();
        message1.setType(Message.Type.history);
        message1.setTo(from);
        message1.setRequestStatus(QeonUtils.REQUEST_STATUS_MESSAGE_CLEAR_HISTORY);
        if (QeonChatApplication.getConnection() != null) {
            try {
                QeonChatApplication.getConnection().sendStanza(message1);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        } else {
            // With no connection the request is queued as a contact pending task instead. A
            // not-connected error at send time is only printed, and the request is not queued.
            PendingTaskManager.addPendingTask(message1, PendingTask.TaskType.ContactTask, false);
        }
    }

    /**
     * Conference history request carrying the room both as recipient and in the room field.
     */
    public static void getMessageHistoryConferenceBefore(String from, String room, long timeStamp, int number) {
        Message message1 = new Message();
        message1.setType(Message.Type.history);
        message1.setTo(room);
        message1.setNumber(number);
        message1.setRoom(room);
        message1.setRequestStatus(QeonUtils.REQUEST_STATUS_MESSAGE_HISTORY_CONFERENCE_BEFORE);
        message1.setTimeStamp(timeStamp);
        if (QeonChatApplication.getConnection() != null) {
            try {
                QeonChatApplication.getConnection().sendStanza(message1);
            } catch (SmackException.NotConnectedException e) {
                // A send that fails with not-connected is queued as a group pending task, the same
                // handling as having no connection at all.
                PendingTaskManager.addPendingTask(message1, PendingTask.TaskType.GroupTask, false);
            }
        } else
            PendingTaskManager.addPendingTask(message1, PendingTask.TaskType.GroupTask, false);
    }

    /**
     * Conference counterpart of getMessageHistoryafter, with the same queueing as
     * getMessageHistoryConferenceBefore.
     */
    public static void getMessageHistoryConferenceafter(String from, String room, long timeStamp, int number) {
        Message message1 = new Message();
        message1.setType(Message.Type.history);
        message1.setRequestStatus(QeonUtils.REQUEST_STATUS_MESSAGE_HISTORY_CONFERENCE_AFTER);
        message1.setTo(room);
        message1.setRoom(room);
        message1.setNumber(number);
        message1.setTimeStamp(timeStamp);
        if (QeonChatApplication.getConnection() != null) {
            try {
                QeonChatApplication.getConnection().sendStanza(message1);
            } catch (SmackException.NotConnectedException e) {
                PendingTaskManager.addPendingTask(message1, PendingTask.TaskType.GroupTask, false);
            }
        } else
            PendingTaskManager.addPendingTask(message1, PendingTask.TaskType.GroupTask, false);
    }
}
