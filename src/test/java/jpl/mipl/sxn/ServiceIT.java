package jpl.mipl.sxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the built war in an embedded Tomcat 9 as context /ts, unpacked to webapps/ts beside a
 * bin/ folder that is user.dir, as JavaMethod expects, and calls it over HTTP.
 */
public class ServiceIT {
    /**
     * One server and its folders are set up once in start and shared by every test in the class.
     */
    private static Tomcat tomcat;
    private static File base, war, confDir, dataDir;
    private static String jar;
    private static final HttpClient client = HttpClient.newHttpClient();

    @BeforeClass
    public static void start() throws Exception {
        // base serves as Tomcat's base directory. The war goes under webapps so it unpacks to
        // webapps/ts, which is where the jar path below points.
        base = Files.createTempDirectory("ts").toFile();
        war = new File(base, "webapps/ts.war");
        FileUtils.copyFile(new File("target/ts.war"), war);
        jar = new File(base, "webapps/ts/WEB-INF/lib/sxn.jar").getPath();
        confDir = new File(base, "conf");
        dataDir = new File(base, "data");
        // echo runs /bin/echo -n, so stdout has no trailing newline and tests can compare it
        // exactly. Its version and description appear in the app listing and details.
        conf("echo", "type=executable\nversion=1.0\ndescription=says hello\npath=/bin/echo\narguments=-n [<greeting>] <name>");
        conf("opts", "type=executable\npath=/bin/echo\narguments=-<opts>(a|b) <words>...\nrequiredOptions=a");
        conf("touch", "type=executable\npath=/usr/bin/touch\narguments=<file>\nresults=out.txt, other.txt");
        // broken is a method conf with no method property. Loading it fails, which drives the
        // listing and mail tests.
        conf("broken", "type=method\npath=/x");
        conf("doit", "type=method\nmethod=jpl.mipl.sxn.Example.doit\npath=" + jar + "\nconstructor_arguments=<String:foo>");
        conf("doit2", "type=method.static\nmethod=jpl.mipl.sxn.Example.doit2\npath=" + jar + "\nmethod_arguments=<String:foo> <String:str>");
        conf("main", "type=method.static.main\nmethod=jpl.mipl.sxn.Example.main\npath=" + jar + "\nmethod_arguments=<String:foo> <String:str>");
        // A constructor argument without angle brackets is a constant, so fixed needs no query
        // input.
        conf("fixed", "type=method\nmethod=jpl.mipl.sxn.Example.doit\npath=" + jar + "\nconstructor_arguments=fixed");
        conf("fail", "type=method\nmethod=jpl.mipl.sxn.Example.fail\npath=" + jar);
        // len constructs a java.lang.String from s and calls length on it, so its rv is a JSON
        // number.
        conf("len", "type=method\nmethod=java.lang.String.length\npath=" + jar + "\nconstructor_arguments=<String:s>");
        // These properties are set before tomcat.start because the webapp reads them when it
        // starts. user.dir points at base/bin to give the layout the class comment describes.
        System.setProperty("sxn.application_conf_dir", confDir.getPath());
        System.setProperty("sxn.ts_data_dir_top", dataDir.getPath());
        System.setProperty("user.dir", new File(base, "bin").getPath());

        tomcat = new Tomcat();
        tomcat.setBaseDir(base.getPath());
        // Port 0 lets the system choose a free port. getConnector creates the connector before
        // start, and send later reads its actual port.
        tomcat.setPort(0);
        tomcat.getConnector();
        tomcat.setAddDefaultWebXmlToWebapp(false);
        tomcat.addWebapp("/ts", war.getPath());
        tomcat.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
        FileUtils.deleteQuietly(base);
    }

    private static void conf(String name, String text) throws Exception {
        FileUtils.writeStringToFile(new File(confDir, name + ".conf"), text, StandardCharsets.UTF_8);
    }

