/*
 * Sends the favourite requests of the chat client as custom QeonFavouriteStanza IQs over the
 * connection held by QeonChatApplication. Each static method builds a new stanza and marks it get
 * for queries or set for changes. It tags the stanza with a QeonUtils request status that names
 * the operation, then sends it without waiting for a reply. When there is no connection, or Smack
 * reports that it is not connected, the request is dropped without notice, so callers cannot tell
 * whether it went out.
 */
package com.valrabex.chat.alpha.helper;

import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packet.QeonFavouriteStanza;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class FavoriteHelper extends QeonHelper
{

	public FavoriteHelper(QeonXMPPConnection connection)
	{
		super(connection);
	}

	public static void getAllFavorite()
	{

		// The connection is checked for null before any stanza is built, so calling this while
		// logged out does nothing.
		if (QeonChatApplication.getConnection() != null)
		{
			QeonFavouriteStanza packet = new QeonFavouriteStanza();

			packet.setType(IQ.Type.get);
			packet.setRequestStatus(QeonUtils.REQUEST_STATUS_GET_ALL_FAVORITE);
			try
			{
				QeonChatApplication.getConnection().sendStanza(packet);
			}
			catch (SmackException.NotConnectedException e)
			{
			}
		}
	}

	public static void getMyFavorite()
	{
		if (QeonChatApplication.getConnection() != null)
		{
			QeonFavouriteStanza packet = new QeonFavouriteStanza();

			packet.setType(IQ.Type.get);
			packet.setRequestStatus(QeonUtils.REQUEST_STATUS_GET_MY_FAVORITE);
			try
			{
				QeonChatApplication.getConnection().sendStanza(packet);
			}
			catch (SmackException.NotConnectedException e)
			{
			}
		}
	}

	public static void getUserFavorite(String jid)
	{
		if (QeonChatApplication.getConnection() != null)
		{
			QeonFavouriteStanza packet = new QeonFavouriteStanza();

			packet.setType(IQ.Type.get);
			// The target user's JID travels in the user_id field, whereas getMyFavorite and
			// getAllFavorite send no user at all.
			packet.setUser_id(jid);
			packet.setRequestStatus(QeonUtils.REQUEST_STATUS_USER_FAVORITE);
			try
			{
				QeonChatApplication.getConnection().sendStanza(packet);
			}
			catch (SmackException.NotConnectedException e)
			{
			}
		}
	}


	public static void setFaveFavorite(String username)
	{
		if (QeonChatApplication.getConnection() != null)
		{
			QeonFavouriteStanza packet = new QeonFavouriteStanza();

			packet.setType(IQ.Type.set);
			packet.setUsername(username);
			// Fave and unfave use the same set IQ with the username filled in, and only the
			// request status tells the two apart.
			packet.setRequestStatus(QeonUtils.REQUEST_STATUS_FAVE_FAVORITE);
			try
			{
				QeonChatApplication.getConnection().sendStanza(packet);
			}
			catch (SmackException.NotConnectedException e)
			{
			}
		}
	}

	public static void setUnFaveFavorite(String username)
	{
		if (QeonChatApplication.getConnection() != null)
		{
			QeonFavouriteStanza packet = new QeonFavouriteStanza();

			packet.setType(IQ.Type.set);
			packet.setUsername(username);
			packet.setRequestStatus(QeonUtils.REQUEST_STATUS_UNFAVE_FAVORITE);
			try
			{
				QeonChatApplication.getConnection().sendStanza(packet);
			}
			catch (SmackException.NotConnectedException e)
			{
			}
		}
	}
}
