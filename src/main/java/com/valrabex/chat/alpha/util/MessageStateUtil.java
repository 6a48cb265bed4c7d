/*
 * Builds and sends message receipts that carry two custom extensions, message-id and
 * message-state, with the state encoded as s, d or r. It also reads those values back from
 * incoming extensions. One sender works over a Smack Chat with the local MessageState enum; the
 * other uses a given connection and the stored message's QeonDaoUtil state.
 */
package com.valrabex.chat.alpha.util;

import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.MessageEntity;
import com.valrabex.chat.alpha.daogenerator.QeonDaoUtil;
import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packetextension.QeonCustomExtension;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;

public class MessageStateUtil {
	public static void sendMessageState(Chat chat, String messageID, MessageState messageState) throws Exception {
			QeonCustomExtension msgIDExtension= new QeonCustomExtension("message-id", "http://qeon.co.id");
			QeonCustomExtension msgStateExtension= new QeonCustomExtension("message-state", "http://qeon.co.id");
			msgIDExtension.setValue(messageID);
			// NEW and FAILED fall to the default case, so the state extension is sent with no
			// value set.
			switch (messageState) {
			case SENT:
				msgStateExtension.setValue("s");
				break;
			case DELIVERED:
				msgStateExtension.setValue("d");
				break;
			case READ:
				msgStateExtension.setValue("r");
				break;
			default:
				break;
			}
	
			Message message = new Message();
			message.addExtension(msgIDExtension);
			message.addExtension(msgStateExtension);
			
			chat.sendMessage(message);
		
	}

	/**
	 * Checks the static connection but sends on con. Send errors reach the caller as an
	 * XMPPException.
	 */
	public static void sendMessageState(
			QeonXMPPConnection con,
			MessageEntity chat, QeonDaoUtil.MessageState state) throws XMPPException {
		// With no static connection the call returns without sending and without an error.
		if (QeonXMPPConnection.getConnection() != null) {
			QeonCustomExtension msgIDExtension= new QeonCustomExtension("message-id", "http://qeon.co.id");
			QeonCustomExtension msgStateExtension= new QeonCustomExtension("message-state", "http://qeon.co.id");
			msgIDExtension.setValue(chat.getMessage_id());
			switch (state) {
			case SENT:
				msgStateExtension.setValue("s");
				break;
			case DELIVERED:
				msgStateExtension.setValue("d");
				break;
			case READ:
				msgStateExtension.setValue("r");
				break;
			default:
				break;
			}
			// The receipt is addressed to the stored message's sender and carries the logged-in
			// user's own JID as its from address.
			Message message = new Message(chat.getFrom_user());
			message.setFrom(QeonChatApplication.getLoggedInUser().getContactInfo().getJid());
			message.addExtension(msgIDExtension);
			message.addExtension(msgStateExtension);
			try {
				con.sendPacket(message);
			} catch (Exception e) {
				throw new XMPPException(e.getMessage(), e) {};
			}
		}
	}

	/**
	 * Maps d to DELIVERED and r to READ. Any other value, for example "x", or a missing extension,
	 * yields SENT.
	 */
	public static QeonDaoUtil.MessageState getMessageState(Message message, QeonCustomExtension extension){
		QeonDaoUtil.MessageState state;
		
		if (extension != null) {
			String str = extension.getValue();

			if ("d".equals(str))
				state = QeonDaoUtil.MessageState.DELIVERED;
			else if ("r".equals(str)){
				state = QeonDaoUtil.MessageState.READ;
			}else{
				state = QeonDaoUtil.MessageState.SENT;
			}
    	}else{
    		state = QeonDaoUtil.MessageState.SENT;
    	}
		
		return state;
	}
	
	/**
	 * Returns an empty string rather than null when the extension is absent.
	 */
	public static String getMessageID(Message message, QeonCustomExtension extension){
		return extension != null ? extension.getValue() : "";
		
	}
}
