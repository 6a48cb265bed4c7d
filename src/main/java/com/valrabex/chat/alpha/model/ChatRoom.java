/*
 * Holds one chat room's state: its bare JID and the service part taken from it, the own nickname
 * and numeric resource split off a full JID, display data, two message lists and a participant
 * list. Messages come in through putChats, which merges them into either list and moves
 * latestMessageTime forward. getAllChats, getLastMessage and getExportedMessage read oldChats
 * before chats. The room can be passed on as Serializable or as Parcelable, and writeToParcel and
 * the Parcel constructor must keep one field order.
 */
package com.valrabex.chat.alpha.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.util.Logr;
import com.valrabex.chat.alpha.util.MessageState;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Model for room list
 * 
 */
public class ChatRoom implements Serializable, Parcelable {
	private static final long serialVersionUID = 8786424593502988404L;

	public enum Type {
		CHAT, CONFERENCE, GROUP, FAVOURITE
	};
	
	private CharSequence roomTitle;
	private String roomJID;
	private String service;
	private int newMessage;
	private long latestMessageTime;
	private Type type = Type.CHAT;
	private ArrayList<ChatModel> oldChats = new ArrayList<ChatModel>();
	private ArrayList<ChatModel> chats = new ArrayList<ChatModel>();
	private ArrayList<ContactInfo> participant = new ArrayList<ContactInfo>();
	private String nickName;
	private int resourceID;
	private boolean clearHistory = false;
	
