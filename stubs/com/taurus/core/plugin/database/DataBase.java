// Stand-in for the outside framework's database plug-in (com.taurus.core.plugin.database): queries the
// MariaDB of robot.properties through JDBC, one TObject a row (column label -> value).
package com.taurus.core.plugin.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TArray;
import com.taurus.core.entity.TObject;

import taurus.newRobot.RobotService;

public class DataBase {
	private static final DataBase INSTANCE = new DataBase();

	public static DataBase use() {
		return INSTANCE;
	}

	/** Runs a query whose ? placeholders take params in order. */
	public ITArray executeQueryByTArray(String sql, Object... params) throws SQLException {
		try (Connection conn = DriverManager.getConnection(RobotService.setting("db.url"),
				RobotService.setting("db.user"), RobotService.setting("db.password"));
				PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			ITArray rows = TArray.newInstance();
			try (ResultSet rs = stmt.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					ITObject row = TObject.newInstance();
					for (int c = 1; c <= meta.getColumnCount(); c++) {
						Object value = rs.getObject(c);
						if (value instanceof Number) {
							row.putInt(meta.getColumnLabel(c), ((Number) value).intValue());
						} else {
							row.putString(meta.getColumnLabel(c), value == null ? null : value.toString());
						}
					}
					rows.addTObject(row);
				}
			}
			return rows;
		}
	}
}
