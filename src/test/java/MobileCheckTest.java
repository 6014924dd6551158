/*
 * Runs MobileCheck lookups against a local HTTP server that is started once for the class and set
 * as the JVM-wide HTTP proxy, so HTTP requests that use the default proxy settings reach it. The
 * tests cover single-number lookups, the empty result for malformed or unknown numbers, and a file
 * mode that either writes a dated CSV into an output folder or returns -1 when that folder is
 * missing.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * 通过 ip138 替身（stubs/Ip138Stub）测试查询
 */
public class MobileCheckTest {

	private static HttpServer stub;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startStub() throws Exception {
		// Port 0 lets the system pick a free port, and the line after next reads the chosen port
		// back from the server's address.
		stub = Ip138Stub.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.getAddress().getPort()));
	}

	@AfterClass
	public static void stopStub() {
		stub.stop(0);
	}

	@Test
	public void oneNumberGivesItsPlace() {
		assertEquals("北京市", MobileCheck.checkNumber("13800138000"));
		assertEquals("江苏省常州市", MobileCheck.checkNumber("13912345678"));
	}

	@Test
	public void invalidOrUnknownNumberGivesNothing() {
		// A ten-digit number, a leading 2 and a number with no known place each give the empty
		// string, not null.
		assertEquals("", MobileCheck.checkNumber("1380013800"));
		assertEquals("", MobileCheck.checkNumber("23800138000"));
		assertEquals("", MobileCheck.checkNumber("12345678901"));
	}

	@Test
	public void fileOfNumbersWritesCsv() throws Exception {
		File in = folder.newFile("nums.txt");
		Files.write(in.toPath(), "13800138000\n15012345678\nabc\n".getBytes(StandardCharsets.UTF_8));
		File out = folder.newFolder("out");

		assertEquals(1, MobileCheck.readFile(in.getPath(), out.getPath()));

		// The output name is the input file name in parentheses, then "result_", then today's date
		// as yyyyMMdd.
		String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// UTF-8 BOM，然后每行 号码,归属地
		byte[] csv = Files.readAllBytes(new File(out, "(nums.txt)result_" + date + ".csv").toPath());
		// Each row is expected to end with the platform line separator (%n), and the non-numeric
		// line keeps an empty place after its comma.
		assertEquals(String.format("\uFEFF13800138000,北京市%n15012345678,云南省昭通市%nabc,%n"),
				new String(csv, StandardCharsets.UTF_8));
	}

	@Test
	public void fileIntoMissingFolderFails() throws Exception {
		File in = folder.newFile("nums.txt");
		Files.write(in.toPath(), "13800138000\n".getBytes(StandardCharsets.UTF_8));

		// Writing into a folder that does not exist is expected to return -1 rather than throw.
		assertEquals(-1, MobileCheck.readFile(in.getPath(), new File(folder.getRoot(), "none").getPath()));
	}
}
