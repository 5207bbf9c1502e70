package wlimport;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for WLImport.exe, the outside importer of load sessions (started by the script
 * stubs/WLImport.exe). It reads a plain session file of its own and writes the rows of
 * schema.sql.
 * <p>
 * Session file (UTF-8, one entry a line, blank lines and lines starting with '#' skipped):
 * <pre>
 * name Example Session                      the session's name
 * start 2024-03-05 10:00:00                 start time
 * resolution 10                             report interval in seconds
 * returncode Completed                      optional; 'Running' or a code ending in '*' hides it
 * measurement 1 Total | Load Size | LoadSize
 *                                           key, generator, measurement name, type
 * 10 1 5 5                                  time (seconds from the start, end of an interval),
 *                                           key, the values recorded in that interval
 * </pre>
 * The statistics columns are computed from the values: last* over the interval, session* over
 * all values up to it; loadsize is the average of Total's "Load Size" in the interval.
 * <p>
 * Session import: {@code file db user password host port} writes sessiondata, a sessionstatdef
 * row per measurement and the samples of the "Total" measurements; the other generators'
 * measurements keep measurementid -1 until imported. Exit code: the new session id (1..255).
 * <br>
 * Measurement import: {@code file db user password host port [minSeverity;sessionId] ids}, ids
 * being comma-separated sessionstatdef ids: writes their samples and sets their measurementid
 * to the key; the log form only records minSeverity in sessiondata.goals (the file holds no
 * log lines). Exit code: the session id. Progress lines: PROGRESS_COUNT:n (samples of the next
 * measurement), PROGRESS_POINT:n, PROGRESS:text.
 * <p>
 * Any failure prints the error and exits with 0.
 */
public class WLImport {

	/** One measurement of the file: its identity and its values by interval end time. */
	static class FileMeasurement {
		int key;
		String generator, name, type;
		TreeMap<Integer, List<Double>> values = new TreeMap<Integer, List<Double>>();
	}

	String name, returnCode = "Completed";
	LocalDateTime start;
	int resolution;
	Map<Integer, FileMeasurement> measurements = new LinkedHashMap<Integer, FileMeasurement>();

	public static void main(String[] args) {
		int code = 0;
		try {
			code = run(args);
		} catch (Exception e) {
			System.out.println("WLImport: " + e);
		}
		System.out.flush();
		System.exit(code);
	}

	static int run(String[] args) throws IOException, SQLException {
		if (args.length < 6 || args.length > 8) {
			throw new IllegalArgumentException(
					"usage: WLImport.exe file db user password host port [[minSeverity;sessionId] ids]");
		}
		Path file = Paths.get(args[0]).toAbsolutePath();
		System.out.println("PROGRESS:Reading " + file);
		WLImport session = new WLImport();
		session.read(file);
		String url = "jdbc:postgresql://" + args[4] + ":" + args[5] + "/" + args[1];
		try (Connection c = DriverManager.getConnection(url, args[2], args[3])) {
			c.setAutoCommit(false);
			int id;
			if (args.length == 6) {
				id = session.importSession(c, file.toString());
			} else {
				id = session.importMeasurements(c, args[args.length - 1],
						args.length == 8 ? args[6] : null);
			}
			c.commit();
			System.out.println("PROGRESS:Done");
			return id;
		}
	}

