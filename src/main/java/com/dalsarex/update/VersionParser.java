/*
 * Decides whether the app needs updating by comparing its installed versionName with the version
 * read from downloaded XML. The constructor captures the local version, parse fills versionInfo
 * and updateType, and the getters return them. Before parse, getLatestVersionInfo returns null and
 * getUpdateType NO_UPDATE; if the XML fails to parse, versionInfo becomes null while updateType
 * keeps its previous value.
 */
package com.dalsarex.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class VersionParser {

	private String localVersion;
	private int updateType = NO_UPDATE;
	private VersionInfo versionInfo;

	public VersionParser(Context context) {
		localVersion = getLocalVersion(context);
	}

	public static final int NO_UPDATE = 0;
	public static final int FORCE_UPDATE = 1;
	public static final int OPTIONAL_UPDATE = 2;

	/**
	 * Returns the versionName of this app's own package, or null if the package manager cannot
	 * find it.
	 */
	public static String getLocalVersion(Context context) {
		String localVersion = null;
		try {
			String pname = context.getPackageName();
			PackageInfo pi = context.getPackageManager().getPackageInfo(pname, 0);
			localVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return localVersion;
	}

	/*
	获取 platform version filePath updateTime description
	 */
	private static VersionInfo parseXml(byte[] buf) {
		// Tags are matched case-insensitively at any depth and unknown ones are ignored; a
		// repeated tag overwrites the earlier value, and any parse error yields null.
		try {
			XmlPullParser parser = Xml.newPullParser();
			InputStream ins = new ByteArrayInputStream(buf);
			VersionInfo vi = new VersionInfo();
			parser.setInput(ins, "UTF-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("platform")) {
							vi.setPlatform(parser.nextText());
						} else if (name.equalsIgnoreCase("version")) {
							vi.setVersion(parser.nextText());
						} else if (name.equalsIgnoreCase("filePath")) {
							vi.setFilePath(parser.nextText());
						} else if (name.equalsIgnoreCase("updateTime")) {
							vi.setUpdateTime(parser.nextText());
						} else if (name.equalsIgnoreCase("description")) {
							vi.setDescription(parser.nextText());
						}
						break;
				}
				type = parser.next();
			}
			return vi;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Compares the first three dot-separated numbers: a newer major or minor is forced, a newer
	 * patch alone is optional. For local 1.2.3, latest 1.3.0 gives FORCE_UPDATE, 1.2.5 gives
	 * OPTIONAL_UPDATE, and 1.1.9 gives NO_UPDATE. A null version, fewer than three parts or a
	 * non-numeric part throws and falls back to NO_UPDATE.
	 */
	private static int parseUpdateType(String localVersion, String latestVersion) {
		int type = NO_UPDATE;
		try {
			String[] v1s = localVersion.split("\\.");
			String[] v2s = latestVersion.split("\\.");
			int v11 = Integer.parseInt(v1s[0]), v12 = Integer.parseInt(v1s[1]), v13 = Integer.parseInt(v1s[2]);
			int v21 = Integer.parseInt(v2s[0]), v22 = Integer.parseInt(v2s[1]), v23 = Integer.parseInt(v2s[2]);
			if (v11 < v21 || (v11 == v21 && v12 < v22)) {
				type = FORCE_UPDATE;
			} else if (v11 == v21 && v12 == v22 && v13 < v23) {
				type = OPTIONAL_UPDATE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	public void parse(byte[] buf) {
		versionInfo = parseXml(buf);
		if (versionInfo != null) {
			updateType = parseUpdateType(localVersion, versionInfo.getVersion());
		}
	}

	public int getUpdateType() {
		return updateType;
	}

	public VersionInfo getLatestVersionInfo() {
		return versionInfo;
	}

}
