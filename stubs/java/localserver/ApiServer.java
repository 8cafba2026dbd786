/*
 * Stand-in for the app's API server, for local runs and tests: the JDK's HTTP server on 127.0.0.1,
 * answering every path the app calls. The catalogue (sections, races, results) is read at start from
 * a data file (stubs/data/api-data.json). Per-device state (pins, favourites, alerts, watched races,
 * devices, subscriptions, share codes) lives in memory only, made by the app's own calls. Every
 * answer is computed from the catalogue, the posted fields and that state.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer implements HttpHandler {
	private static final long DAY = 86400;
	private static final String NO_TIME = "00:59:59.999";

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final long mStart = now();
	private final JSONObject mData;
	private final Map<Integer, JSONObject> mSections = new LinkedHashMap<>();
	private final Map<Integer, JSONObject> mRaces = new LinkedHashMap<>();
	private final Map<Integer, String> mSeries = new HashMap<>();
	// Results, computed once from the lap times: session ID -> {ID, Name, SortMode, Categories},
	// its race, its SortedCompetitors; competitor ID -> CompetitorDetails.
	private final Map<Integer, JSONObject> mSessions = new LinkedHashMap<>();
	private final Map<Integer, Integer> mSessionRace = new HashMap<>();
	private final Map<Integer, JSONArray> mSorted = new HashMap<>();
	private final Map<Integer, JSONObject> mCompetitors = new HashMap<>();
	private final Map<String, Device> mDevices = new HashMap<>();
	private final Map<String, Subscription> mShareCodes = new HashMap<>();
	private final Random mRandom = new Random();
	private int mNextID = 1;

	private static class Device {
		final String id;
		String token, fcm, appVersion, name, type = "2";
		final Set<Integer> pinRaces = new LinkedHashSet<>(), pinSeries = new LinkedHashSet<>();
		final Set<Integer> favRaces = new LinkedHashSet<>(), watched = new LinkedHashSet<>();
		final Map<String, JSONObject> favRacers = new LinkedHashMap<>();
		final Map<Integer, Boolean> notify = new HashMap<>();
		final Map<Integer, List<JSONObject>> names = new HashMap<>();
		final Map<String, int[]> longLap = new HashMap<>();
		Subscription sub;
		Device(String id) { this.id = id; }
	}

	private static class Subscription {
		String name, primary, token, order;
		long expiry;
		final Map<String, String> members = new LinkedHashMap<>(); // deviceID -> date added
	}

	/** A refused request: HTTP 200 with Successful false (successful on /Info/) and the message. */
	private static class Refusal extends RuntimeException {
		Refusal(String message) { super(message); }
	}

	public static ApiServer start(int port, File dataFile) {
		try {
			return new ApiServer(port, dataFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		ApiServer server = start(port, new File(args.length > 1 ? args[1] : "stubs/data/api-data.json"));
		System.out.println("API server at http://127.0.0.1:" + server.getPort()
				+ " (run the app with -Dracemonitor.apiHost=http://127.0.0.1:" + server.getPort() + ")");
	}

	private ApiServer(int port, File dataFile) throws IOException {
		try {
			mData = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
			JSONArray a = mData.getJSONArray("Sections");
			for (int i = 0; i < a.length(); i++) mSections.put(a.getJSONObject(i).getInt("ID"), a.getJSONObject(i));
			a = mData.getJSONArray("Series");
			for (int i = 0; i < a.length(); i++) mSeries.put(a.getJSONObject(i).getInt("ID"), a.getJSONObject(i).getString("Name"));
			a = mData.getJSONArray("Races");
			for (int i = 0; i < a.length(); i++) {
				JSONObject race = a.getJSONObject(i);
				mRaces.put(race.getInt("ID"), race);
				JSONArray groups = race.optJSONArray("Results");
				for (int g = 0; groups != null && g < groups.length(); g++) {
					JSONArray sessions = groups.getJSONObject(g).getJSONArray("Sessions");
					for (int s = 0; s < sessions.length(); s++) prepareSession(race.getInt("ID"), sessions.getJSONObject(s));
				}
			}
		} catch (JSONException e) {
			throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
		}
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mExecutor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "ApiServer");
			t.setDaemon(true);
			return t;
		});
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", this);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		boolean legacy = path.startsWith("/Info/");
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			if (path.equals("/v2/Info/BackgroundImage")) {
				body = png(need(p, "prefix"), "true".equals(p.get("tablet")));
				type = "image/png";
			} else {
				JSONObject out;
				synchronized (this) {
					out = answer(path, p);
				}
				if (out == null) {
					status = 404;
					out = fail("Unknown path " + path, legacy);
				}
				body = out.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Refusal e) {
			body = fail(e.getMessage(), legacy).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException | RuntimeException e) {
			status = 500;
			body = fail("Server error: " + e, legacy).toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** The JSON answer for a POST path, or null for an unknown path. */
	private JSONObject answer(String path, Map<String, String> p) throws JSONException {
		long now = now();
		int section = optInt(p, "appSectionID", 0);
		switch (path) {
			// Device, menu and directory
			case "/v2/Info/RegisterDevice": {
				Device d = dev(need(p, "deviceID"));
				if (opt(p, "deviceToken") != null) d.token = opt(p, "deviceToken");
				if (opt(p, "c2dm") != null) d.fcm = opt(p, "c2dm");
				if (opt(p, "appVersion") != null) d.appVersion = opt(p, "appVersion");
				return ok();
			}
			case "/local/Devices": { // the stand-in's own listing (no app call): the devices a push would reach
				JSONArray list = new JSONArray();
				for (Device d : mDevices.values()) {
					if (d.fcm != null) list.put(new JSONObject().put("DeviceID", d.id).put("DeviceToken", nvl(d.token)).put("FCMToken", d.fcm));
				}
				return ok().put("Devices", list);
			}
			case "/v2/Info/AppSections": {
				JSONArray sections = new JSONArray();
				for (JSONObject s : mSections.values()) {
					sections.put(new JSONObject().put("ID", s.getInt("ID")).put("Name", s.getString("Name"))
							.put("Style", nvl(s.opt("Style"))).put("Images", s.getJSONArray("Images")));
				}
				return ok().put("Sections", sections).put("GenericImages", mData.getJSONArray("GenericImages"));
			}
			case "/v2/Info/SubscriptionRaceList": {
				Device d = find(p);
				JSONObject sec = mSections.get(section);
				JSONArray pinned = new JSONArray(), free = new JSONArray(), current = new JSONArray(), upcoming = new JSONArray();
				for (JSONObject r : races(section, false, false)) {
					if (endOf(r) < now) continue;
					int id = r.getInt("ID");
					Integer series = d == null ? null : pinnedSeries(d, r);
					if (d != null && d.pinRaces.contains(id)) pinned.put(dirRow(r).put("Pinned", 1));
					else if (series != null) pinned.put(dirRow(r).put("Pinned", 2).put("PinnedSeriesID", series));
					if (r.optBoolean("IsFree")) free.put(dirRow(r));
					(startOf(r) <= now ? current : upcoming).put(dirRow(r));
				}
				JSONObject dir = new JSONObject().put("AppSectionID", section).put("ActiveSubscription", active(d))
						.put("LiveTimingHost", sec == null ? "" : sec.optString("LiveTimingHost"))
						.put("LiveTimingToken", sec == null ? "" : sec.optString("LiveTimingToken"))
						.put("LiveTimingVersion", sec == null ? 0 : sec.optInt("LiveTimingVersion", 0))
						.put("PinnedRaces", pinned).put("FreeRaces", free).put("CurrentRaces", current).put("UpcomingRaces", upcoming);
				return ok().put("Directory", dir);
			}
			case "/v2/Info/AddUpdatePinnedRace": {
				int raceID = race(p).getInt("ID");
				Device d = dev(need(p, "deviceID"));
				if (bool(p, "isDelete")) d.pinRaces.remove(raceID); else d.pinRaces.add(raceID);
				return ok();
			}
			case "/v2/Info/AddUpdatePinnedSeries": {
				int seriesID = needInt(p, "seriesID");
				if (!mSeries.containsKey(seriesID)) throw new Refusal("Unknown series " + seriesID);
				Device d = dev(need(p, "deviceID"));
				if (bool(p, "isDelete")) d.pinSeries.remove(seriesID); else d.pinSeries.add(seriesID);
				return ok();
			}
			case "/Info/AuthorizeUpgrade":
				throw new Refusal(opt(p, "code") == null ? "No upgrade code was given." : "That upgrade code is not valid.");

			// Race information, notifications and alerts
			case "/v2/Race/RaceInfo": {
				JSONObject r = race(p);
				int id = r.getInt("ID");
				Device d = find(p);
				if (d != null) watch(d, id);
				JSONArray notes = new JSONArray(), sponsors = new JSONArray(), src = r.optJSONArray("Notifications");
				for (int i = 0; src != null && i < src.length(); i++) {
					JSONObject n = src.getJSONObject(i);
					notes.put(new JSONObject().put("Message", n.getString("Message")).put("SendDateEpoc", mStart - n.optLong("HoursAgo") * 3600));
				}
				src = r.optJSONArray("Sponsorships");
				for (int i = 0; src != null && i < src.length(); i++) {
					JSONObject s = src.getJSONObject(i);
					sponsors.put(new JSONObject().put("ImageURL", image(s.optString("ImagePrefix"))).put("WebsiteURL", s.optString("WebsiteURL")));
				}
				JSONObject info = new JSONObject().put("Schedule", r.optString("Schedule", "")).put("HasResults", r.has("Results"))
						.put("IsFree", r.optBoolean("IsFree")).put("ActiveSubscription", active(d))
						.put("Favorited", d != null && d.favRaces.contains(id))
						.put("SubscribedToNotifications", d != null && Boolean.TRUE.equals(d.notify.get(id)))
						.put("SubscriptionValueExists", d != null && d.notify.containsKey(id))
						.put("RaceNotifications", notes).put("NameNotifications", new JSONArray(d == null ? List.of() : names(d, id)))
						.put("Sponsorships", sponsors);
				return ok().put("Info", info);
			}
			case "/v2/Race/ConfigureRaceNotification": {
				int id = race(p).getInt("ID");
				Device d = needDevice(p);
				d.notify.put(id, bool(p, "subscribe"));
				watch(d, id);
				return ok();
			}
			case "/v2/Race/AddNameNotification": {
				int id = race(p).getInt("ID");
				Device d = needDevice(p);
				String name = need(p, "name").trim();
				if (name.isEmpty()) throw new Refusal("Missing field name");
				JSONObject alert = new JSONObject().put("ID", mNextID++).put("Name", name);
				names(d, id).add(alert);
				return ok().put("Subscription", alert);
			}
			case "/v2/Race/RemoveNameNotification": {
				int id = race(p).getInt("ID");
				Device d = needDevice(p);
				int alertID = needInt(p, "notificationID");
				if (!names(d, id).removeIf(a -> a.optInt("ID") == alertID)) throw new Refusal("No such name alert");
				return ok().put("NameNotifications", new JSONArray(names(d, id)));
			}
			case "/Info/GetLongLapNotification": {
				int[] v = needDevice(p).longLap.get(longLapKey(p));
				return new JSONObject().put("successful", true).put("subscribed", v != null && v[0] == 1).put("percent", v == null ? 25 : v[1]);
			}
			case "/Info/ConfigureLongLapNotification": {
				Device d = needDevice(p);
				String key = longLapKey(p);
				int percent = needInt(p, "percent");
				if (percent != 10 && percent != 25 && percent != 50) throw new Refusal("Percent must be 10, 25 or 50");
				d.longLap.put(key, new int[] {bool(p, "subscribe") ? 1 : 0, percent});
				return new JSONObject().put("successful", true);
			}

			// Favourites and watched races
			case "/v2/Info/AddUpdateFavoriteRace": {
				int id = race(p).getInt("ID");
				Device d = dev(need(p, "deviceID"));
				if (bool(p, "favorited")) d.favRaces.add(id); else d.favRaces.remove(id);
				return ok();
			}
			case "/v2/Info/AddUpdateFavoriteRacer": {
				Device d = dev(need(p, "deviceID"));
				String transponder = opt(p, "transponder") == null ? "" : p.get("transponder");
				String first = opt(p, "firstName") == null ? "" : p.get("firstName"), last = opt(p, "lastName") == null ? "" : p.get("lastName");
				boolean named = !(first + last).isEmpty();
				if (bool(p, "favorited")) {
					// The timing feed may give no transponder ($COMP records); such racers are kept by name.
					if (transponder.isEmpty() && !named) throw new Refusal("Missing field transponder");
					d.favRacers.put(transponder.isEmpty() ? "name:" + first + " " + last : transponder,
							new JSONObject().put("FirstName", first).put("LastName", last).put("Transponder", transponder));
				} else {
					d.favRacers.values().removeIf(r -> r.optString("Transponder").equals(transponder)
							&& (!named || (r.optString("FirstName").equals(first) && r.optString("LastName").equals(last))));
				}
				return ok();
			}
			case "/v2/Info/RemoveRaceFromWatched": {
				int id = race(p).getInt("ID");
				needDevice(p).watched.remove(id);
				return ok();
			}

			// Results
			case "/v2/Results/WatchedResults": {
				Device d = find(p);
				JSONArray list = new JSONArray();
				List<Integer> ids = d == null ? new ArrayList<>() : new ArrayList<>(d.watched);
				Collections.reverse(ids);
				for (int id : ids) if (inSection(mRaces.get(id), section)) list.put(listRow(mRaces.get(id)));
				return ok().put("Races", list);
			}
			case "/v2/Results/RecentResults":
				return ok().put("Races", listRows(races(section, true, true), r -> startOf(r) <= now));
			case "/v2/Results/SearchResults": {
				String term = need(p, "searchTerm").trim().toLowerCase();
				return ok().put("Races", listRows(races(section, true, true),
						r -> r.optString("Name").toLowerCase().contains(term) || r.optString("Track").toLowerCase().contains(term)));
			}
			case "/v2/Results/FavoritedRacesRacers": {
				Device d = dev(need(p, "deviceID"));
				JSONArray list = new JSONArray();
				for (int id : d.favRaces) if (inSection(mRaces.get(id), section)) list.put(listRow(mRaces.get(id)));
				JSONObject favorites = new JSONObject().put("Races", list).put("Racers", new JSONArray(d.favRacers.values()));
				return ok().put("Favorites", favorites);
			}
			case "/v2/Results/GroupedSessionsForRace": {
				JSONObject r = race(p);
				Device d = find(p);
				if (d != null) watch(d, r.getInt("ID"));
				JSONArray out = new JSONArray(), groups = r.optJSONArray("Results");
				for (int g = 0; groups != null && g < groups.length(); g++) {
					JSONArray sessions = groups.getJSONObject(g).getJSONArray("Sessions"), rows = new JSONArray();
					for (int s = 0; s < sessions.length(); s++) {
						JSONObject info = mSessions.get(sessions.getJSONObject(s).getInt("ID"));
						rows.put(new JSONObject().put("ID", info.getInt("ID")).put("Name", info.getString("Name")).put("SortMode", info.getString("SortMode")));
					}
					out.put(new JSONObject().put("Category", nvl(groups.getJSONObject(g).opt("Category"))).put("Sessions", rows));
				}
				return ok().put("Favorited", d != null && d.favRaces.contains(r.getInt("ID"))).put("GroupedSessions", out);
			}
			case "/v2/Results/SessionDetails": {
				int id = needInt(p, "sessionID");
				JSONObject info = mSessions.get(id);
				if (info == null) throw new Refusal("Unknown session " + id);
				return ok().put("Session", new JSONObject().put("SortMode", info.getString("SortMode"))
						.put("Categories", info.getJSONObject("Categories")).put("SortedCompetitors", mSorted.get(id)));
			}
			case "/v2/Results/CompetitorDetails": {
				JSONObject c = mCompetitors.get(needInt(p, "competitorID"));
				if (c == null) throw new Refusal("Unknown competitor");
				return ok().put("Competitor", c);
			}
			case "/v2/Results/RacesWithTransponder": {
				String transponder = opt(p, "transponder"), lastName = opt(p, "lastName");
				if (transponder == null && lastName == null) throw new Refusal("Missing field transponder");
				Set<Integer> ids = new LinkedHashSet<>();
				for (Map.Entry<Integer, JSONArray> e : mSorted.entrySet()) {
					if (racer(e.getValue(), transponder, lastName) != null) ids.add(mSessionRace.get(e.getKey()));
				}
				return ok().put("Races", listRows(races(0, true, true), r -> ids.contains(r.optInt("ID"))));
			}
			case "/v2/Results/RacerResultsForRace": {
				int raceID = race(p).getInt("ID");
				String transponder = opt(p, "transponder"), lastName = opt(p, "lastName");
				boolean onlyFinished = "true".equals(p.get("onlyResultsWithFinishFlag"));
				List<JSONObject> results = new ArrayList<>();
				for (JSONObject info : mSessions.values()) {
					int id = info.getInt("ID");
					JSONObject c = racer(mSorted.get(id), transponder, lastName);
					if (mSessionRace.get(id) != raceID || c == null || (onlyFinished && !info.optBoolean("Finished", true))) continue;
					JSONObject session = new JSONObject().put("ID", id).put("Name", info.getString("Name"))
							.put("SortMode", info.getString("SortMode")).put("Categories", info.getJSONObject("Categories"));
					results.add(new JSONObject().put("RaceSession", session).put("Competitor", c));
				}
				if ("true".equals(p.get("sortDescending"))) Collections.reverse(results);
				return ok().put("Details", new JSONObject().put("Results", new JSONArray(results)));
			}

			// Subscriptions
			case "/v2/Subscription/SubscriptionDetails": {
				Device d = dev(need(p, "deviceID"));
				if (opt(p, "deviceName") != null) d.name = p.get("deviceName");
				if (opt(p, "deviceType") != null) d.type = p.get("deviceType");
				Subscription s = d.sub;
				if (s == null) throw new Refusal("This device has no subscription.");
				JSONArray devices = new JSONArray();
				for (Map.Entry<String, String> m : s.members.entrySet()) {
					Device md = dev(m.getKey());
					devices.put(new JSONObject().put("DeviceID", md.id).put("DeviceName", deviceName(md))
							.put("DeviceType", "2".equals(md.type) ? "Android" : "iOS").put("Added", m.getValue()));
				}
				JSONObject details = new JSONObject().put("SubscriptionName", s.name).put("ExpirationDateEpoc", s.expiry)
						.put("IsPrimaryDevice", d.id.equals(s.primary)).put("PrimaryDeviceName", deviceName(dev(s.primary)))
						.put("AssociatedDevices", devices);
				return ok().put("Details", details);
			}
			case "/v2/Subscription/ValidateAndroidSubscription": {
				Device d = dev(need(p, "deviceID"));
				String product = need(p, "subscriptionID"), token = need(p, "token");
				boolean annual = product.contains("annually");
				if (!annual && !product.contains("monthly")) throw new Refusal("Unknown subscription " + product);
				Subscription s = null;
				for (Device o : mDevices.values()) if (o.sub != null && token.equals(o.sub.token)) s = o.sub;
				if (s == null) {
					// A new purchase: renews this device's own subscription or starts one.
					s = d.sub != null && d.id.equals(d.sub.primary) ? d.sub : new Subscription();
					s.expiry = Instant.ofEpochSecond(now).atZone(ZoneOffset.UTC).plusMonths(annual ? 12 : 1).toEpochSecond();
					s.name = annual ? "Annual" : "Monthly";
					s.token = token;
					s.order = opt(p, "orderID");
				}
				// A restore (a known purchase token) binds the subscription to this device.
				s.primary = d.id;
				join(s, d);
				return ok();
			}
			case "/v2/Subscription/RemoveSelfFromSubscription": {
				Device d = dev(need(p, "deviceID"));
				Subscription s = d.sub;
				if (s == null) throw new Refusal("This device is not on a subscription.");
				if (!d.id.equals(s.primary)) {
					leave(d);
				} else if (s.expiry > now) {
					throw new Refusal("The primary device cannot leave an active subscription.");
				} else {
					for (String m : new ArrayList<>(s.members.keySet())) leave(dev(m));
					mShareCodes.values().removeIf(c -> c == s);
				}
				return ok();
			}
			case "/v2/Subscription/RemoveDevice": {
				Device src = dev(need(p, "sourceDeviceID"));
				String remove = need(p, "removeDeviceID");
				Subscription s = src.sub;
				if (s == null || !src.id.equals(s.primary)) throw new Refusal("Only the primary device can remove devices.");
				if (remove.equals(src.id)) throw new Refusal("The primary device cannot be removed.");
				if (!s.members.containsKey(remove)) throw new Refusal("That device is not on this subscription.");
				leave(dev(remove));
				return ok();
			}
			case "/v2/Subscription/GenerateShareCode": {
				Device d = dev(need(p, "deviceID"));
				if (d.sub == null || !d.id.equals(d.sub.primary) || d.sub.expiry <= now) {
					throw new Refusal("Only the primary device of an active subscription can share it.");
				}
				String code;
				do {
					StringBuilder b = new StringBuilder();
					for (int i = 0; i < 8; i++) b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(mRandom.nextInt(32)));
					code = b.toString();
				} while (mShareCodes.containsKey(code));
				mShareCodes.put(code, d.sub);
				return ok().put("ShareCode", code);
			}
			case "/v2/Subscription/RedeemSubscriptionOrShareCode": {
				Device d = dev(need(p, "deviceID"));
				String code = need(p, "code").trim().toUpperCase();
				if (opt(p, "deviceName") != null) d.name = p.get("deviceName");
				if (opt(p, "deviceType") != null) d.type = p.get("deviceType");
				Subscription s = mShareCodes.get(code);
				if (s == null) throw new Refusal("That code is not valid.");
				if (s.expiry <= now) throw new Refusal("That subscription has expired.");
				if (d.sub != null && d.sub != s && d.id.equals(d.sub.primary) && d.sub.expiry > now) {
					throw new Refusal("This device already has its own subscription.");
				}
				mShareCodes.remove(code);
				join(s, d);
				return ok();
			}
			default:
				return null;
		}
	}

	// ---- Catalogue

	/** Computes a session's standings, best laps and per-lap positions from its lap times. */
	private void prepareSession(int raceID, JSONObject s) throws JSONException {
		boolean qualifying = "qualifying".equals(s.optString("SortMode"));
		JSONArray comps = s.getJSONArray("Competitors");
		JSONObject flags = s.optJSONObject("Flags");
		int n = comps.length(), most = 0;
		long[][] laps = new long[n][];
		for (int i = 0; i < n; i++) {
			JSONArray l = comps.getJSONObject(i).getJSONArray("Laps");
			laps[i] = new long[l.length()];
			for (int j = 0; j < l.length(); j++) laps[i][j] = Math.round(l.getDouble(j) * 1000);
			most = Math.max(most, l.length());
		}
		int[] position = ranks(laps, -1, qualifying), best = ranks(laps, -1, true);
		int[][] lapPosition = new int[most + 1][];
		for (int j = 1; j <= most; j++) lapPosition[j] = ranks(laps, j, qualifying);
		List<JSONObject> rows = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			JSONObject c = comps.getJSONObject(i), row = new JSONObject(c.toString());
			long total = 0, min = Long.MAX_VALUE;
			int bestLap = 0;
			JSONArray lapTimes = new JSONArray();
			for (int j = 0; j < laps[i].length; j++) {
				total += laps[i][j];
				if (laps[i][j] < min) { min = laps[i][j]; bestLap = j + 1; }
				lapTimes.put(new JSONObject().put("Lap", "" + (j + 1)).put("LapTime", time(laps[i][j]))
						.put("Position", "" + lapPosition[j + 1][i]).put("FlagStatus", flags == null ? 0 : flags.optInt("" + (j + 1), 0)));
			}
			String bestTime = bestLap == 0 ? NO_TIME : time(min);
			row.remove("Laps");
			row.put("Position", "" + position[i]).put("BestPosition", "" + best[i]).put("Laps", "" + laps[i].length)
					.put("TotalTime", time(total)).put("BestLap", "" + bestLap).put("BestLapTime", bestTime)
					.put("AdditionalData", c.optString("AdditionalData", "")).put("Nationality", c.optString("Nationality", ""));
			rows.add(row);
			mCompetitors.put(c.getInt("ID"), new JSONObject().put("BestLap", "" + bestLap).put("BestLapTime", bestTime).put("LapTimes", lapTimes));
		}
		String sortKey = qualifying ? "BestPosition" : "Position";
		rows.sort(Comparator.comparingInt(r -> r.optInt(sortKey)));
		int id = s.getInt("ID");
		mSessions.put(id, new JSONObject().put("ID", id).put("Name", s.getString("Name")).put("SortMode", s.optString("SortMode", "race"))
				.put("Categories", s.optJSONObject("Categories") == null ? new JSONObject() : s.getJSONObject("Categories"))
				.put("Finished", s.optBoolean("Finished", true)));
		mSessionRace.put(id, raceID);
		mSorted.put(id, new JSONArray(rows));
	}

	/**
	 * 1-based rank of each competitor over its first upTo laps (all laps when upTo < 0), by best
	 * lap when best, else by laps done then total time. 0 for those with fewer than upTo laps.
	 */
	private static int[] ranks(long[][] laps, int upTo, boolean best) {
		List<long[]> keys = new ArrayList<>();
		for (int i = 0; i < laps.length; i++) {
			if (upTo > laps[i].length) continue;
			int k = upTo < 0 ? laps[i].length : upTo;
			long total = 0, min = Long.MAX_VALUE;
			for (int j = 0; j < k; j++) { total += laps[i][j]; min = Math.min(min, laps[i][j]); }
			keys.add(best ? new long[] {min, 0, i} : new long[] {-k, total, i});
		}
		keys.sort((a, b) -> a[0] != b[0] ? Long.compare(a[0], b[0]) : a[1] != b[1] ? Long.compare(a[1], b[1]) : Long.compare(a[2], b[2]));
		int[] rank = new int[laps.length];
		for (int r = 0; r < keys.size(); r++) rank[(int) keys.get(r)[2]] = r + 1;
		return rank;
	}

	/** The races of a section (0 = all), by start date; only those with results when asked. */
	private List<JSONObject> races(int section, boolean withResults, boolean newestFirst) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject r : mRaces.values()) if (inSection(r, section) && (!withResults || r.has("Results"))) list.add(r);
		// By day, then in the file's order: sorting by startOf would reorder races of different time
		// zones as the hour of the day turns.
		list.sort(Comparator.comparingInt(r -> r.optInt("StartDay")));
		if (newestFirst) Collections.reverse(list);
		return list;
	}

	private static boolean inSection(JSONObject race, int section) {
		return race != null && (section == 0 || race.optInt("Section") == section);
	}

	/** Midnight, in the race's time zone, of the day StartDay days after the server started. */
	private long startOf(JSONObject r) {
		long tz = r.optInt("TimeZoneOffset") * 60L;
		return Math.floorDiv(mStart + tz, DAY) * DAY - tz + r.optInt("StartDay") * DAY;
	}

	private long endOf(JSONObject r) {
		return startOf(r) + Math.max(1, r.optInt("Days", 1)) * DAY - 1;
	}

	private JSONObject listRow(JSONObject r) throws JSONException {
		return new JSONObject().put("ID", r.getInt("ID")).put("Name", r.getString("Name")).put("Track", r.optString("Track"))
				.put("StartDateEpoc", startOf(r)).put("EndDateEpoc", endOf(r));
	}

	private JSONArray listRows(List<JSONObject> races, Predicate<JSONObject> test) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject r : races) if (test.test(r)) list.put(listRow(r));
		return list;
	}

	/** A directory row. Races without live timing carry JSON null IPAddress and Port. */
	private JSONObject dirRow(JSONObject r) throws JSONException {
		int instance = r.optInt("Instance", 0);
		JSONArray additional = new JSONArray(), ids = r.optJSONArray("AdditionalSeries");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			additional.put(new JSONObject().put("ID", ids.getInt(i)).put("Name", mSeries.get(ids.getInt(i))));
		}
		JSONObject row = listRow(r).put("ImageUrl", nvl(r.has("ImagePrefix") ? image(r.getString("ImagePrefix")) : null))
				.put("Times", r.optString("Times")).put("TimeZoneOffset", r.optInt("TimeZoneOffset"))
				.put("ReceivingData", instance > 0).put("IPAddress", instance > 0 ? "127.0.0.1" : JSONObject.NULL)
				.put("Port", instance > 0 ? "" + (50000 + instance) : JSONObject.NULL).put("Host", "").put("SharedAddress", "")
				.put("Style", nvl(r.opt("Style"))).put("IsFree", r.optBoolean("IsFree")).put("HasResults", r.has("Results"))
				.put("AdditionalSeries", additional);
		if (r.has("SeriesID")) row.put("SeriesID", r.getInt("SeriesID")).put("SeriesName", mSeries.get(r.getInt("SeriesID")));
		return row;
	}

	/** The first of the race's series (own, then additional) that the device follows, or null. */
	private static Integer pinnedSeries(Device d, JSONObject r) {
		if (r.has("SeriesID") && d.pinSeries.contains(r.optInt("SeriesID"))) return r.optInt("SeriesID");
		JSONArray ids = r.optJSONArray("AdditionalSeries");
		for (int i = 0; ids != null && i < ids.length(); i++) if (d.pinSeries.contains(ids.optInt(i))) return ids.optInt(i);
		return null;
	}

	/** The competitor row matching the transponder, or the last name when no transponder is given. */
	private static JSONObject racer(JSONArray rows, String transponder, String lastName) {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject c = rows.optJSONObject(i);
			if (transponder != null ? transponder.equals(c.optString("Transponder")) : c.optString("LastName").equalsIgnoreCase(lastName)) return c;
		}
		return null;
	}

	private String image(String prefix) {
		return prefix == null || prefix.isEmpty() ? "" : "http://127.0.0.1:" + getPort()
				+ "/v2/Info/BackgroundImage?apiToken=local&prefix=" + prefix + "&deviceType=2&tablet=false&resolution=mdpi";
	}

	// ---- Devices and subscriptions

	private Device dev(String id) {
		return mDevices.computeIfAbsent(id, Device::new);
	}

	/** The calling device: by deviceID, else by deviceToken (the push token it registered). */
	private Device find(Map<String, String> p) {
		if (opt(p, "deviceID") != null) return dev(p.get("deviceID"));
		String token = opt(p, "deviceToken");
		if (token == null) return null;
		for (Device d : mDevices.values()) if (token.equals(d.token)) return d;
		return dev(token);
	}

	private Device needDevice(Map<String, String> p) {
		Device d = find(p);
		if (d == null) throw new Refusal("Missing field deviceToken");
		return d;
	}

	private boolean active(Device d) {
		return d != null && d.sub != null && d.sub.expiry > now();
	}

	private static void watch(Device d, int raceID) {
		d.watched.remove(raceID);
		d.watched.add(raceID);
	}

	private static List<JSONObject> names(Device d, int raceID) {
		return d.names.computeIfAbsent(raceID, k -> new ArrayList<>());
	}

	private String longLapKey(Map<String, String> p) {
		return race(p).optInt("ID") + "/" + need(p, "session") + "/" + need(p, "racerID");
	}

	private static String deviceName(Device d) {
		return d.name == null ? "Unnamed device" : d.name;
	}

	private void join(Subscription s, Device d) {
		if (d.sub != null && d.sub != s) leave(d);
		d.sub = s;
		s.members.putIfAbsent(d.id, new SimpleDateFormat("M/d/yyyy").format(new Date()));
	}

	private static void leave(Device d) {
		if (d.sub != null) d.sub.members.remove(d.id);
		d.sub = null;
	}

	// ---- Fields and replies

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** A posted field; empty and the text "null" (what the app sends for a Java null) count as absent. */
	private static String opt(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null || v.isEmpty() || v.equals("null") ? null : v;
	}

	private static String need(Map<String, String> p, String key) {
		String v = opt(p, key);
		if (v == null) throw new Refusal("Missing field " + key);
		return v;
	}

	private static int needInt(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(need(p, key).trim());
		} catch (NumberFormatException e) {
			throw new Refusal("Bad value for " + key);
		}
	}

	private static int optInt(Map<String, String> p, String key, int fallback) {
		return opt(p, key) == null ? fallback : needInt(p, key);
	}

	private static boolean bool(Map<String, String> p, String key) {
		String v = need(p, key);
		if (!v.equalsIgnoreCase("true") && !v.equalsIgnoreCase("false")) throw new Refusal("Bad value for " + key);
		return v.equalsIgnoreCase("true");
	}

	private JSONObject race(Map<String, String> p) {
		JSONObject r = mRaces.get(needInt(p, "raceID"));
		if (r == null) throw new Refusal("Unknown race " + p.get("raceID"));
		return r;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("Successful", true);
	}

	private static JSONObject fail(String message, boolean legacy) {
		try {
			return new JSONObject().put(legacy ? "successful" : "Successful", false).put(legacy ? "message" : "Message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object nvl(Object o) {
		return o == null ? JSONObject.NULL : o;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String time(long ms) {
		return String.format("%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
	}

	/** A small PNG background for an image prefix: a dark vertical gradient of a colour from its hash. */
	private static byte[] png(String prefix, boolean tablet) throws IOException {
		int w = tablet ? 96 : 64, h = tablet ? 64 : 96, c = prefix.hashCode();
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			pixels.write(0);
			for (int x = 0; x < w; x++) for (int k = 16; k >= 0; k -= 8) pixels.write(((c >> k) & 0x7f) * (h + y) / (2 * h));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			pixels.writeTo(d);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
