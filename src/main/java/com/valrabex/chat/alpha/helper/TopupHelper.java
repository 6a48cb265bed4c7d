/*
 * Sends top-up requests over the application-wide connection: redeeming a voucher code, fetching
 * denominations, and a carrier top-up for a phone number. Each method builds a top-up stanza whose
 * request status (a QeonUtils constant) picks the operation. The voucher and carrier requests are
 * set-type, and the denomination request is get-type. Failed sends are printed only and never
 * retried.
 */
package com.valrabex.chat.alpha.helper;

import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.calmevio.qeon.QeonXMPPConnection;
import com.calmevio.qeon.packet.QeonTopupStanza;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class TopupHelper extends QeonHelper {
    public TopupHelper(QeonXMPPConnection con)
    {
        super(con);
    }

    /**
     * topupCode goes onto the stanza unchanged; no check for null or empty input happens here.
     */
    public static void topupQash(String topupCode)
    {
        if (QeonChatApplication.getConnection() != null)
        {
            final QeonTopupStanza packet = new QeonTopupStanza();
            packet.setType(IQ.Type.set);
            packet.setRequest_status(QeonUtils.REQUEST_STATUS_TOPUP_VOUCHER);
            packet.setTopup_code(topupCode);

            try {
                QeonChatApplication.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries only the type and request status, with no code, nominal or phone set.
     */
    public static void topupGetDenom()
    {
        if (QeonChatApplication.getConnection() != null)
        {
            final QeonTopupStanza packet = new QeonTopupStanza();
            packet.setType(IQ.Type.get);
            packet.setRequest_status(QeonUtils.REQUEST_STATUS_TOPUP_GET_DENOM);

            try {
                QeonChatApplication.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * method_code, nominal and phone are passed through as strings; nominal is neither parsed nor
     * range-checked here.
     */
    public static void topupCarrier(String method_code, String nominal, String phone)
    {
        if (QeonChatApplication.getConnection() != null) {
            final QeonTopupStanza packet = new QeonTopupStanza();
            packet.setType(IQ.Type.set);
            packet.setRequest_status(QeonUtils.REQUEST_STATUS_TOPUP_CARRIER);
            packet.setMethod_code(method_code);
            packet.setNominal(nominal);
            packet.setPhone(phone);

            try {
                QeonChatApplication.getConnection().sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }
}
