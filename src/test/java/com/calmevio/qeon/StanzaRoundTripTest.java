/*
 * Checks that stanzas built by the client serialize to XML that PacketParserUtils parses back into
 * the same types and values. The cases are chat messages with their extensions and a history
 * wrapper, the profile, favourite and roster IQs, and the QPon and stamp IQs. roundTrip is the
 * shared step, and the class setup must run before it so that the parsers are registered.
 */
package com.calmevio.qeon;

import static org.junit.Assert.assertEquals;

import com.calmevio.qeon.packet.QeonFavouriteStanza;
import com.calmevio.qeon.packet.QeonProfileStanza;
import com.calmevio.qeon.packet.QeonQPonStanza;
import com.calmevio.qeon.packet.QeonRosterStanza;
import com.calmevio.qeon.packet.QeonStampStanza;
import com.calmevio.qeon.packetextension.QeonCustomExtension;

import java.lang.reflect.Method;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the client writes is what its own parsers read back, through the providers the connection
 * registers (smackqeon.providers and the receipt extensions).
 */
public class StanzaRoundTripTest {

	/**
	 * registerCustomExtension is private, so it is called by reflection on the connection
	 * singleton before any test parses.
	 */
	@BeforeClass
	public static void registerProviders() throws Exception {
		// getInstance loads smackqeon.providers; connect() registers the receipt extensions.
		Method register = QeonXMPPConnection.class.getDeclaredMethod("registerCustomExtension");
		register.setAccessible(true);
		register.invoke(QeonXMPPConnection.getInstance());
	}

	@SuppressWarnings("unchecked")
	private static <S extends Stanza> S roundTrip(Stanza stanza) throws Exception {
		// Serializes with toXML and parses with the registered providers; the cast to S is
		// unchecked, so a wrong provider surfaces as a ClassCastException at the caller's
		// assignment.
		return (S) PacketParserUtils.parseStanza(stanza.toXML().toString());
	}

	@Test
	public void historyMessageCarriesExtrasAndReceipts() throws Exception {
		// A picture message. Content type, thumb and timestamp are checked after the trip, and the
		// body is checked later in the nested history copy.
		Message inner = new Message("alice@xmpp.example", Message.Type.chat);
		inner.setFrom("bob@xmpp.example/res");
		inner.setBody("http://127.0.0.1/big.jpg");
		inner.setContentType(Message.ContentType.picture);
		inner.setThumb("http://127.0.0.1/small.jpg");
		inner.setTimeStamp(1700000000000L);
		QeonCustomExtension id = new QeonCustomExtension("message-id");
		id.setValue("m1");
		inner.addExtension(id);
		QeonCustomExtension state = new QeonCustomExtension("message-state");
		state.setValue("d");
		inner.addExtension(state);

		Message outer = roundTrip(inner);
		assertEquals(Message.ContentType.picture, outer.getContentType());
		assertEquals("http://127.0.0.1/small.jpg", outer.getThumb());
		assertEquals(1700000000000L, outer.getTimeStamp());
		assertEquals("m1", ((QeonCustomExtension) outer.getExtension("message-id", "http://qeon.co.id")).getValue());
		assertEquals("d", ((QeonCustomExtension) outer.getExtension("message-state", "http://qeon.co.id")).getValue());

		// Wraps the same serialized message in a qeon element with history='true', so the parser
		// must read the inner message as a history entry of the outer one.
		String xml = "<message from='bob@xmpp.example' type='history'><qeon xmlns='urn:xmpp:qeon:stanza' history='true'>"
				+ inner.toXML() + "</qeon></message>";
		Message parsed = (Message) PacketParserUtils.parseStanza(xml);
		assertEquals(Boolean.TRUE, parsed.isHistory());
		// Index 0 is the only message nested in the wrapper.
		Message nested = (Message) parsed.getMessageHistory().get(0);
		assertEquals("http://127.0.0.1/big.jpg", nested.getBody());
		assertEquals(Message.ContentType.picture, nested.getContentType());
	}

