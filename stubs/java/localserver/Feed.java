/* Stand-in for the live timing server, for local runs and tests: see TimingServer. */
package localserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One timing feed (a file feed-&lt;n&gt;.txt) replayed for every client of that feed. The records
 * up to and including the first $F are the starting state, applied at once when the first client
 * attaches; after that one line is sent per tick, and at the end the last $F is repeated as a
 * heartbeat. The server keeps the latest record of each kind (per racer where it has one) to give
 * each new client a snapshot, and the laps taken from $G and $J to answer $GET with $RMHL.
 */
final class Feed {

	/** Receives one or more newline-ended records. */
	interface Client {
		void send(String text) throws IOException;
	}

	private static final int GROUPS = 10;

	private final List<String> lines = new ArrayList<String>();
	private final int firstPaced;
	private final int heartbeatTicks;
	private final List<Client> clients = new ArrayList<Client>();
	/** Latest record per key, in snapshot order: $I $B $E $C $A/$COMP $G $H $J $RMS $F. */
	private final List<LinkedHashMap<String, String>> groups = new ArrayList<LinkedHashMap<String, String>>();
	/** racer id → lap number → $RMHL record. */
	private final Map<String, LinkedHashMap<String, String>> laps = new HashMap<String, LinkedHashMap<String, String>>();
	private boolean started;
	private int next;
	private int idleTicks;
	private String lastF;

	Feed(File file, int paceMillis) throws IOException {
		int first = -1;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty()) {
				continue;
			}
			lines.add(line.trim());
			if (first < 0 && fields(line)[0].equals("$F")) {
				first = lines.size();
			}
		}
		firstPaced = first < 0 ? 0 : first;
		heartbeatTicks = Math.max(1, 1000 / paceMillis);
		for (int i = 0; i < GROUPS; i++) {
			groups.add(new LinkedHashMap<String, String>());
		}
	}

	/** Splits a record the way the app does: on every comma, quotes removed, fields trimmed. */
	static String[] fields(String line) {
		String[] f = line.split(",");
		for (int i = 0; i < f.length; i++) {
			f[i] = f[i].replace("\"", "").trim();
		}
		return f;
	}

	private static String field(String[] f, int i) {
		return i < f.length ? f[i] : "";
	}

	/** Sends the snapshot, then adds the client to those that get each further line. */
	synchronized void attach(Client client) throws IOException {
		if (!started) {
			started = true;
			for (; next < firstPaced; next++) {
				apply(lines.get(next));
			}
		}
		StringBuilder snapshot = new StringBuilder();
		for (Map<String, String> group : groups) {
			for (String line : group.values()) {
				snapshot.append(line).append('\n');
			}
		}
		client.send(snapshot.toString());
		clients.add(client);
	}

	synchronized void detach(Client client) {
		clients.remove(client);
	}

	/** Sends the next line, or at the end the last $F about once a second. */
	synchronized void tick() {
		String line;
		if (!started) {
			return;
		}
		if (next < lines.size()) {
			line = lines.get(next++);
			apply(line);
		}
		else if (++idleTicks % heartbeatTicks == 0 && lastF != null) {
			line = lastF;
		}
		else {
			return;
		}
		for (Client client : new ArrayList<Client>(clients)) {
			try {
				client.send(line + "\n");
			}
			catch (IOException e) {
				clients.remove(client);
			}
		}
	}

	/** The $RMHL records for every $GET line in text (one line or a websocket frame). */
	synchronized String answer(String text) {
		StringBuilder out = new StringBuilder();
		for (String line : text.split("\n")) {
			String[] f = fields(line);
			if (f[0].equals("$GET") && laps.containsKey(field(f, 1))) {
				for (String lap : laps.get(field(f, 1)).values()) {
					out.append(lap).append('\n');
				}
			}
		}
		return out.toString();
	}

	private void apply(String line) {
		String[] f = fields(line);
		switch (f[0]) {
			case "$I":
				for (Map<String, String> group : groups) {
					group.clear();
				}
				laps.clear();
				groups.get(0).put("", line);
				break;
			case "$B":
				groups.get(1).put("", line);
				break;
			case "$E":
				groups.get(2).put(field(f, 1), line);
				break;
			case "$C":
				groups.get(3).put(field(f, 1), line);
				break;
			case "$A":
			case "$COMP":
				groups.get(4).put(field(f, 1), line);
				break;
			case "$G":
				groups.get(5).put(field(f, 2), line);
				break;
			case "$H":
				groups.get(6).put(field(f, 2), line);
				break;
			case "$J":
				groups.get(7).put(field(f, 1), line);
				addLap(field(f, 1), field(f, 2));
				break;
			case "$RMS":
				groups.get(8).put("", line);
				break;
			case "$F":
				groups.get(9).put("", line);
				lastF = line;
				break;
			default:
				break;
		}
	}

	/** A $J closes the lap that the racer's latest $G counts, at that $G's position. */
	private void addLap(String id, String time) {
		String g = groups.get(5).get(id);
		if (g == null) {
			return;
		}
		String[] gf = fields(g);
		String lap = field(gf, 3);
		if (lap.isEmpty() || lap.equals("0")) {
			return;
		}
		String flag = lastF == null ? "Green" : field(fields(lastF), 5);
		if (!laps.containsKey(id)) {
			laps.put(id, new LinkedHashMap<String, String>());
		}
		laps.get(id).put(lap, "$RMHL,\"" + id + "\",\"" + lap + "\",\"" + field(gf, 1) + "\",\"" + time + "\",\"" + flag + "\"");
	}
}
