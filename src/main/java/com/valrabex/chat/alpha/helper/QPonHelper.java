/*
 * Sends QPon and Qacha requests as IQ stanzas over the application-wide connection. Each method
 * checks that connection once, builds a stanza whose request status (a QeonUtils constant) selects
 * the operation, and sends it. A NotConnectedException is only printed: nothing is queued, and the
 * caller gets no signal. Validation and redeem place one item carrying the QPon code in the
 * stanza's list. Redeem is the only set-type request; the rest are get.
 */
package com.valrabex.chat.alpha.helper;

import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packet.QeonQPonStanza;
import com.calmevio.qeon.packet.QeonQachaStanza;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class QPonHelper extends QeonHelper {
    public QPonHelper(QeonXMPPConnection con)
    {
        super(con);
    }

    /**
     * Only the request status separates this check-shake request from QPonShake; both carry no
     * other fields.
     */
    public static void QPonCheckShake()
    {
        if (QeonChatApplication.getConnection() != null)
        {
            final QeonQPonStanza packet = new QeonQPonStanza();
            packet.setType(IQ.Type.get);
            packet.setRequestStatus(QeonUtils.REQUEST_STATUS_QPON_CHECK_SHAKE);

            try {
                QeonChatApplication.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void QPonShake()
    {
        if (QeonChatApplication.getConnection() != null)
        {
            final QeonQPonStanza packet = new QeonQPonStanza();
            packet.setType(IQ.Type.get);
            packet.setRequestStatus(QeonUtils.REQUEST_STATUS_QPON_SHAKE);

            try {
                QeonChatApplication.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Qacha requests use QeonQachaStanza rather than QeonQPonStanza and have their own
     * request-status constants.
     */
    public static void QachaShake()
    {
        if (QeonChatApplication.getConnection() != null)
        {
            final QeonQachaStanza packet = new QeonQachaStanza();
            packet.setType(IQ.Type.get);
            packet.setRequestStatus(QeonUtils.REQUEST_STATUS_QACHA_SHAKE);

            try {
                QeonChatApplication.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void QachaCheckShake()
    {
        if (QeonChatApplication.getConnection() != null)
        {
            final QeonQachaStanza packet = new QeonQachaStanza();
            packet.setType(IQ.Type.get);
            packet.setRequestStatus(QeonUtils.REQUEST_STATUS_QACHA_CHECK_SHAKE);

            try {
                QeonChatApplication.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The page size is fixed at the string "10", and last_id is passed through unchanged as the
     * paging point.
     */
    public static void GetQponHistory(String last_id)
    {
        if (QeonChatApplication.getConnection() != null)
        {
            final QeonQPonStanza packet = new QeonQPonStanza();
            packet.setType(IQ.Type.get);
            packet.setNrow("10");
            packet.setLast_id(last_id);
            packet.setRequestStatus(QeonUtils.REQUEST_STATUS_QPON_GET_HISTORY);

            try {
                QeonChatApplication.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one item holding only the code, with no rewards attached.
     */
    public static void qponValidate(String qponCode)
    {
        if (QeonChatApplication.getConnection() != null)
        {
            final QeonQPonStanza packet = new QeonQPonStanza();
            packet.setType(IQ.Type.get);
            packet.setRequestStatus(QeonUtils.REQUEST_STATUS_QPON_VALIDATE);

            QeonQPonStanza.Item item = new QeonQPonStanza.Item();
            item.setQpon_code(qponCode);

            packet.getListQPon().add(item);

            try {
                QeonChatApplication.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one item from qponCode plus a reward list derived from eReward, using mapReward to
     * supply character ids keyed by reward key.
     */
    public static void qponRedeem(HashMap<String, String> mapReward, ArrayList<QeonQPonStanza.Item.Reward> eReward, String qponCode)
    {
        if (QeonChatApplication.getConnection() != null)
        {
            final QeonQPonStanza packet = new QeonQPonStanza();
            packet.setType(IQ.Type.set);
            packet.setRequestStatus(QeonUtils.REQUEST_STATUS_QPON_REDEEM);

            QeonQPonStanza.Item item = new QeonQPonStanza.Item();
            item.setQpon_code(qponCode);

            // The three checks below are independent, so one source reward can add more than one
            // entry. For example, a reward keyed qash with required_character "false" passes the
            // first and third checks and yields two entries.
            for(QeonQPonStanza.Item.Reward rwd: eReward) {
                // The key is matched against qash ignoring case, and the copy carries only the
                // key.
                if (rwd.getKey().equalsIgnoreCase("qash")) {
                    QeonQPonStanza.Item.Reward r = new QeonQPonStanza.Item.Reward();
                    r.setKey(rwd.getKey());
                    item.getRewards().add(r);
                }

                // A reward that requires a character is added only when mapReward holds a non-null
                // id for its key. That id becomes the reward's single Characters entry. For
                // example, required_character "TRUE", key "x" and mapReward {x: "42"} give reward
                // x with character id "42"; without a map entry the reward is left out.
                if (rwd.getRequired_character().equalsIgnoreCase("true") && mapReward.get(rwd.getKey()) != null) {
                    QeonQPonStanza.Item.Reward r = new QeonQPonStanza.Item.Reward();
                    r.setKey(rwd.getKey());

                    QeonQPonStanza.Item.Reward.Characters user = new QeonQPonStanza.Item.Reward.Characters();
                    user.setId(mapReward.get(rwd.getKey()));
                    r.getCharacters().add(user);
                    item.getRewards().add(r);
                }

                // Rewards that need no character are copied by key alone. A required_character
                // value other than true or false, in any case, matches neither this check nor the
                // one above.
                if (rwd.getRequired_character().equalsIgnoreCase("false")) {
                    QeonQPonStanza.Item.Reward r = new QeonQPonStanza.Item.Reward();
                    r.setKey(rwd.getKey());
                    item.getRewards().add(r);
                }


            }

            // The item is added after the loop, so it carries every reward collected above.
            packet.getListQPon().add(item);


            try {
                QeonChatApplication.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }
}
