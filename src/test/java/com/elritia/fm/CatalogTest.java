/*
 * Checks the station catalogue that is installed from the app's asset and then replaced from
 * ContentServer when the server offers a newer one. installCatalogue starts the load and polls
 * until station 101 can be read, so each test works on an open catalogue. column drains one cursor
 * column into a list and closes the cursor. has turns a lookup that throws into false, so the
 * polling loops keep going while the database is switched. The second test needs ContentServer
 * running before the check, and uses the stubs.catalog.version property to make the server report
 * a newer version.
 */
package com.elritia.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elritia.br.data.UrlData;
import com.elritia.fm.cache.FMData;
import com.elritia.fm.net.LoadLocal;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.DownLoadFile;
import com.elritia.fm.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	/** Installs fm.db from the asset as the launcher does and waits until FMData answers from it. */
	static FMData installCatalogue(Context context) throws Exception {
		// Cleared first, so the wait below cannot end on an FMData left by an earlier test in the
		// same JVM.
		BaseData.fmData = null;
		DownLoadFile.loadData(context);
		// Polls at most 100 times, 50 ms apart (about five seconds), then returns whatever is set,
		// possibly null, and leaves any failure to the asserts.
		for (int i = 0; i < 100 && (BaseData.fmData == null || !has(BaseData.fmData, "101")); i++) {
			Thread.sleep(50);
		}
		return BaseData.fmData;
	}

	static List<String> column(Cursor c, String name) {
		List<String> list = new ArrayList<String>();
		while (c.moveToNext()) {
			list.add(c.getString(c.getColumnIndex(name)));
		}
		c.close();
		return list;
	}

	/** Whether the station is in the catalogue; false while FMData switches databases. */
	static boolean has(FMData data, String id) {
		try {
			return data.getFMRadioById(id) != null;
		} catch (RuntimeException e) {
			return false;
		}
	}

	@Test
	public void assetInstallsTheCatalogue() throws Exception {
		FMData data = installCatalogue(RuntimeEnvironment.getApplication());
		assertEquals(Arrays.asList("北京", "上海"), column(data.getGuoNeiType(), "typeName"));
		assertEquals(Arrays.asList("北京新闻广播", "北京音乐广播", "北京交通广播"), column(data.getFMInfoByType("d30"), "fmName"));
		assertEquals(Arrays.asList("102", "107", "110"), column(data.getFMInfoByTag("音乐"), "_id"));
		List<UrlData> urls = data.getUrlsById("101");
		assertEquals("http://radio.example/live/101/32.wav", urls.get(0).getN());
		assertEquals(64, urls.get(1).getR(), 0);
	}

	@Test
	public void checkInstallsANewerCatalogueOnly() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ContentServer.start();
		FMData data = installCatalogue(context);
		// The installed catalogue lacks a station that the server's archive has.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("fm.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.delete("fm_table", "fmId=?", new String[] {"113"});
		db.close();
		// With version "1" stored and no version property set, the check only records the stored
		// URL in FmApp.downLoadURL and leaves the deleted station missing.
		Tools.saveDataVersion(context, "1", "http://radio.example/data/old.7z");
		FmApp.downLoadURL = null;
		LoadLocal.loadCheckData(context);
		for (int i = 0; i < 100 && FmApp.downLoadURL == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("http://radio.example/data/old.7z", FmApp.downLoadURL);
		assertNull(data.getFMRadioById("113"));

		// With the server at version 2, the next check installs its archive, which brings back
		// station 113 and stores version 2 with the archive's URL.
		System.setProperty("stubs.catalog.version", "2");
		try {
			LoadLocal.loadCheckData(context);
			for (int i = 0; i < 100 && !has(data, "113"); i++) {
				Thread.sleep(50);
			}
		} finally {
			// Cleared in finally, so the property cannot leak into later tests.
			System.clearProperty("stubs.catalog.version");
		}
		assertNotNull(data.getFMRadioById("113"));
		assertEquals(Arrays.asList("2", "http://radio.example/data/FM.7z"), Arrays.asList(Tools.getDataVersion(context)));
	}
}
