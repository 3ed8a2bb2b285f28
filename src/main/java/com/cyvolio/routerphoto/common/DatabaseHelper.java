/*
 * SQLiteOpenHelper that builds a new database by executing a SQL asset named after the database
 * name and version. The constructor stores name, version and context so onCreate can locate that
 * asset and databaseExists can test for the file without opening it. onUpgrade is empty, so a
 * version change leaves the existing tables as they are.
 */
package com.cyvolio.routerphoto.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * 数据库Helper类
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private String databaseName;

	private Context context;

	private int version;

	/**
	 * 数据库管理类creator
	 * 
	 * @param context 上下文
	 * @param name 数据库名称
	 * @param factory Cursor实例
	 * @param version 数据库版本
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
		this.databaseName = name;
		this.version = version;
	}

	public boolean databaseExists() {
		File databaseFile = context.getDatabasePath(this.databaseName);
		return databaseFile.exists();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 读取sql文件中的SQL语句
		InputStream stream;
		try {
			// 读取数据库配置文件
			stream = context.getAssets().open(this.databaseName + "_" + this.version + ".sql");
			InputStreamReader reader = new InputStreamReader(stream, Charset.forName("utf-8"));
			BufferedReader bufferedReader = new BufferedReader(reader);

			// 生成SQL语句
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// Lines are joined with no separator, so no statement may rely on a line break as
				// whitespace; execSQL runs a single statement.
				builder.append(line);
			}

			// 执行SQL并设置数据库版本
			db.execSQL(builder.toString());
			db.setVersion(this.version);

			// 关闭输入流
			stream.close();
			reader.close();
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
			// thrown on, so the open fails and the schema is created again at the next open
			throw new RuntimeException(e);
		} catch (Exception e) {

			e.printStackTrace();
			// Any other failure is also rethrown unchecked, which fails the open.
			throw new RuntimeException(e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}


}
