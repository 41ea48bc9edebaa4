package com.sytenia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the provider's customer server, which can't be had here. It answers every path that
 * the app's requests name, over HTTP on 127.0.0.1, in the formats the app reads, computed from its
 * own in-memory state: accounts, a small rate table, sent SMS, calls and credited receipts.
 * start() points the app at it through the system property sytenia.server.
 */
public class CustomerServer {

    public static final String CURRENCY = "USD";
    /** prefix, destination, cost per minute, SMS price */
    static final String[][] RATES = {
            {"44", "United Kingdom", "0.02", "0.05"},
            {"33", "France", "0.03", "0.06"},
            {"7", "Russia", "0.05", "0.07"},
            {"1", "USA", "0.01", "0.04"},
    };
    static final Map<String, BigDecimal> TOPUPS = new HashMap<String, BigDecimal>();

    static {
        TOPUPS.put("com.sytenia.topup1", new BigDecimal("1"));
        TOPUPS.put("com.sytenia.topup3", new BigDecimal("3"));
        TOPUPS.put("com.sytenia.topup5", new BigDecimal("5"));
        TOPUPS.put("com.sytenia.topup10", new BigDecimal("10"));
    }

    public static class Account {
        public String login;
        public String password;
        public String payCardId;
        public String email;
        public String phone;
        public BigDecimal balance = BigDecimal.ZERO;
        public final Set<String> confirmed = new HashSet<String>();
        public String pendingPhone;
        public String pendingCode;
        public final List<String> calls = new ArrayList<String>();
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
    /** umid to state: 0 sent, 1 dispatched, -1 error */
    private final Map<String, Integer> mSms = new HashMap<String, Integer>();
    private final Set<String> mSmsUndeliverable = new HashSet<String>();
    private final Set<String> mReceipts = new HashSet<String>();
    private final HttpServer mServer;

    private CustomerServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    /** Starts a server on a free port and points the app at it. */
    public static CustomerServer start() throws IOException {
        CustomerServer server = new CustomerServer();
        System.setProperty("sytenia.server", server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("sytenia.server");
        mServer.stop(0);
    }

    public synchronized Account account(String login) {
        return mAccounts.get(login);
    }

    /** Opens an account as signup does, for a test or the start to log in with. */
    public synchronized Account addAccount(String email, String phone, String balance) {
        Account a = new Account();
        a.login = String.valueOf(100001 + mAccounts.size());
        a.password = randomDigits(8);
        a.payCardId = randomDigits(12);
        a.email = email;
        a.phone = phone;
        a.balance = new BigDecimal(balance);
        mAccounts.put(a.login, a);
        return a;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> p = form(exchange.getRequestBody());
        String answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath(), p);
        }
        byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(String path, Map<String, String> p) {
        switch (path) {
            case "/signup.php":
                return signup(p);
            case "/forgotpassword.php":
                return forgot(p.get("pr_email"));
            case "/sms_delivery_check.php":
                return smsStates(p.get("umid"));
            default:
                break;
        }
        Account a = mAccounts.get(p.get("pr_login"));
        if (a == null || !a.password.equals(p.get("pr_password"))) {
            return "Error;Wrong login or password";
        }
        switch (path) {
            case "/android_userinfo.php":
                return "Ok;" + a.login + ";" + a.phone + ";" + money(a.balance);
            case "/callback.1.2.php":
                return callback(a, p.get("called"), p.get("calling"));
            case "/simulator_callback_lite.2.2.php":
            case "/simulator_callback_lite.php":
                return callbackPrice(a, p.get("called"), p.get("caller"));
            case "/simulator_lite.2.2.php":
            case "/simulator_lite.php":
                return voipPrice(a, p.get("called"));
            case "/call-history_lite.php":
                return history(a);
            case "/confirmation_addnumber.php":
                return addNumber(a, "+" + p.get("phonenumber"));
            case "/confirmation_checknumber.php":
                return checkNumber(a, p.get("code"));
            case "/sms_send.php":
                return sendSms(a, p.get("to"), p.get("text"), p.get("umid"));
            case "/check_receipt_android.php":
                return receipt(a, p.get("receipt"));
            default:
                return "Error;Unknown page " + path;
        }
    }

    private String signup(Map<String, String> p) {
        String email = p.get("email");
        String phone = p.get("phone");
        if (email == null || email.isEmpty() || phone == null || phone.isEmpty()) {
            return "Error;E-mail and phone number are needed";
        }
        for (Account a : mAccounts.values()) {
            if (email.equalsIgnoreCase(a.email)) {
                return "Error;This e-mail is already registered";
            }
        }
        String credit = p.get("credit");
        Account a = addAccount(email, phone, credit == null || credit.isEmpty() ? "0" : credit);
        return "Account created;" + a.payCardId + ";" + a.login + ";" + a.password;
    }