	public ChatRoom(String roomJID) {
		nickName = "";
		resourceID = 0;
		if (!roomJID.contains("/")) {
			setRoomJID(roomJID);
		}
		else {
			String jid = roomJID.substring(0, (roomJID.indexOf("/") >= 0 ? roomJID.indexOf("/") : roomJID.length()));
			setRoomJID(jid);
			
			setNickName(roomJID.substring(roomJID.indexOf("/") + 1, roomJID.length()));
			if (!"".equals(nickName) && nickName != null && nickName.contains("[")) {
				// The digits are taken from between the first "[" and the last character. With
				// "guest[" the bounds are 6 and max(6, 5), so resID is "" and parseInt fails. The
				// error is only logged, and resourceID stays 0.
				String resID = nickName.substring(nickName.indexOf("[") + 1, Math.max(nickName.indexOf("[") + 1, nickName.length() - 1));
				setNickName(nickName.substring(0, nickName.indexOf("[")));
				try {
					setResourceID(Integer.parseInt(resID));
				}
				catch (Exception e) {
					Logr.e("ChatRoom.Constructor", "" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Fields are read in the order writeToParcel writes them, and Type.valueOf reads back the
	 * constant name. roomJID is assigned directly rather than through setRoomJID, so service stays
	 * null, and a null title comes back as "".
	 */
	public ChatRoom(Parcel parcel) {
		nickName = "";
		roomJID = parcel.readString();
		roomTitle = parcel.readString();
		type = Type.valueOf(parcel.readString());
		setNewMessage(parcel.readInt());
		latestMessageTime = parcel.readLong();
		nickName = parcel.readString();
		resourceID = parcel.readInt();
		
		parcel.readList(chats, ChatModel.class.getClassLoader());
		parcel.readList(oldChats, ChatModel.class.getClassLoader());
		parcel.readList(participant, ContactInfo.class.getClassLoader());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeString(roomJID);
		parcel.writeString(roomTitle == null ? "" : roomTitle.toString());
		parcel.writeString(type.toString());
		parcel.writeInt(newMessage);
		parcel.writeLong(latestMessageTime);
		parcel.writeString(nickName);
		parcel.writeInt(resourceID);
		
		parcel.writeList(chats);
		parcel.writeList(oldChats);
		parcel.writeList(participant);
	}
	
	public static final Parcelable.Creator<ChatRoom> CREATOR = new Parcelable.Creator<ChatRoom>() {

		public ChatRoom createFromParcel(Parcel in) {
			return new ChatRoom(in);
		}
		
		public ChatRoom[] newArray(int size) {
			return new ChatRoom[size];
		}
	};

	public CharSequence getRoomTitle() {
		return roomTitle;
	}

	public void setRoomTitle(CharSequence roomTitle) {
		this.roomTitle = roomTitle;
	}
	
	public String getRoomJID() {
		return roomJID;
	}
	
	/**
	 * service becomes everything from the first "@" on, including the "@". A JID without "@"
	 * leaves the previous service as it was.
	 */
	public void setRoomJID(String roomJID) {
		this.roomJID = roomJID;
		if (roomJID.contains("@")) {
			setService(roomJID.substring(roomJID.indexOf("@"), roomJID.length()));
		}
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public int getNewMessage() {
		return newMessage;
	}

	public void setNewMessage(int newMessage) {
		this.newMessage = newMessage;
	}

	public long getLatestMessageTime() {
		return latestMessageTime;
	}

	public void setLatestMessageTime(long latestMessageTime) {
		this.latestMessageTime = latestMessageTime;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
	
	/**
	 * Builds a probe ChatModel that carries only the ID and relies on ChatModel equality to find
	 * the stored instance. Returns null when nothing matches.
	 */
	public ChatModel getChat(String messageID) {
		int index = chats.indexOf(new ChatModel(messageID, null));
		return (index >= 0 ? chats.get(index) : null); 
	}
	
	public ArrayList<ChatModel> getChats() {
		return chats;
	}
	
	public ArrayList<ChatModel> getOldChats() {
		return oldChats;
	}
	
	/**
	 * return chat models from oldChats followed by chats
	 * @return
	 */
	public ArrayList<ChatModel> getAllChats() {
		// The local list hides the field. The result is a new list, but its elements are the same
		// ChatModel instances, so editing one edits the room's message.
		ArrayList<ChatModel> chats = new ArrayList<ChatModel>();
		chats.addAll(oldChats);
		chats.addAll(this.chats);
		return chats;
	}
	
	/**
	 * Builds the one-line preview for the room list. It searches chats when that list is non-empty
	 * and oldChats only otherwise. Non-text content becomes a fixed bracketed label, and a stamp
	 * shows its name when it has one. The result is "" when no message qualifies or the content
	 * type is unhandled.
	 */
	public CharSequence getLastMessage() {
		ChatModel chat = null;
		if (chats != null && chats.size() > 0) {
			for (int i = chats.size() - 1; i >= 0; i--)
				if (chats.get(i).getState() != MessageState.FAILED || (chats.get(i).getState() != MessageState.NEW && chats.get(i).isSelf()))
					chat = chats.get(chats.size() - 1);
		}
		else if (oldChats != null && oldChats.size() > 0) {
			for (int i = oldChats.size() - 1; i >= 0; i--)
				if (oldChats.get(i).getState() != MessageState.FAILED || (oldChats.get(i).getState() != MessageState.NEW && oldChats.get(i).isSelf()))
					chat = oldChats.get(oldChats.size() - 1);
		}

		if (chat != null) {
			switch (chat.getContentType()) {
			case article:
				return chat.getTitle();
			case contact:
				return "(Kontak)";
			case location:
				return "(Lokasi)";
			case picture:
				return "(Gambar)";
			case voice:
				return "(Suara)";
			case stamp:
				return (chat.getStamp() != null ? chat.getStamp().getName() : "(Stamp)");
			case text:
				return chat.getMessage();
			case video:
				return "(Video)";
			default:
			}
		}
		return "";
	}
	
	public void setChats(ArrayList<ChatModel> chats) {
		clearHistory = false;
		this.chats = chats;
	}
	
	public void setOldChats(ArrayList<ChatModel> oldChats) {
		clearHistory = false;
		this.oldChats = oldChats;
	}
	
	/**
	 * Merges an incoming message. A match in chats is updated in place, and it sets
	 * latestMessageTime only if it is the last element. A match in oldChats sets the time only
	 * while it is still 0. An unknown message is appended to chats, and its date, or 0 when it has
	 * none, becomes the time. Since matching uses ChatModel equality, a repeated message updates
	 * the stored one instead of being added again.
	 */
	public void putChats(ChatModel chat) {
		clearHistory = false;
		if (chats != null && chats.contains(chat)) {
			ChatModel chatModel = chats.get(chats.indexOf(chat));
			Logr.d("zxc", "contain chat " + chat.getMessageID() + " " + chatModel.getMessageID());
			
			chatModel.update(chat);
			if (chats.indexOf(chat) == chats.size() - 1)
				latestMessageTime = chat.getDate() != null ? chat.getDate().getTime() : 0;
		}
		else if (oldChats != null && oldChats.contains(chat)) {
			ChatModel chatModel = oldChats.get(oldChats.indexOf(chat));
			chatModel.update(chat);
			if (oldChats.indexOf(chat) == oldChats.size() - 1)
				latestMessageTime = chat.getDate() != null && latestMessageTime == 0 ? chat.getDate().getTime() : latestMessageTime;
		}
		else {
			chats.add(chat);
			Logr.d("zxc", "contain chat " + chat.getMessageID());
			latestMessageTime = chat.getDate() != null ? chat.getDate().getTime() : 0;
		}
	}
	
	public void removeChats(ChatModel chat) {
		if (chats != null && chats.contains(chat))
			chats.remove(chat);
	}
	
	/**
	 * Empties both lists in place, so lists already returned by getChats or getOldChats become
	 * empty as well. clearHistory is left unchanged.
	 */
	public void clearChats() {
		Logr.d("zxc", "clear msg");
		if (oldChats != null) {
			oldChats.clear();
		}
		if (chats  != null) {
			chats.clear();
		}
	}
	
	public void removeParticipant(ContactInfo contact) {
		if (participant != null)
			participant.remove(contact);
	}
	
	public ArrayList<ContactInfo> getParticipant() {
		return participant;
	}
	
	/**
	 * A participant whose full name and resource both match is returned at once. Otherwise the
	 * method returns the last match on name alone, or null. A null resourceID gives matching on
	 * name alone.
	 */
	public ContactInfo getParticipantFromName(String nickname, String resourceID) {
		ContactInfo cont = null;
		if (participant != null) {
			for (ContactInfo info : participant)
				if (nickname.equals(info.getFullName())) {
					if (resourceID != null && resourceID.equals(info.getResource()))
						return info;
					cont = info;
				}
		}
		return cont;
	}
	
	public void setParticipant(ArrayList<ContactInfo> participant) {
		this.participant = participant;
	}
	
	public void putParticipant(ContactInfo contact) {
		if (participant.indexOf(contact) >= 0)
			participant.get(participant.indexOf(contact)).synchronize(contact, false);
		else
			participant.add(contact);
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String selfNickName) {
		this.nickName = selfNickName;
	}

	public int getResourceID() {
		return resourceID;
	}

	public void setResourceID(int resourceID) {
		this.resourceID = resourceID;
	}
	
	public boolean equals(Object object) {
		if (object instanceof ChatRoom) {
			ChatRoom room = (ChatRoom) object;
			// Matches when the other room's JID equals this room's JID.
			return (room.getRoomJID() != null && room.getRoomJID().equals(getRoomJID()));
		}
		return false;
	}

	public boolean isClearHistory() {
		return clearHistory;
	}

	public void setClearHistory(boolean clearHistory) {
		this.clearHistory = clearHistory;
	}
	
	public void updateContact(ContactInfo contact) {
		if (chats != null) {
			for (ChatModel chat : chats)
				if (contact.equals(chat.getUser())) {
					chat.getUser().synchronize(contact, false);
				}
		}
	}
	
	/**
	 * Starts from "Me", then appends ", " and each name other than the logged-in user's. It stops
	 * once the title is longer than 15 characters and cuts it to 12 plus "...". With Alpha, Beta
	 * and Gamma: "Me, Alpha, Beta" has 15 characters and is kept, adding Gamma makes 22, and the
	 * result is "Me, Alpha, B...".
	 */
	public static String makeRoomTitleForConference(ArrayList<ContactInfo> contacts) {
		String roomTitle = "Me";
		if (contacts != null) {
			for (ContactInfo contact : contacts) {
				if (!QeonChatApplication.getLoggedInUser().getContactInfo().equals(contact)) {
					String name = contact.getFullName(); 
					roomTitle += ((roomTitle.length() > 0)?", ":"") +
							name;
					if (roomTitle.length() > 15) {
						roomTitle = roomTitle.substring(0, 12) + "...";
						break;
					}
				}
			}
		}
		return roomTitle;
	}
	
	public String getExportedMessage() {
		String allMessages = "";
		for (int i = 0; oldChats != null && i < oldChats.size(); i++) {
			ChatModel chat = oldChats.get(i);
			allMessages += chat.getExportedMessage() + "\n";
		}
		
		for (int i = 0; chats != null && i < chats.size(); i++) {
			ChatModel chat = chats.get(i);
			allMessages += chat.getExportedMessage() + "\n";
		}

		return allMessages;
	}
}
