package org.telegram.pay;

/** The "result" JSON of an Alipay app payment; code "10000" means paid, trade_no names the payment. */
public class AlipayResp {

    public TradeAppPayResponse alipay_trade_app_pay_response;

    public static class TradeAppPayResponse {
        public String code;
        public String msg;
        public String trade_no;
    }
}