    /**
     * A null body sends a GET; any other body, even an empty string, sends a POST.
     */
    private static HttpResponse<String> send(String path, String postBody) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(
                URI.create("http://localhost:" + tomcat.getConnector().getLocalPort() + path));
        if (postBody != null) request.POST(HttpRequest.BodyPublishers.ofString(postBody));
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static JsonObject get(String path) throws Exception {
        HttpResponse<String> response = send(path, null);
        // Any status other than 200 fails the test, with the body shown as the message. App and
        // internal errors arrive as 200 JSON, so they can still be inspected.
        assertEquals(response.body(), 200, response.statusCode());
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    private static String errorType(JsonObject answer) {
        return answer.getAsJsonObject("error").get("type").getAsString();
    }

    private static String errorMessage(JsonObject answer) {
        return answer.getAsJsonObject("error").get("message").getAsString();
    }

    @Test
    public void initNeedsTheConfFolderAndRetriesOnTheNextRequest() throws Exception {
        // A second context from the same war makes init run again. With the conf folder missing,
        // the first request gets 500; once the property is restored, the next request on that
        // context gets 200.
        tomcat.addWebapp("/other", war.getPath());
        try {
            System.setProperty("sxn.application_conf_dir", new File(base, "missing").getPath());
            assertEquals(500, send("/other/", null).statusCode());
        } finally {
            // The property is restored in finally, so a failed assertion here does not break the
            // other tests that share it.
            System.setProperty("sxn.application_conf_dir", confDir.getPath());
        }
        assertEquals(200, send("/other/", null).statusCode());
    }

    @Test
    public void listsReadableConfsInNameOrderSkippingBrokenOnes() throws Exception {
        // Applications are listed in name order, and broken is missing because its conf fails to
        // load. The answer still carries an error object of type n/a and echoes the HTTP method.
        JsonObject answer = get("/ts/");
        JsonArray apps = answer.getAsJsonArray("applications");
        StringBuilder names = new StringBuilder();
        apps.forEach(app -> names.append(app.getAsJsonObject().get("name").getAsString()).append(' '));
        assertEquals("doit doit2 echo fail fixed len main opts touch ", names.toString());
        assertEquals("n/a", errorType(answer));
        assertEquals("GET", answer.get("method").getAsString());
        assertEquals("1.0", answer.getAsJsonObject("ts").get("version").getAsString());
    }

    @Test
    public void showsAnApp() throws Exception {
        JsonObject echo = get("/ts/echo/");
        assertEquals("says hello", echo.get("description").getAsString());
        assertEquals("executable", echo.get("type").getAsString());
        JsonObject usage = echo.getAsJsonObject("usage");
        assertEquals("-n [<greeting>] <name>", usage.get("arguments").getAsString());
        // argumentDetails follows the order of the arguments line, so index 1 is [<greeting>],
        // after the constant -n.
        JsonObject greeting = usage.getAsJsonArray("argumentDetails").get(1).getAsJsonObject();
        assertEquals("greeting", greeting.get("name").getAsString());
        assertTrue(greeting.get("isOptional").getAsBoolean());

        JsonObject doit = get("/ts/doit/").getAsJsonObject("usage");
        assertEquals("<String:foo>", doit.getAsJsonArray("constructorArguments").get(0).getAsString());
        // A conf with no method_arguments still reports an empty methodArguments array.
        assertEquals(0, doit.getAsJsonArray("methodArguments").size());
    }

    @Test
    public void runsAnExecutableWithQueryArguments() throws Exception {
        // Query keys match argument names, and values reach the command in the order of the
        // arguments line, not the query: greeting=hi comes before name=bob. The hash is 32
        // characters.
        JsonObject result = get("/ts/echo?name=bob&greeting=hi").getAsJsonObject("result");
        assertEquals("hi bob", result.get("stdout").getAsString());
        assertEquals(0, result.get("rv").getAsInt());
        assertTrue(result.get("success").getAsBoolean());
        assertEquals(32, result.get("hash").getAsString().length());

        // The optional greeting may be left out, = signs inside a value pass through unchanged,
        // and %20 decodes to a space inside one value.
        assertEquals("bob", get("/ts/echo?name=bob").getAsJsonObject("result").get("stdout").getAsString());
        assertEquals("YWJj==", get("/ts/echo?name=YWJj==").getAsJsonObject("result").get("stdout").getAsString());
        assertEquals("bob smith", get("/ts/echo?name=bob%20smith").getAsJsonObject("result").get("stdout").getAsString());
    }

    @Test
    public void refusesUnknownAndMissingArguments() throws Exception {
        // A missing required argument and an unknown key are both user errors of type app, still
        // answered with status 200. An unknown application gives 500.
        JsonObject missing = get("/ts/echo");
        assertEquals("app", errorType(missing));
        assertTrue(errorMessage(missing).endsWith("Missing input for required argument: 'name'"));
        JsonObject unknown = get("/ts/echo?name=x&bogus=1");
        assertEquals("app", errorType(unknown));
        assertTrue(errorMessage(unknown).contains("unknown keyed argument name: 'bogus'"));
        assertEquals(500, send("/ts/nothere", null).statusCode());
    }

    @Test
    public void checksOptionsAgainstAllowablesAndRequiredOptions() throws Exception {
        // opts=ab passes the allowables and includes the required a. ac fails the allowables, and
        // b alone lacks the required option.
        assertEquals("-ab x y\n", get("/ts/opts?opts=ab&words=x%20y").getAsJsonObject("result").get("stdout").getAsString());
        assertTrue(errorMessage(get("/ts/opts?opts=ac&words=x")).contains("argument ac is not allowed"));
        assertTrue(errorMessage(get("/ts/opts?opts=b&words=x")).contains("One of the required options was not specified"));
    }

    @Test
    public void runsAnExecutableWithAJsonBody() throws Exception {
        // A JSON body sent by POST supplies the keyed arguments, and the answer echoes POST as the
        // method.
        HttpResponse<String> response = send("/ts/echo", "{\"name\":\"ann\"}");
        JsonObject answer = JsonParser.parseString(response.body()).getAsJsonObject();
        assertEquals("ann", answer.getAsJsonObject("result").get("stdout").getAsString());
        assertEquals("POST", answer.get("method").getAsString());
    }

    @Test
    public void listsTheResultFilesTheRunLeftAndServesThem() throws Exception {
        // Of the two names in results, only out.txt exists after touch, so files holds one URL of
        // the form /ts/result/<32 hex>/out.txt, and that URL can be fetched.
        JsonObject result = get("/ts/touch?file=out.txt").getAsJsonObject("result");
        JsonArray files = result.getAsJsonArray("files");
        assertEquals(1, files.size());
        String url = files.get(0).getAsString();
        assertTrue(url, url.matches("/ts/result/[0-9a-f]{32}/out.txt"));
        assertEquals(200, send(url, null).statusCode());
    }

    @Test
    public void servesAFileFromTheDataFolder() throws Exception {
        String hash = get("/ts/echo?name=x").getAsJsonObject("result").get("hash").getAsString();
        // A file placed in the data folder under a run's hash is served as text/plain, and a POST
        // to the same URL serves it too. A name starting with .. is refused with 500.
        FileUtils.writeStringToFile(new File(dataDir, hash + "/note.txt"), "kept", StandardCharsets.UTF_8);
        HttpResponse<String> response = send("/ts/result/" + hash + "/note.txt", null);
        assertEquals("kept", response.body());
        assertEquals("text/plain", response.headers().firstValue("Content-Type").get());
        assertEquals("kept", send("/ts/result/" + hash + "/note.txt", "").body());
        assertEquals(500, send("/ts/result/" + hash + "/..note.txt", null).statusCode());
    }

    @Test
    public void wrapsAnswersForAJsonpCallback() throws Exception {
        // jsonpCallback wraps the JSON as name(...), and a dotted name such as ns.cb is accepted.
        // A name with an empty part (a..b) and outputFormat=xml both give 500.
        HttpResponse<String> run = send("/ts/echo?name=bob&jsonpCallback=cb", null);
        assertEquals(200, run.statusCode());
        assertTrue(run.body(), run.body().startsWith("cb({") && run.body().endsWith("})"));
        assertTrue(run.body().contains("\"stdout\":\"bob\""));
        assertTrue(send("/ts/?jsonpCallback=ns.cb", null).body().startsWith("ns.cb({\"applications\""));
        assertEquals(500, send("/ts/echo?name=bob&jsonpCallback=a..b", null).statusCode());
        assertEquals(500, send("/ts/echo?name=bob&outputFormat=xml", null).statusCode());
    }

    @Test
    public void runsAMethodOnAnInstance() throws Exception {
        // doit returns its constructor argument, len's rv is a number, and fixed uses its constant
        // constructor argument. doit without foo is an app error naming the missing argument.
        assertEquals("abc", get("/ts/doit?foo=abc").getAsJsonObject("result").get("rv").getAsString());
        JsonPrimitive length = get("/ts/len?s=abcd").getAsJsonObject("result").getAsJsonPrimitive("rv");
        assertTrue(length.isNumber());
        assertEquals(4, length.getAsInt());
        assertEquals("fixed", get("/ts/fixed").getAsJsonObject("result").get("rv").getAsString());
        JsonObject missing = get("/ts/doit");
        assertEquals("app", errorType(missing));
        assertTrue(errorMessage(missing).endsWith("Missing argument: foo"));
    }

    @Test
    public void runsAStaticMethodInTheSessionFolder() throws Exception {
        // A static method runs in the session folder for its hash, so output.dat is served under
        // that hash. Quotes, a comma and spaces in a value arrive intact.
        String hash = get("/ts/doit2?foo=a&str=hello").getAsJsonObject("result").get("hash").getAsString();
        assertEquals("hello", send("/ts/result/" + hash + "/output.dat", null).body());
        hash = get("/ts/doit2?foo=a&str=say%20%22hi%22,%20bob").getAsJsonObject("result").get("hash").getAsString();
        assertEquals("say \"hi\", bob", send("/ts/result/" + hash + "/output.dat", null).body());
    }

    @Test
    public void runsAStaticMainAndStopsItsExit() throws Exception {
        // With a single word, main writes output.dat. With a value containing a space, it prints
        // usage to stderr and its exit is refused. The refusal shows as a SecurityException in the
        // result, while the server keeps answering.
        String hash = get("/ts/main?foo=a&str=hi").getAsJsonObject("result").get("hash").getAsString();
        assertEquals("hi", send("/ts/result/" + hash + "/output.dat", null).body());

        JsonObject result = get("/ts/main?foo=a&str=two%20words").getAsJsonObject("result");
        assertTrue(result.get("exception").getAsString().startsWith("java.lang.SecurityException"));
        assertEquals("Usage: foo str\n", result.get("stderr").getAsString());
    }

    @Test
    public void reportsTheExceptionAMethodThrows() throws Exception {
        // An exception thrown by the invoked method is reported in result.exception as its
        // toString, with status 200.
        assertEquals("jpl.mipl.sxn.ExampleException: oops",
                get("/ts/fail").getAsJsonObject("result").get("exception").getAsString());
    }

    @Test
    public void mailsAnInternalFailureAndAnswersWithoutAMailServer() throws Exception {
        // A local SMTP server on port 2525 receives the mail sent for an internal error.
        GreenMail smtp = new GreenMail(new ServerSetup(2525, "localhost", "smtp"));
        smtp.start();
        JsonObject answer;
        try {
            answer = get("/ts/broken");
            // The test waits up to 5 seconds for one mail, then checks its recipient, a subject
            // that includes the host name, and a body quoting the conf error.
            assertTrue(smtp.waitForIncomingEmail(5000, 1));
            MimeMessage[] mails = smtp.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals("admin@localhost", mails[0].getAllRecipients()[0].toString());
            assertEquals("Tools Service Failure on " + InetAddress.getLocalHost().getHostName(), mails[0].getSubject());
            assertTrue(GreenMailUtil.getBody(mails[0]).contains("Must specify Java method"));
        } finally {
            smtp.stop();
        }
        // After the SMTP server is stopped, the same request still answers with type internal, so
        // the reply does not depend on mail delivery.
        assertEquals("internal", errorType(answer));
        assertTrue(errorMessage(answer).startsWith("jpl.mipl.sxn.ConfigException: Must specify Java method"));

        assertEquals("internal", errorType(get("/ts/broken")));
    }
}
