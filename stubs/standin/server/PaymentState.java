/*
 * Part of the stand-in server (see StandInServer): what the payment methods (PaymentMethods)
 * answer from: the items on sale, the payment methods shown per device, and the payment orders.
 * No payment gateway answers here: a web order stays unpaid until a test calls complete().
 */
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentState {
    /** An item on sale. Category 6 is bought with money and credits hearts; 7-10 cost hearts. */
    public static class Item {
        public final int no;
        public final int cate;
        public final String name;
        /** Won for category 6 and the membership, hearts for the others. */
        public final int price;
        /** Hearts credited when a category 6 item is paid. */
        public final int hearts;
        /** Only members (mem_type 3) may buy it. */
        public final boolean famOnly;
        public boolean defaultCheck;

        public Item(int no, int cate, String name, int price, int hearts, boolean famOnly) {
            this.no = no;
            this.cate = cate;
            this.name = name;
            this.price = price;
            this.hearts = hearts;
            this.famOnly = famOnly;
        }
    }

    /** A payment order: a web page (card, phone, culture) or a bank transfer request. */
    public static class Order {
        public final int no;
        public final int memNo;
        public final Item item;
        /** "card", "phone", "culture" or "bank". */
        public final String kind;
        public String bankName;
        public String bankMobile;
        public boolean paid;

        public Order(int no, int memNo, Item item, String kind) {
            this.no = no;
            this.memNo = memNo;
            this.item = item;
            this.kind = kind;
        }
    }

    /** The membership item (set.pay.fam); 14 is the item number the app sends for it. */
    public static final int MEMBERSHIP = 14;

    public final List<Item> items = new ArrayList<Item>();
    /** Which payment methods other.pay offers a device ("android" or "tstore"): 1 all, 2 in-app only. */
    public final Map<String, Integer> payTypes = new HashMap<String, Integer>();
    public final List<Order> orders = new ArrayList<Order>();
    /** The membership's store product id. */
    public String membershipInappCode = "regular180";

    PaymentState() {
        String[] packs = {"50", "100", "210", "321", "550"};
        int[] won = {5000, 10000, 20000, 30000, 50000};
        for (int i = 0; i < packs.length; i++) {
            items.add(new Item(i + 1, 6, "하트 " + packs[i] + "개", won[i], Integer.parseInt(packs[i]), false));
        }
        items.get(1).defaultCheck = true;
        items.add(new Item(21, 7, "버스 승차권 1일", 10, 0, false));
        items.add(new Item(22, 7, "버스 승차권 3일", 25, 0, false));
        items.add(new Item(23, 7, "버스 승차권 7일", 50, 0, false));
        items.get(5).defaultCheck = true;
        items.add(new Item(31, 8, "연락처 열람권 1회", 10, 0, false));
        items.add(new Item(32, 8, "연락처 열람권 5회", 40, 0, false));
        items.add(new Item(33, 8, "연락처 열람권 10회", 70, 0, false));
        items.get(8).defaultCheck = true;
        items.add(new Item(41, 9, "누굴까", 30, 0, false));
        items.add(new Item(51, 10, "1일", 15, 0, true));
        items.add(new Item(MEMBERSHIP, 0, "정회원권", 33000, 0, false));
        payTypes.put("android", 1);
        payTypes.put("tstore", 2);
    }

    public Item item(int no) {
        for (Item item : items) {
            if (item.no == no) return item;
        }
        return null;
    }

    public Order order(int no) {
        return no >= 1 && no <= orders.size() ? orders.get(no - 1) : null;
    }

    Order add(int memNo, Item item, String kind) {
        Order order = new Order(orders.size() + 1, memNo, item, kind);
        orders.add(order);
        return order;
    }

    /**
     * Marks the order paid, as a gateway would on a completed payment, and gives the member what
     * was bought: the hearts of a heart pack, or membership.
     */
    public synchronized void complete(MemberState members, int orderNo) {
        Order order = order(orderNo);
        if (order.paid) return;
        order.paid = true;
        MemberState.Member member = members.member(order.memNo);
        if (order.item.no == MEMBERSHIP) member.type = "3";
        else member.hearts += order.item.hearts;
    }

    /**
     * The payment page of an order: it sends the app to the app's toapp:fail: callback, or to
     * toapp:success: once the order is paid.
     */
    public synchronized String page(String path) throws java.io.UnsupportedEncodingException {
        if (!path.startsWith("/pay/")) return null;
        Order order = order(Integer.parseInt(path.substring(5)));
        if (order == null) return null;
        String message = !order.paid ? "결제가 완료되지 않았습니다."
                : order.item.no == MEMBERSHIP ? "정회원 결제가 완료되었습니다." : order.item.name + " 충전이 완료되었습니다.";
        String callback = "toapp:" + (order.paid ? "success" : "fail") + ":" + java.net.URLEncoder.encode(message, "UTF-8");
        return "<html><body><script>location.href=\"" + callback + "\";</script></body></html>";
    }
}
