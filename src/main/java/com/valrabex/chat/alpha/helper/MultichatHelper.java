/*
 * Sends group-chat management requests as custom QeonMultiChatStanza IQs over the
 * QeonChatApplication connection. Each method builds one stanza holding a single item for the
 * group, and marks it get for lookups or set for changes. All but getGroup add a QeonUtils request
 * status naming the operation. The item is filled only with the fields that operation uses, taken
 * from a GroupChatEntity and ParticipantGroupEntity records. Nothing is sent when the connection
 * is null, and a not-connected error is printed, not thrown, so callers get no signal of failure.
 */
package com.valrabex.chat.alpha.helper;

import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.GroupChatEntity;
import com.valrabex.chat.alpha.daogenerator.ParticipantGroupEntity;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packet.QeonMultiChatStanza;

import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class MultichatHelper extends QeonHelper
{

	public MultichatHelper(QeonXMPPConnection connection)
	{
		super(connection);
	}
	
	/**
	 * Requests the groups a user belongs to, sending the user's JID as the only participant of an
	 * otherwise empty item.
	 */
	public static void getGroupList(String jid) {
		QeonMultiChatStanza packet = null;
		if (QeonChatApplication.getConnection() != null) {
			packet = new QeonMultiChatStanza();
			packet.setType(IQ.Type.get);
			packet.setRequest_status(QeonUtils.RequestStatusMUCGetGroupList);
			QeonMultiChatStanza.Item item = new QeonMultiChatStanza.Item();
			QeonMultiChatStanza.Item.Participant participant = new QeonMultiChatStanza.Item.Participant();
			participant.setParticipant_jid(jid);
			item.getParticipants().add(participant);
			packet.getItems().add(item);
			try {
				QeonChatApplication.getConnection().sendStanza(packet);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Requests one group by JID. Unlike the other methods it sets no request status, so the item's
	 * JID is the only content.
	 */
	public static void getGroup(String group_jid) {
		QeonMultiChatStanza packet = null;
		if (QeonChatApplication.getConnection() != null) {
			packet = new QeonMultiChatStanza();
			packet.setType(IQ.Type.get);
			QeonMultiChatStanza.Item item = new QeonMultiChatStanza.Item();
			item.setJid(group_jid);
			packet.getItems().add(item);
			try {
				QeonChatApplication.getConnection().sendStanza(packet);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates a group on the server with its JID, name and image plus one participant entry per
	 * member. Participants must not be null, while an empty list sends a group with no
	 * participants.
	 */
	public static void addGroup(GroupChatEntity group,ArrayList<ParticipantGroupEntity> participants) {
		QeonMultiChatStanza packet = null;
		if (QeonChatApplication.getConnection() != null) {
			packet = new QeonMultiChatStanza();
			packet.setType(IQ.Type.set);
			packet.setRequest_status(QeonUtils.RequestStatusMUCAddGroup);
			
			QeonMultiChatStanza.Item item = new QeonMultiChatStanza.Item();
			item.setJid(group.getGroup_chat_jid());
			item.setName(group.getGroup_chat_name());
			item.setImage(group.getGroup_chat_image());
			for (ParticipantGroupEntity participant : participants) {
				QeonMultiChatStanza.Item.Participant packetparticipant = new QeonMultiChatStanza.Item.Participant();
				// Every participant repeats the group's JID as its room JID and carries its own
				// JID, its Qeon id and its admin flag, which is sent as the owner value.
				packetparticipant.setRoom_jid(group.getGroup_chat_jid());
				packetparticipant.setParticipant_jid(participant.getJid());
				packetparticipant.setQeon_id(participant.getQeon_id());
				packetparticipant.setOwner(participant.getIs_admin());
				item.getParticipants().add(packetparticipant);
			}

			
			packet.getItems().add(item);

			
			try {
				QeonChatApplication.getConnection().sendStanza(packet);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends only the group JID and its new name, so no image or members go with this request.
	 */
	public static void updateGroupName(GroupChatEntity group) {
		QeonMultiChatStanza packet = null;
		if (QeonChatApplication.getConnection() != null) {
			packet = new QeonMultiChatStanza();
			packet.setType(IQ.Type.set);
			packet.setRequest_status(QeonUtils.RequestStatusMUCUpdateGroup);
			QeonMultiChatStanza.Item item = new QeonMultiChatStanza.Item();
			item.setJid(group.getGroup_chat_jid());
			item.setName(group.getGroup_chat_name());
			packet.getItems().add(item);
			try {
				QeonChatApplication.getConnection().sendStanza(packet);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends only the group JID and image reference, the photo counterpart of updateGroupName.
	 */
	public static void updateGroupPicture(GroupChatEntity group) {
		QeonMultiChatStanza packet = null;
		if (QeonChatApplication.getConnection() != null) {
			packet = new QeonMultiChatStanza();
			packet.setType(IQ.Type.set);
			packet.setRequest_status(QeonUtils.RequestStatusMUCUpdateGroupPhoto);
			QeonMultiChatStanza.Item item = new QeonMultiChatStanza.Item();
			item.setJid(group.getGroup_chat_jid());
			item.setImage(group.getGroup_chat_image());
			packet.getItems().add(item);
			try {
				QeonChatApplication.getConnection().sendStanza(packet);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds members with the same per-participant fields as addGroup, but the item carries only the
	 * group JID and not its name or image.
	 */
	public static void addMember(GroupChatEntity group,ArrayList<ParticipantGroupEntity> participants) {
		QeonMultiChatStanza packet = null;
		if (QeonChatApplication.getConnection() != null) {
			packet = new QeonMultiChatStanza();
			packet.setType(IQ.Type.set);
			packet.setRequest_status(QeonUtils.RequestStatusMUCAddMember);
			QeonMultiChatStanza.Item item = new QeonMultiChatStanza.Item();
			item.setJid(group.getGroup_chat_jid());
			for (ParticipantGroupEntity participant : participants) {
				QeonMultiChatStanza.Item.Participant packetparticipant = new QeonMultiChatStanza.Item.Participant();
				packetparticipant.setRoom_jid(group.getGroup_chat_jid());
				packetparticipant.setParticipant_jid(participant.getJid());
				packetparticipant.setQeon_id(participant.getQeon_id());
				packetparticipant.setOwner(participant.getIs_admin());
				item.getParticipants().add(packetparticipant);
			}
			packet.getItems().add(item);
			try {
				QeonChatApplication.getConnection().sendStanza(packet);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Changes members' roles, each participant entry holding only its JID and its admin flag as
	 * owner, with no room JID or Qeon id.
	 */
	public static void editMember(GroupChatEntity group,ArrayList<ParticipantGroupEntity> participants) {
		QeonMultiChatStanza packet = null;
		if (QeonChatApplication.getConnection() != null) {
			packet = new QeonMultiChatStanza();
			packet.setType(IQ.Type.set);
			packet.setRequest_status(QeonUtils.RequestStatusMUCUpdateMember);
			QeonMultiChatStanza.Item item = new QeonMultiChatStanza.Item();
			item.setJid(group.getGroup_chat_jid());
			for (ParticipantGroupEntity participant : participants) {
				QeonMultiChatStanza.Item.Participant packetparticipant = new QeonMultiChatStanza.Item.Participant();
				packetparticipant.setParticipant_jid(participant.getJid());			
				packetparticipant.setOwner(participant.getIs_admin());
				item.getParticipants().add(packetparticipant);
			}
			packet.getItems().add(item);
			try {
				QeonChatApplication.getConnection().sendStanza(packet);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Removes members, identified only by their JIDs inside the group's item.
	 */
	public static void deleteMember(GroupChatEntity group,ArrayList<ParticipantGroupEntity> participants) {
		QeonMultiChatStanza packet = null;
		if (QeonChatApplication.getConnection() != null) {
			packet = new QeonMultiChatStanza();
			packet.setType(IQ.Type.set);
			packet.setRequest_status(QeonUtils.RequestStatusMUCDeleteMember);
			QeonMultiChatStanza.Item item = new QeonMultiChatStanza.Item();
			item.setJid(group.getGroup_chat_jid());
			for (ParticipantGroupEntity participant : participants) {
				QeonMultiChatStanza.Item.Participant packetparticipant = new QeonMultiChatStanza.Item.Participant();
				packetparticipant.setParticipant_jid(participant.getJid());
				item.getParticipants().add(packetparticipant);
			}
			packet.getItems().add(item);
			try {
				QeonChatApplication.getConnection().sendStanza(packet);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
	}
}