	@Test
	public void customQueriesParseIntoTheirStanzas() throws Exception {
		// The profile check: requestStatus and the qeonid of its one item must survive the trip.
		QeonProfileStanza profile = new QeonProfileStanza();
		profile.setType(IQ.Type.result);
		profile.setRequestStatus("my_profile");
		QeonRosterStanza.Item me = new QeonRosterStanza.Item("alice@xmpp.example");
		me.setQeonid("alice");
		profile.addItem(me);
		QeonProfileStanza parsedProfile = roundTrip(profile);
		assertEquals("my_profile", parsedProfile.getRequestStatus());
		assertEquals("alice", parsedProfile.getItem(0).getQeonid());

		// The favourite check: position and follow_status come back boxed, so the comparisons use
		// Integer.valueOf and Boolean.TRUE.
		QeonFavouriteStanza fave = new QeonFavouriteStanza();
		fave.setType(IQ.Type.result);
		fave.setRequestStatus("favorite_list");
		QeonFavouriteStanza.Item board = new QeonFavouriteStanza.Item();
		board.setJid("news@xmpp.example");
		board.setCategory("game");
		board.setPosition(2);
		board.setFollow_status(true);
		fave.getListFave().add(board);
		QeonFavouriteStanza.Item parsedBoard = ((QeonFavouriteStanza) roundTrip(fave)).getListFave().get(0);
		assertEquals("news@xmpp.example", parsedBoard.getJid());
		assertEquals(Integer.valueOf(2), parsedBoard.getPosition());
		assertEquals(Boolean.TRUE, parsedBoard.getFollow_status());

		// deleteContact: the item's own subscription='remove' goes out.
		QeonRosterStanza remove = new QeonRosterStanza();
		// Only the item type is checked after the trip; it must parse back as remove.
		remove.setType(IQ.Type.set);
		QeonRosterStanza.Item bob = new QeonRosterStanza.Item("bob@xmpp.example");
		bob.setItemType(RosterPacket.ItemType.remove);
		remove.addItem(bob);
		assertEquals(RosterPacket.ItemType.remove, ((QeonRosterStanza) roundTrip(remove)).getItem(0).getItemType());
	}

	@Test
	public void qponRedeemAndStampLastUpdateRoundTrip() throws Exception {
		// Builds four nested levels: stanza, item, reward and character. Only the character id at
		// the deepest level is checked, so every level must be written and parsed for that check
		// to pass.
		QeonQPonStanza redeem = new QeonQPonStanza();
		redeem.setType(IQ.Type.set);
		QeonQPonStanza.Item qpon = new QeonQPonStanza.Item();
		QeonQPonStanza.Item.Reward reward = new QeonQPonStanza.Item.Reward();
		QeonQPonStanza.Item.Reward.Characters character = new QeonQPonStanza.Item.Reward.Characters();
		character.setId("7");
		reward.getCharacters().add(character);
		qpon.getRewards().add(reward);
		redeem.getListQPon().add(qpon);
		QeonQPonStanza parsed = roundTrip(redeem);
		assertEquals("7", parsed.getListQPon().get(0).getRewards().get(0).getCharacters().get(0).getId());

		QeonStampStanza stamps = new QeonStampStanza();
		stamps.setType(IQ.Type.result);
		QeonStampStanza.Item stamp = new QeonStampStanza.Item();
		stamp.setId("3");
		// 1700000000000 is larger than Integer.MAX_VALUE, so the equality check also shows that
		// lastUpdate is carried as a long.
		stamp.setLastUpdate(1700000000000L);
		stamps.addStampCategoryItem(stamp);
		QeonStampStanza parsedStamps = roundTrip(stamps);
		assertEquals(1700000000000L, parsedStamps.getStampCategoryItem().get(0).getLastUpdate());
	}
}
