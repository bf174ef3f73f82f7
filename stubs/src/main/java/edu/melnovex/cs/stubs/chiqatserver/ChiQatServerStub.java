package edu.melnovex.cs.stubs.chiqatserver;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the ChiQat tutoring server (https://www.learning-host.example/chiqat/server) that
 * ChiQatServerCom talks to: the same JSON POST endpoints under /chiqat/server and the GET of
 * licenses/licenses.xml, doing the real work on a JSON data file (see ServerData). Sign-up prints
 * the generated password instead of e-mailing it. Listens on 127.0.0.1 only.
 *
 * <pre>java -cp "Bin/lib/*" edu.melnovex.cs.stubs.chiqatserver.ChiQatServerStub --port=8080 --data=state.json
 *   [--log=entries.log] [--server-version=0.1.0] [--min-client-version=0.3.0] [--latest-client-version=0.3.3]</pre>
 * A missing data file is created from the shipped data (chiqat-server-data.json next to this class).
 * Form posts to any other path ending in /log.php (a lesson's own log server, e.g. the binary search
 * tree lesson's http://127.0.0.1:port/ilist-1.0/server/log.php) are stored in the log too and
 * answered with "1".
 */
public class ChiQatServerStub
{
	public static final String BASE = "/chiqat/server";

	private final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.enable(SerializationFeature.INDENT_OUTPUT);
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> outbox = new LinkedHashMap<>();
	private final File dataFile;
	private final File logFile;
	private final ServerData data;
	private HttpServer http;
	/** "METHOD path -> status" of every request served, oldest first. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	public String serverVersion = "0.1.0";
	public String minClientVersion = "0.3.0";
	public String latestClientVersion = "0.3.3";

	public ChiQatServerStub(File dataFile, File logFile) throws IOException
	{
		this.dataFile = dataFile;
		this.logFile = logFile;
		if (!dataFile.exists())
		{
			try (InputStream in = ChiQatServerStub.class.getResourceAsStream("chiqat-server-data.json"))
			{
				Files.copy(in, dataFile.toPath());
			}
		}
		data = mapper.readValue(dataFile, ServerData.class);
	}

	/** Starts listening on 127.0.0.1:port (0 = a free port). */
	public ChiQatServerStub start(int port) throws IOException
	{
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(BASE + "/", this::handle);
		http.createContext("/", this::handleFormLog);
		http.start();
		return this;
	}

	public void stop()
	{
		http.stop(0);
	}

	public int getPort()
	{
		return http.getAddress().getPort();
	}

	public File getLogFile()
	{
		return logFile;
	}

	public String getUrl()
	{
		return "http://127.0.0.1:" + getPort() + BASE;
	}

	/** The last password "e-mailed" to this address by sign-up, or null. */
	public synchronized String passwordSentTo(String email)
	{
		return outbox.get(email.toLowerCase());
	}

	public synchronized ServerData getData()
	{
		return data;
	}

	private void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath().substring(BASE.length());
		int status = 200;
		byte[] out;
		String type = "application/json; charset=UTF-8";
		try
		{
			if (path.equals("/licenses/licenses.xml") && ex.getRequestMethod().equals("GET"))
			{
				out = licensesXml().getBytes(StandardCharsets.UTF_8);
				type = "text/xml; charset=UTF-8";
			}
			else if (!ex.getRequestMethod().equals("POST"))
			{
				status = 405;
				out = new byte[0];
			}
			else
			{
				// ChiQatServerCom sends its JSON as ISO-8859-1 without naming a charset
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
				JsonNode req = body.isBlank() ? mapper.createObjectNode() : mapper.readTree(body);
				ObjectNode res = answer(path, req);
				if (res == null)
				{
					status = 404;
					out = new byte[0];
				}
				else
				{
					out = mapper.writeValueAsBytes(res);
				}
			}
		}
		catch (Exception e)
		{
			status = 400;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		System.out.println(ex.getRequestMethod() + " " + path + " -> " + status);
		requests.add(ex.getRequestMethod() + " " + path + " -> " + status);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}

	/** Form fields (session, message_num, user, time, problem, type, data) posted to .../log.php. */
	private void handleFormLog(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		int status = 404;
		byte[] out = new byte[0];
		if (path.endsWith("/log.php") && ex.getRequestMethod().equals("POST"))
		{
			ObjectNode entry = mapper.createObjectNode();
			entry.put("path", path);
			for (String field : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
			{
				String[] kv = field.split("=", 2);
				entry.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			synchronized (this)
			{
				appendLog(List.of(entry));
			}
			status = 200;
			out = "1\n".getBytes(StandardCharsets.UTF_8);
		}
		System.out.println(ex.getRequestMethod() + " " + path + " -> " + status);
		requests.add(ex.getRequestMethod() + " " + path + " -> " + status);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}

	private synchronized ObjectNode answer(String path, JsonNode req) throws IOException
	{
		ObjectNode res = mapper.createObjectNode();
		res.put("result", "S_OK");
		switch (path)
		{
		case "/version.php":
			res.put("server_version", serverVersion);
			res.put("minimum_client_version", minClientVersion);
			res.put("latest_client_version", latestClientVersion);
			break;
		case "/signup.php":
			res.put("result", signUp(req));
			break;
		case "/user.php":
			ServerData.Account a = find(req.path("email_addr").asText());
			if (a == null || !a.password_sha256.equals(sha256(req.path("password").asText())))
			{
				res.put("result", "E_InvalidLogin");
				break;
			}
			ObjectNode info = res.putObject("user_info");
			info.put("id", a.id);
			info.put("first_name", a.first_name);
			info.put("last_name", a.last_name);
			info.put("privileges", a.privileges);
			info.put("consent_research", a.consent_research);
			info.put("consent_share", a.consent_share);
			info.put("bin_user_info", a.bin_user_info);
			break;
		case "/log.php":
			appendLog(req.path("entries"));
			break;
		case "/getcontrolinfo.php":
			ArrayNode users = res.putArray("users");
			int uid = req.path("user_id").asInt(-1);
			for (ServerData.Account u : data.users)
			{
				if (uid == -1 || uid == u.id)
				{
					users.add(controlInfo(u));
				}
			}
			break;
		case "/setcontrolinfo.php":
			setControlInfo(req);
			break;
		case "/getproblemstate.php":
			ArrayNode states = res.putArray("states");
			for (ServerData.State s : data.problem_states)
			{
				if (s.user_id == req.path("user_id").asInt(-1))
				{
					states.add(mapper.valueToTree(s));
				}
			}
			break;
		case "/setproblemstate.php":
			setProblemStates(req);
			break;
		default:
			return null;
		}
		res.put("debug", "");
		return res;
	}

	private String signUp(JsonNode req) throws IOException
	{
		String email = req.path("email_addr").asText().trim();
		if (find(email) != null)
		{
			return "E_EmailExists";
		}
		ServerData.Account a = new ServerData.Account();
		a.id = data.next_user_id++;
		a.email = email;
		a.first_name = req.path("first_name").asText();
		a.last_name = req.path("last_name").asText();
		a.profession = req.path("profession").asText();
		a.school = req.path("school").asText();
		a.year_of_birth = req.path("year_of_birth").asInt();
		a.consent_research = req.path("agree_to_research").asBoolean() ? 1 : 0;
		a.consent_share = req.path("agree_to_data_sharing").asBoolean() ? 1 : 0;
		String password = newPassword();
		a.password_sha256 = sha256(password);
		data.users.add(a);
		save();
		outbox.put(email.toLowerCase(), password);
		// stands in for the e-mail the real server sends
		System.out.println("signup.php: new user " + a.id + " " + email + " password: " + password);
		return "S_OK";
	}

	private ObjectNode controlInfo(ServerData.Account u)
	{
		ObjectNode n = mapper.createObjectNode();
		n.put("id", u.id);
		n.put("email", u.email);
		n.put("first_name", u.first_name);
		n.put("last_name", u.last_name);
		n.put("woe_access", u.woe_access);
		n.put("privileges", u.privileges);
		n.put("analogies", u.analogies);
		n.put("problem_access", u.problem_access);
		return n;
	}

	private void setControlInfo(JsonNode req) throws IOException
	{
		for (JsonNode row : req.path("users"))
		{
			int id = row.path("id").asInt(-1);
			if (id == -1)
			{
				// imported from CSV: matched by e-mail, only woe_access is meant
				ServerData.Account a = find(row.path("email").asText());
				if (a != null)
				{
					a.woe_access = row.path("woe_access").asInt(a.woe_access);
				}
				continue;
			}
			for (ServerData.Account a : data.users)
			{
				if (a.id == id)
				{
					a.first_name = row.path("first_name").asText(a.first_name);
					a.last_name = row.path("last_name").asText(a.last_name);
					a.woe_access = row.path("woe_access").asInt(a.woe_access);
					a.privileges = row.path("privileges").asInt(a.privileges);
					a.analogies = row.path("analogies").asInt(a.analogies);
					a.problem_access = row.path("problem_access").asInt(a.problem_access);
				}
			}
		}
		save();
	}

	private void setProblemStates(JsonNode req) throws IOException
	{
		for (JsonNode row : req.path("states"))
		{
			ServerData.State in = mapper.treeToValue(row, ServerData.State.class);
			ServerData.State found = null;
			for (ServerData.State s : data.problem_states)
			{
				if (s.user_id == in.user_id && s.lesson_id == in.lesson_id && s.problem_id == in.problem_id)
				{
					found = s;
				}
			}
			if (found == null)
			{
				in.id = data.next_state_id++;
				data.problem_states.add(in);
			}
			else
			{
				found.state = in.state;
			}
		}
		save();
	}

	private void appendLog(Iterable<JsonNode> entries) throws IOException
	{
		try (Writer w = Files.newBufferedWriter(logFile.toPath(), StandardCharsets.UTF_8,
				StandardOpenOption.CREATE, StandardOpenOption.APPEND))
		{
			for (JsonNode entry : entries)
			{
				w.write(entry.toString() + "\n");
			}
		}
	}

	private String licensesXml()
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<configuration>\n");
		synchronized (this)
		{
			for (ServerData.License l : data.licenses)
			{
				sb.append("  <Licenses Institution=\"").append(escape(l.institution))
						.append("\" License=\"").append(escape(l.license)).append("\"/>\n");
			}
		}
		return sb.append("</configuration>\n").toString();
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private ServerData.Account find(String email)
	{
		for (ServerData.Account a : data.users)
		{
			if (a.email.equalsIgnoreCase(email.trim()))
			{
				return a;
			}
		}
		return null;
	}

	private void save() throws IOException
	{
		File tmp = new File(dataFile.getPath() + ".tmp");
		mapper.writeValue(tmp, data);
		Files.move(tmp.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private String newPassword()
	{
		String chars = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++)
		{
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	public static String sha256(String s)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
			{
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException
	{
		Map<String, String> opt = new LinkedHashMap<>();
		for (String arg : args)
		{
			String[] kv = arg.replaceFirst("^--", "").split("=", 2);
			opt.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		String dataPath = opt.getOrDefault("data", "chiqat-server-state.json");
		ChiQatServerStub server = new ChiQatServerStub(new File(dataPath),
				new File(opt.getOrDefault("log", dataPath + ".log")));
		server.serverVersion = opt.getOrDefault("server-version", server.serverVersion);
		server.minClientVersion = opt.getOrDefault("min-client-version", server.minClientVersion);
		server.latestClientVersion = opt.getOrDefault("latest-client-version", server.latestClientVersion);
		server.start(Integer.parseInt(opt.getOrDefault("port", "8080")));
		System.out.println("ChiQat server stand-in at " + server.getUrl() + " (data " + dataPath
				+ ", log " + server.logFile + ", version " + server.serverVersion + ", clients "
				+ server.minClientVersion + " .. " + server.latestClientVersion + ")");
	}
}