    private String forgot(String email) {
        for (Account a : mAccounts.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(email)) {
                return "Ok;Your login and password have been sent to " + a.email;
            }
        }
        return "Error;No account with the e-mail " + email;
    }

    private static String[] rate(String number) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        for (String[] rate : RATES) {
            if (digits.length() > rate[0].length() && digits.startsWith(rate[0])) {
                return rate;
            }
        }
        return null;
    }

    private static String minutes(Account a, String[] rate) {
        return a.balance.divide(new BigDecimal(rate[2]), 0, RoundingMode.DOWN).toPlainString();
    }

    private String callback(Account a, String called, String calling) {
        String[] rate = rate(calling);
        if (rate == null) {
            return "Error;Destination " + calling + " is not served";
        }
        if (a.balance.compareTo(new BigDecimal(rate[2])) < 0) {
            return "Error;Not enough balance for a call to " + rate[1];
        }
        a.calls.add("+" + calling);
        return "Ok;We call you back at +" + called + ";Destination: " + rate[1] + " +" + calling + ";"
                + rate[2] + ";" + minutes(a, rate) + ";" + CURRENCY;
    }

    private String callbackPrice(Account a, String called, String caller) {
        String[] rate = rate(caller);
        if (rate == null) {
            return "Error;Destination " + caller + " is not served";
        }
        return "Ok;+" + called + ";Destination: " + rate[1] + ";" + rate[1] + " +" + rate[0] + ";callback;"
                + rate[2] + ";" + minutes(a, rate) + ";" + CURRENCY + ";" + money(a.balance) + ";callback;" + rate[3];
    }

    private String voipPrice(Account a, String called) {
        String[] rate = rate(called);
        if (rate == null) {
            return "Error;Destination " + called + " is not served";
        }
        return "Ok;+" + called + ";" + minutes(a, rate) + ";" + rate[1] + " +" + rate[0] + ";" + rate[2] + ";"
                + rate[1] + ";" + money(a.balance) + ";voip;" + CURRENCY + ";" + rate[3];
    }

    private String history(Account a) {
        StringBuilder html = new StringBuilder("<html><body><table>");
        for (String call : a.calls) {
            html.append("<tr><td>").append(call).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    private String addNumber(Account a, String phone) {
        if (a.confirmed.contains(phone)) {
            return "Error;Already confirmed: " + phone;
        }
        a.pendingPhone = phone;
        a.pendingCode = randomDigits(5);
        return "Ok;The code has been sent by SMS to " + phone;
    }

    private String checkNumber(Account a, String code) {
        if (a.pendingCode == null || !a.pendingCode.equals(code)) {
            return "Error;Wrong confirmation code";
        }
        a.confirmed.add(a.pendingPhone);
        a.pendingPhone = null;
        a.pendingCode = null;
        return "Ok;Number confirmed";
    }

    private String sendSms(Account a, String to, String text, String umid) {
        if (to == null || to.isEmpty() || text == null || text.isEmpty()) {
            return "Error;Destination and text are needed";
        }
        String[] rate = rate(to);
        BigDecimal price = rate == null ? BigDecimal.ZERO : new BigDecimal(rate[3]);
        if ("check_rate".equals(umid)) {
            return "Ok;" + price.toPlainString() + ";" + CURRENCY;
        }
        if (a.balance.compareTo(price) < 0) {
            return "Error;Not enough balance for an SMS to +" + to;
        }
        a.balance = a.balance.subtract(price);
        mSms.put(umid, 0);
        if (rate == null) {
            mSmsUndeliverable.add(umid);
        }
        return "Ok;Message sent;" + price.toPlainString() + ";" + CURRENCY;
    }

    /** A message is dispatched when it is first checked, or fails if its destination is not served. */
    private String smsStates(String umids) {
        StringBuilder states = new StringBuilder();
        for (String umid : (umids == null ? "" : umids).split(";")) {
            Integer state = mSms.get(umid);
            if (state == null) {
                state = -1;
            } else if (state == 0) {
                state = mSmsUndeliverable.contains(umid) ? -1 : 1;
                mSms.put(umid, state);
            }
            states.append(states.length() == 0 ? "" : ";").append(state);
        }
        return states.toString();
    }

    private String receipt(Account a, String json) {
        String order = jsonField(json, "orderId");
        BigDecimal amount = TOPUPS.get(jsonField(json, "productId"));
        if (order == null || amount == null) {
            return "Error;Bad receipt";
        }
        if (!mReceipts.add(order)) {
            return "Error;This receipt has already been credited";
        }
        a.balance = a.balance.add(amount);
        return "Ok;" + money(amount) + ";" + money(a.balance);
    }

    private static String jsonField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json == null ? "" : json);
        return m.find() ? m.group(1) : null;
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private String randomDigits(int count) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + mRandom.nextInt(9));
        while (sb.length() < count) {
            sb.append(mRandom.nextInt(10));
        }
        return sb.toString();
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