	void read(Path file) throws IOException {
		int lineNo = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			lineNo++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] word = line.split("\\s+", 2);
			String rest = word.length > 1 ? word[1].trim() : "";
			try {
				switch (word[0]) {
				case "name":
					name = rest;
					break;
				case "start":
					start = LocalDateTime.parse(rest, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
					break;
				case "resolution":
					resolution = Integer.parseInt(rest);
					break;
				case "returncode":
					returnCode = rest;
					break;
				case "measurement":
					String[] keyAndRest = rest.split("\\s+", 2);
					String[] parts = keyAndRest[1].split("\\|");
					FileMeasurement m = new FileMeasurement();
					m.key = Integer.parseInt(keyAndRest[0]);
					m.generator = parts[0].trim();
					m.name = parts[1].trim();
					m.type = parts[2].trim();
					measurements.put(m.key, m);
					break;
				default:
					String[] fields = line.split("\\s+");
					FileMeasurement target = measurements.get(Integer.parseInt(fields[1]));
					List<Double> list = new ArrayList<Double>();
					for (int i = 2; i < fields.length; i++) {
						list.add(Double.parseDouble(fields[i]));
					}
					target.values.put(Integer.parseInt(fields[0]), list);
				}
			} catch (RuntimeException e) {
				throw new IOException(file + " line " + lineNo + ": cannot read '" + line + "'", e);
			}
		}
		if (name == null || start == null || resolution <= 0) {
			throw new IOException(file + ": name, start and a positive resolution are needed");
		}
	}

	int importSession(Connection c, String path) throws SQLException {
		try (Statement s = c.createStatement()) {
			// one importer at a time picks a free id
			s.execute("LOCK TABLE sessiondata IN SHARE ROW EXCLUSIVE MODE");
		}
		int id = 0;
		try (PreparedStatement free = c.prepareStatement(
				"SELECT min(n) FROM generate_series(1, 255) n WHERE n NOT IN (SELECT sessionid FROM sessiondata)");
				ResultSet rs = free.executeQuery()) {
			if (rs.next()) {
				id = rs.getInt(1);
			}
		}
		if (id == 0) {
			throw new SQLException("no free session id (1..255): delete a session first");
		}
		int last = 0;
		for (FileMeasurement m : measurements.values()) {
			if (!m.values.isEmpty()) {
				last = Math.max(last, m.values.lastKey());
			}
		}
		try (PreparedStatement ins = c.prepareStatement(
				"INSERT INTO sessiondata (sessionid, name, path, starttime, terminatetime, reportresolution, returncode, goals) VALUES (?, ?, ?, ?, ?, ?, ?, '')")) {
			ins.setInt(1, id);
			ins.setString(2, name);
			ins.setString(3, path);
			ins.setTimestamp(4, Timestamp.valueOf(start));
			ins.setTimestamp(5, Timestamp.valueOf(start.plusSeconds(last)));
			ins.setInt(6, resolution);
			ins.setString(7, returnCode);
			ins.executeUpdate();
		}
		System.out.println("PROGRESS:Writing " + measurements.size() + " measurements of " + name);
		try (PreparedStatement def = c.prepareStatement(
				"INSERT INTO sessionstatdef (sessionid, generatorname, measurementid, measurementname, measurementtype) VALUES (?, ?, -1, ?, ?) RETURNING id")) {
			for (FileMeasurement m : measurements.values()) {
				def.setInt(1, id);
				def.setString(2, m.generator);
				def.setString(3, m.name);
				def.setString(4, m.type);
				int defId;
				try (ResultSet rs = def.executeQuery()) {
					rs.next();
					defId = rs.getInt(1);
				}
				if ("Total".equals(m.generator)) {
					writeSamples(c, defId, m, false);
				}
			}
		}
		return id;
	}

	int importMeasurements(Connection c, String ids, String log) throws SQLException {
		int sessionId = 0;
		if (log != null) {
			String[] minAndSession = log.split(";");
			sessionId = Integer.parseInt(minAndSession[1]);
			try (PreparedStatement up = c.prepareStatement(
					"UPDATE sessiondata SET goals = ? WHERE sessionid = ?")) {
				up.setString(1, minAndSession[0]);
				up.setInt(2, sessionId);
				up.executeUpdate();
			}
		}
		for (String idText : ids.split(",")) {
			if (idText.trim().isEmpty()) {
				continue;
			}
			int defId = Integer.parseInt(idText.trim());
			String generator, measurement;
			try (PreparedStatement q = c.prepareStatement(
					"SELECT sessionid, generatorname, measurementname FROM sessionstatdef WHERE id = ?")) {
				q.setInt(1, defId);
				try (ResultSet rs = q.executeQuery()) {
					if (!rs.next()) {
						throw new SQLException("no sessionstatdef row with id " + defId);
					}
					sessionId = rs.getInt(1);
					generator = rs.getString(2);
					measurement = rs.getString(3);
				}
			}
			FileMeasurement m = find(generator, measurement);
			if (m == null) {
				throw new SQLException("the file has no measurement '" + measurement + "' of " + generator);
			}
			writeSamples(c, defId, m, true);
		}
		return sessionId;
	}

	FileMeasurement find(String generator, String measurement) {
		for (FileMeasurement m : measurements.values()) {
			if (m.generator.equals(generator) && m.name.equals(measurement)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Writes the rows of one measurement (replacing earlier ones) and marks it imported; with
	 * progress, prints the PROGRESS_COUNT and PROGRESS_POINT lines ImportMeasurementJob reads.
	 */
	void writeSamples(Connection c, int defId, FileMeasurement m, boolean progress) throws SQLException {
		if (progress) {
			System.out.println("PROGRESS_COUNT:" + m.values.size());
		}
		FileMeasurement load = find("Total", "Load Size");
		try (PreparedStatement del = c.prepareStatement("DELETE FROM sessionstatdata WHERE id = ?")) {
			del.setInt(1, defId);
			del.executeUpdate();
		}
		double allCount = 0, allSum = 0, allSquares = 0;
		double sessionMin = Double.POSITIVE_INFINITY, sessionMax = Double.NEGATIVE_INFINITY;
		int points = 0;
		try (PreparedStatement ins = c.prepareStatement(
				"INSERT INTO sessionstatdata (id, time, loadsize, sessionmin, sessionmax, sessioncount, sessionsum, sessionaverage, sessionstddev, lastmin, lastmax, lastcount, lastsum, lastaverage, laststddev) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			for (Map.Entry<Integer, List<Double>> sample : m.values.entrySet()) {
				List<Double> values = sample.getValue();
				double count = 0, sum = 0, squares = 0;
				double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
				for (double v : values) {
					count++;
					sum += v;
					squares += v * v;
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
				allCount += count;
				allSum += sum;
				allSquares += squares;
				sessionMin = Math.min(sessionMin, min);
				sessionMax = Math.max(sessionMax, max);
				ins.setInt(1, defId);
				ins.setInt(2, sample.getKey());
				List<Double> loadValues = load == null ? null : load.values.get(sample.getKey());
				setNullable(ins, 3, loadValues == null || loadValues.isEmpty() ? Double.NaN
						: loadValues.stream().mapToDouble(Double::doubleValue).average().getAsDouble());
				setNullable(ins, 4, sessionMin);
				setNullable(ins, 5, sessionMax);
				ins.setDouble(6, allCount);
				ins.setDouble(7, allSum);
				setNullable(ins, 8, allSum / allCount);
				setNullable(ins, 9, stddev(allCount, allSum, allSquares));
				setNullable(ins, 10, min);
				setNullable(ins, 11, max);
				ins.setDouble(12, count);
				ins.setDouble(13, sum);
				setNullable(ins, 14, sum / count);
				setNullable(ins, 15, stddev(count, sum, squares));
				ins.executeUpdate();
				if (progress) {
					System.out.println("PROGRESS_POINT:" + ++points);
				}
			}
		}
		try (PreparedStatement up = c.prepareStatement("UPDATE sessionstatdef SET measurementid = ? WHERE id = ?")) {
			up.setInt(1, m.key);
			up.setInt(2, defId);
			up.executeUpdate();
		}
	}

	/** Population standard deviation from count, sum and sum of squares. */
	static double stddev(double count, double sum, double squares) {
		double mean = sum / count;
		return Math.sqrt(Math.max(0, squares / count - mean * mean));
	}

	/** An interval without values (NaN or infinite) is stored as NULL. */
	static void setNullable(PreparedStatement ps, int index, double value) throws SQLException {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			ps.setNull(index, java.sql.Types.DOUBLE);
		} else {
			ps.setDouble(index, value);
		}
	}
}
