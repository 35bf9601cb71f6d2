// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package master.lib;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fenvolor.objectContext.fenvolorObjectContext;

/** Runs a learn SQL statement over the records of the table that it names, loaded into an in-memory H2 table. */
public class libSQL {
	private static final Pattern table_in_from = Pattern.compile("(?i)\\bfrom\\s+\"?(\\w+)");

	/** {"table": table, "data": [{table: row}]}; an empty object when the statement cannot run. */
	public static JsonObject supportQueryData(String sql, String type, fenvolorObjectContext context) {
		Matcher matcher = table_in_from.matcher(sql);
		if (!matcher.find())
			return new JsonObject();
		String table = matcher.group(1);
		File folder = new File(context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + context.infoApp.getDomainAlias() + "/"
				+ context.infoApp.getAppCode() + "/" + type + "/" + table);
		List<JsonObject> records = new ArrayList<>(libBasicAction.listFiles_data_ForFolder(context, folder).values());

		// a column a member; numeric when every value it holds is a number
		Map<String, Boolean> numeric_columns = new LinkedHashMap<>();
		for (JsonObject record : records) {
			for (Map.Entry<String, JsonElement> entry : record.entrySet()) {
				JsonElement value = entry.getValue();
				boolean is_number = value.isJsonNull() || (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber());
				numeric_columns.merge(entry.getKey(), is_number, Boolean::logicalAnd);
			}
		}

		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:;DATABASE_TO_UPPER=FALSE")) {
			List<String> columns = new ArrayList<>(numeric_columns.keySet());
			StringBuilder create = new StringBuilder("CREATE TABLE \"" + table + "\" (");
			StringBuilder insert = new StringBuilder("INSERT INTO \"" + table + "\" VALUES (");
			for (int i = 0; i < columns.size(); i++) {
				create.append(i > 0 ? ", " : "").append('"').append(columns.get(i)).append("\" ").append(numeric_columns.get(columns.get(i)) ? "DECFLOAT" : "VARCHAR");
				insert.append(i > 0 ? ", ?" : "?");
			}
			try (Statement statement = connection.createStatement()) {
				statement.execute(create.append(")").toString());
			}
			try (PreparedStatement statement = connection.prepareStatement(insert.append(")").toString())) {
				for (JsonObject record : records) {
					for (int i = 0; i < columns.size(); i++) {
						JsonElement value = record.has(columns.get(i)) ? record.get(columns.get(i)) : JsonNull.INSTANCE;
						if (value.isJsonNull())
							statement.setObject(i + 1, null);
						else if (numeric_columns.get(columns.get(i)))
							statement.setBigDecimal(i + 1, value.getAsBigDecimal());
						else
							statement.setString(i + 1, value.isJsonPrimitive() ? value.getAsString() : value.toString());
					}
					statement.executeUpdate();
				}
			}

			JsonArray data = new JsonArray();
			try (Statement statement = connection.createStatement(); ResultSet result = statement.executeQuery(sql)) {
				ResultSetMetaData meta = result.getMetaData();
				while (result.next()) {
					JsonObject row = new JsonObject();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						Object value = result.getObject(i);
						if (value instanceof Number)
							row.addProperty(meta.getColumnLabel(i), (Number) value);
						else
							row.addProperty(meta.getColumnLabel(i), value == null ? null : value.toString());
					}
					JsonObject data_table = new JsonObject();
					data_table.add(table, row);
					data.add(data_table);
				}
			}
			JsonObject rs_ = new JsonObject();
			rs_.addProperty("table", table);
			rs_.add("data", data);
			return rs_;
		} catch (SQLException e) {
			return new JsonObject();
		}
	}
}
