/*
 * ip138 号码服务的替身（stand-in）：这台机器连不上 ip138，
 * 所以在 127.0.0.1 上开一个小 HTTP 服务，提供 /search.asp，
 * 用 libphonenumber 的 geocoder 算出号码归属地。
 * 用法：java Ip138Stub 端口；程序用 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=端口 连过来。
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Locale;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Ip138Stub {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/search.asp", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String mobile = "";
				for (String param : ex.getRequestURI().getQuery().split("&")) {
					if (param.startsWith("mobile="))
						mobile = param.substring("mobile=".length());
				}
				StringBuilder sb = new StringBuilder("<html><body><table>");
				try {
					PhoneNumber number = PhoneNumberUtil.getInstance().parse(mobile, "CN");
					String place = PhoneNumberOfflineGeocoder.getInstance()
							.getDescriptionForNumber(number, Locale.CHINESE);
					// 不认识的号码：页面里没有 tdc2
					if (!"".equals(place))
						sb.append("<tr><td class=\"tdc2\">").append(number.getNationalNumber())
								.append("</td><td class=\"tdc2\">").append(place).append("</td></tr>");
				} catch (NumberParseException e) {
				}
				byte[] body = sb.append("</table></body></html>").toString().getBytes("utf-8");
				ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String args[]) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
