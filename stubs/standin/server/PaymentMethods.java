/*
 * Part of the stand-in server (see StandInServer): the payment methods: items and hearts, the
 * membership product, web and bank payment orders, and the stores' receipt checks, answered from
 * PaymentState and MemberState. Nothing is paid here: the receipt checks always refuse, and a web
 * order's page reports failure until a test completes the order (PaymentState.complete).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

class PaymentMethods {
    static void register(StandInServer server) {
        server.register("other.pay", (request, state) -> {
            Integer type = state.payments.payTypes.get(request.need("device"));
            if (type == null) throw new Replies.Refused("지원하지 않는 기기입니다.");
            return Replies.ok().put("type", type);
        });

        // The items of a category, with the member's heart balance.
        server.register("item.list", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            int cate = request.needInt("cate_no");
            JSONArray info = new JSONArray();
            for (PaymentState.Item item : state.payments.items) {
                if (item.cate != cate) continue;
                info.put(new JSONObject().put("item_no", item.no).put("item_name", item.name)
                        .put("item_price", item.price).put("default_check", item.defaultCheck ? 1 : 0));
            }
            return Replies.ok().put("info", info).put("heart_cnt", "" + member.hearts);
        });

        server.register("set.pay.fam", (request, state) -> {
            PaymentState.Item item = state.payments.item(PaymentState.MEMBERSHIP);
            return Replies.ok().put("info", new JSONObject().put("item_name", item.name).put("item_price1", item.price)
                    .put("item_price2", "" + item.price).put("item_code_opt", 1).put("inapp_code", state.payments.membershipInappCode));
        });

        // Spends hearts on an item; membership is checked first, then the balance.
        server.register("buy.item", (request, state) -> {
            MemberState.Member member = StartMethods.member(request, state);
            PaymentState.Item item = state.payments.item(request.needInt("item_no"));
            if (item == null || item.cate < 7) throw new Replies.Refused("판매하지 않는 아이템입니다.");
            if (item.famOnly && member.needFam()) {
                return Replies.fail("정회원만 구매할 수 있습니다.").put("need_fam", true);
            }
            if (member.hearts < item.price) {
                return Replies.fail("하트가 부족합니다. 하트를 충전해 주세요.").put("need_fam", false).put("need_heart", true);
            }
            member.hearts -= item.price;
            member.items.add(item.no);
            return Replies.ok().put("need_fam", false).put("need_heart", false);
        });

        server.register("pay.card", (request, state) -> webOrder(request, state, "card"));
        server.register("pay.phone", (request, state) -> webOrder(request, state, "phone"));
        server.register("pay.culture", (request, state) -> webOrder(request, state, "culture"));

        // A bank transfer request: recorded unpaid; the office confirms the transfer by hand.
        server.register("pay.bank.post", (request, state) -> {
            PaymentState.Order order = state.payments.add(StartMethods.member(request, state).no, item(request, state), "bank");
            order.bankName = request.need("bank_name");
            order.bankMobile = request.need("bank_mobile1") + "-" + request.need("bank_mobile2") + "-" + request.need("bank_mobile3");
            return Replies.ok();
        });

        // The stores' receipt checks: no store answers here, so no receipt is ever valid.
        server.register("inapp.pay.verify", (request, state) -> {
            throw new Replies.Refused("구매 영수증을 확인할 수 없습니다.");
        });
        server.register("tstore.inapp.pay.verify", (request, state) -> {
            throw new Replies.Refused("구매 영수증을 확인할 수 없습니다.");
        });
    }

    private static PaymentState.Item item(Request request, ServerState state) {
        PaymentState.Item item = state.payments.item(request.needInt("item_no"));
        if (item == null || (item.cate != 6 && item.no != PaymentState.MEMBERSHIP)) throw new Replies.Refused("결제할 수 없는 상품입니다.");
        return item;
    }

    /** A web payment order and the address of its page. */
    private static JSONObject webOrder(Request request, ServerState state, String kind) throws Exception {
        PaymentState.Order order = state.payments.add(StartMethods.member(request, state).no, item(request, state), kind);
        return Replies.ok().put("poq_url", "http://localhost:" + state.port + "/pay/" + order.no);
    }
}
