/*
 * Tests CapinfoUtils against the local gateways and phone services. It checks the recipient count
 * and message id returned for sent messages, number lookups by code, a RemoteException for an
 * unknown code, and "-90" when the gateway cannot be reached.
 */
package com.sx.ldlsc.capinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sx.ldlsc.EncryptConf;
import com.sx.ldlsc.StubTest;

import java.rmi.RemoteException;

import org.junit.jupiter.api.Test;

public class CapinfoUtilsTest extends StubTest {

    @Test
    public void senMessageWwReturnsHowManyRecipientsWereTaken() {
        // Two recipients give "2", and the &, < and > characters in the text must survive the XML
        // encoding.
        assertEquals("2", CapinfoUtils.senMessage_ww(new String[]{"user01", "user02"}, "会议改到 3 点 & <速到>", "001"));
    }

    @Test
    public void senMessageNwReturnsAMessageId() {
        // Any positive number passes, since the id depends on how many messages the service
        // process has already accepted.
        assertTrue(Integer.parseInt(CapinfoUtils.senMessage_nw("13800138000", "验证码 123456", "1", "login")) > 0);
    }

    @Test
    public void getPhoneNumberReturnsTheNumberOfTheCode() throws Exception {
        assertEquals("13800138000", CapinfoUtils.getPhoneNumber_ww("8d9e7b2ab3c31a4f0b61de3a2cbd5a8e"));
        assertEquals("13912345678", CapinfoUtils.getPhoneNumber_nw("2f1acd3e8c2e5b0f8a67c4a8d0f3e911", EncryptConf.nw_keyId));
    }

    @Test
    public void anUnknownCodeThrowsRemoteException() {
        assertThrows(RemoteException.class, () -> CapinfoUtils.getPhoneNumber_ww("00000000000000000000000000000000"));
    }

    @Test
    public void aGatewayThatCannotBeReachedGivesMinus90() {
        String wsdl = EncryptConf.SXww_dxwsdl;
        // Nothing listens on port 1, so the call cannot connect. The finally block restores the
        // shared static address so later tests still reach the service.
        EncryptConf.SXww_dxwsdl = "http://localhost:1/sms-ww";
        try {
            assertEquals("-90", CapinfoUtils.senMessage_ww(new String[]{"user01"}, "hello", "001"));
        } finally {
            EncryptConf.SXww_dxwsdl = wsdl;
        }
    }
}
