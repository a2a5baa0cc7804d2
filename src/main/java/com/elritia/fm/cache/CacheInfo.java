/*
 * Keeps the app's local SQLite data in the info.db database: favourite and recently played
 * stations, alarms, personal FM entries, ad records and a VIP id list, each in its own table.
 * newCacheUserInfo hands out one shared instance, and that instance holds one lazily opened
 * connection. Many methods call openDataBase first, which reopens the connection and re-runs the
 * table creation statements whenever it is closed. Values such as station URL lists go into BLOB
 * columns through Java serialization in serializeObject, and come back through deserializeObject
 * with a cast by the caller. Batch saves and deletes run in a transaction that is marked
 * successful only when every step finishes, so an exception applies none of the batch.
 */
package com.elritia.fm.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.elritia.br.data.PersonalFMData;
import com.elritia.br.data.RadioData;
import com.elritia.br.data.UrlData;
import com.elritia.fm.entity.AdsInfo;
import com.elritia.fm.entity.ClockSetData;
import com.elritia.fm.entity.RadioInfo;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户缓存相关数据<br>
 * 采用SQLite本地缓存<br>
 */
public class CacheInfo {
    /**
     * Name of the alarm table's first column, an integer that updateClockTime(ClockSetData) and
     * deleteClockTime(int) match rows on. saveClockTime spells the same name literally, so the two
     * must change together.
     */
    private static String index = "inde";
    // 我的收藏
    public static final String FAV_TABLE = "fav_tables";
    // 最近播放
    public static final String HISTORY_TABLE = "history_tables";
    // 闹铃存储
    public static final String CLOCK_TABLE = "alarm_tables";
    // 数据库名
    public static final String DATABASE_NAME = "info.db";
    // 版本号
    public static final int DATABASE_VERSION = 2;
    // 收藏表字段
    private static String[] fav_names = { "id", "name", "url" };
    // 最近播放表字段
    private static String[] history_name = { "id", "name", "url" };
    // 闹铃表字段
    private static String[] clock_name = { "id", "name", "time", "repeate",
            "state", "url" };
    // 我的FM
    public static final String PERSONAL_TABLE = "personal_tables";
    // 我的FM表字段
    private static String[] personal_fm_names = { "name", "url" };
    // 数据表
    public static final String DATA_TABLE = "data_table";
    // 广告
    public static final String ADS_TABLE = "ads_tables";
    // 广告表字段
    private static String[] ads_names = { "channel", "ac_name", "pkg_name",
    		"md5url", "url"};
    
    
    /**
     * VIP ids with an integer state. saveVip writes new ids with state 0, and getVipState returns
     * -1 when an id has no row.
     */
    public static final String VIP_TABLE = "vip_tables";
    private static String[] VIP_NAME = { "id", "state"};
    /**
     * Schema shared in shape by favourites and history: a text id, a name, and a BLOB holding a
     * serialized URL list. No key or unique constraint exists, so a second fav() for the same id
     * adds another row, and cancelFav removes every row with that id.
     */
    private static String FAV = "create table  if not exists " + FAV_TABLE
            + " (" + fav_names[0] + " text not null," + fav_names[1] + " text,"
            + fav_names[2] + " BLOB" + ")";
    // 最近播放
    private static String HISTORY = "create table  if not exists "
            + HISTORY_TABLE + " (" + history_name[0]
            + " text not null," + history_name[1] + " text,"
            + history_name[2] + " BLOB" + ")";
    // 闹铃
    private static String CLOCK_TIMES = "create table  if not exists "
            + CLOCK_TABLE + " (" + index + " integer," + clock_name[0] + " text,"
            + clock_name[1] + " text," + clock_name[2] + " text,"
            + clock_name[3] + " text," + clock_name[4] + " text,"
            + clock_name[5] + " BLOB" + ")";
    // 我的FM
    private static String PERSONAL_FM = "create table  if not exists "
            + PERSONAL_TABLE + " (" + personal_fm_names[0]
            + " text not null," + personal_fm_names[1] + " BLOB" + ")";
    /**
     * Ad records are looked up by md5url, the digest saveAdsInfo computes from the URL. The URL
     * itself is kept as a serialized String in the url BLOB, at column position 4.
     */
    private static String ADS_INFO =
    		"create table  if not exists "+ ADS_TABLE+" ("+ads_names[0]+" text not null,"+
    		ads_names[1]+" text,"+ads_names[2]+" text,"+ads_names[3]+" text,"+
    		ads_names[4]+" BLOB"+")";
    
    /**
     * Column order id, state means the select in getVipState reads state as column 0.
     */
    private static String VIP = "create table  if not exists "+ VIP_TABLE +"("
    		+ VIP_NAME[0] + " text not null," + VIP_NAME[1] + " INTEGER"+")";
    

    /**
     * One connection shared by every method. It is opened by open() and closed only by close().
     * savePersonalFM(PersonalFMData), updatePersonalFM, delPersonalFM() and getPersonalFMCursor
     * use it without opening it, so one of the open methods must have run first.
     */
    private SQLiteDatabase sqLiteDatabase = null;
    private HelpDataBase data = null;
    int versionCode;

    public static long lastTime = 0;

    /**
     * Private, so instances come only from newCacheUserInfo. The helper keeps the given context
     * for opening the database later.
     */
    private CacheInfo(Context context) {
        data = new HelpDataBase(context);
        
        PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			// If the package is not found, versionCode keeps its default of 0.
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
    }

    /**
     * 打开数据库
     */
    public void open() {
        // Runs only when no connection exists or the last one was closed. Every reopen repeats the
        // drops and creates below; the create statements use "if not exists", so existing rows
        // survive.
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
            sqLiteDatabase = data.getWritableDatabase();
            // The dropped names differ from the current table names (fav_table against fav_tables,
            // for example), so only tables under those older names are removed. A failure here is
            // ignored so the creation below still runs.
            try {
                sqLiteDatabase
                         .execSQL("drop table if  exists clock_tables");
                sqLiteDatabase
                        .execSQL("drop table if  exists clock_table");
                sqLiteDatabase.execSQL("drop table if  exists history_table");
                sqLiteDatabase.execSQL("drop table if  exists fav_table");
            } catch (Exception e) {
            }
            // Tables are created here rather than in the helper's onCreate, so a database missing
            // any of them gets it on the next open.
            sqLiteDatabase.execSQL(FAV);
            sqLiteDatabase.execSQL(HISTORY);
            sqLiteDatabase.execSQL(CLOCK_TIMES);// 新闹铃
            sqLiteDatabase.execSQL(PERSONAL_FM);
            sqLiteDatabase.execSQL(ADS_INFO);
            sqLiteDatabase.execSQL(VIP);
        }
    }

    /**
     * Lazily creates the single instance and stores it in BaseData.cacheInfo. Later calls return
     * that same object and ignore their context argument.
     */
    public static CacheInfo newCacheUserInfo(Context context) {
        if (BaseData.cacheInfo == null) {
            BaseData.cacheInfo = new CacheInfo(context);
        }
        return BaseData.cacheInfo;
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // Safe to call repeatedly. After closing, the next openDataBase call opens a new
        // connection and re-runs the table setup.
        if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            sqLiteDatabase.close();
        }
    }

    /**
     * 反序列化方法
     * 
     * @param bits
     * @return
     */
    public Object deserializeObject(final byte[] bits) {
        // Returns null for null or empty input, and also when reading fails, since any Throwable
        // is caught and only printed. Callers must therefore null-check after their cast.
        Object obj = null;
        if (null != bits && 0 < bits.length) {
            try {
                final ObjectInputStream ois = new ObjectInputStream(
                        new ByteArrayInputStream(bits));
                obj = ois.readObject();
                ois.close();
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * 序列化方法
     * 
     * @param object
     * @return
     */
    public byte[] serializeObject(final Object object) {
        // Returns null only for a null object. Otherwise it returns whatever the byte buffer holds
        // after writeObject, even when writing threw.
        byte[] bits = null;
        if (null != object) {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(baos);
                oos.writeObject(object);
            } catch (final Throwable e) {
                e.printStackTrace();
            }
            bits = baos.toByteArray();
            try {
                if (null != oos) {
                    oos.close();
                }
                if (null != baos) {
                    baos.close();
                }
            } catch (final IOException e) {
                Log.e("CacheInfo", e.toString());
            }
        }
        return bits;
    }

    /**
     * 首先判断数据库连接是否打开,如果没打开则打开一个连接,否则直接返回
     */
    public void openDataBase() {
        // Same check as open() itself, so calling open() directly gives the same result.
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
            open();
        }
    }

    /**
     * 将新闹铃对应的信息插入到数据库
     * 
     * @param data
     *            闹铃对象
     */
    public void saveClockTime(ClockSetData data) {
        // The value order in args must match this column list: inde, id, name, time, repeate,
        // state, then the serialized URL list as the BLOB.
        String sqlstr = "insert into "
                + CLOCK_TABLE
                + " (inde,id,name,time,repeate,state,url) values (?,?,?,?,?,?,?);";
        byte[] b = serializeObject(data.getList());
        Object[] args = new Object[] { data.getIndex(), data.getId(),
                data.getName(), data.getClockTime(), data.getRepeateCycle(),
                data.getState(), b };
        openDataBase();
        sqLiteDatabase.execSQL(sqlstr, args);
    }
    public void saveAdsInfo(AdsInfo info){
    	
    	openDataBase();
    	// The digest of the URL is the lookup key. The same ad URL therefore updates its existing
    	// row instead of adding a second one.
    	String md5url = Tools.MD5(info.getUrl());
    	byte[] b = serializeObject(info.getUrl());
    	Cursor c = sqLiteDatabase.query(ADS_TABLE, null, "md5url='" + md5url
              + "'", null, null, null, null);
    	
    	// With a match, every column is rewritten with the new values. Without one, a fresh row is
    	// inserted. Both paths store the URL serialized as a String.
    	if(c.getCount()>0){
    		ContentValues cv = new ContentValues();
    	    cv.put("channel",info.getChannel());
    	    cv.put("ac_name",info.getActivityName()); 
    	    cv.put("pkg_name",info.getPackageName()); 
    	    cv.put("md5url",md5url); 
    	    cv.put("url",b); 
    		
    		String[] whereArgs={md5url};//更新条件
    		sqLiteDatabase.update(ADS_TABLE, cv, "md5url=?", whereArgs);
    	}else{
    	String sqlstr = "insert into "
                +  ADS_TABLE
                + " (channel,ac_name,pkg_name,md5url,url) values (?,?,?,?,?)" +
                ";";
    	
        Object[] args = new Object[] { info.getChannel(),
              info.getActivityName(),info.getPackageName(),md5url,b };
        
        sqLiteDatabase.execSQL(sqlstr, args);
    	}
        c.close();
    }
    
    public AdsInfo getAdsInfo(String url){
    	// The argument is compared as-is against the stored md5url column. A match needs the
    	// digest value saveAdsInfo stored, not the plain URL.
    	String md5url = url;
    	AdsInfo info = null;
		openDataBase();
		Cursor c = sqLiteDatabase.query(ADS_TABLE, null, "md5url=?",
                new String[] { String.valueOf(md5url) }, null, null, null);
		// Returns null unless exactly one row matches. Zero rows and duplicate rows are treated
		// alike.
		if (c.getCount() != 1) {
            if (c != null) {
                  c.close();
            	
            }
        } else {
       	 c.moveToFirst();
       	 info = new AdsInfo();
       	 
       	 // Positions follow the table order channel, ac_name, pkg_name, md5url, url. Position 3,
       	 // the digest, is not copied into the result.
       	 info.setChannel(c.getString(0));
       	 info.setActivityName(c.getString(1));
       	 info.setPackageName(c.getString(2));
       	 
       	 byte[] b = c.getBlob(4);
            info.setUrl((String)deserializeObject(b));
         
            c.close();
        }
		return info;
    }

    /**
     * Callers give a new row the index count + 1000, so this counts up to the highest stored index
     * (0 with no rows): that index stays free after a delete.
     */
    public int getClockCount()
    {
    	openDataBase();
    	// Example: stored indices 1000, 1001 and 1003 give max 1003, so 1003 - 999 = 4. With no
    	// rows max() is NULL, and getInt reads that NULL as 0.
    	Cursor c = sqLiteDatabase.rawQuery("select max(inde) - 999 from " + CLOCK_TABLE, null);
    	c.moveToFirst();
    	int count = c.getInt(0);
    	c.close();
    	return count;
    }
    /**
     * 更新闹铃信息
     * 
     * @param data
     *            闹铃实体
     * @return int
     */
    public int updateClockTime(ClockSetData data)
    {
        byte[] b = serializeObject(data.getList());
        ContentValues cv = new ContentValues();
        // Rows are matched on inde and inde is written back with the same value. The return is the
        // number of rows changed, 0 when no alarm has that index.
        cv.put("inde", data.getIndex());
        cv.put("id", data.getId());
        cv.put("name", data.getName());
        cv.put("time", data.getClockTime());
        cv.put("repeate", data.getRepeateCycle());
        cv.put("state", data.getState());
        cv.put("url", b);
        String[] whereArgs = {String.valueOf(data.getIndex())};
        openDataBase();
        return sqLiteDatabase.update(CLOCK_TABLE, cv, "inde=?", whereArgs);
    }
    /**
     * 更新闹铃信息
     * 
     * @param data
     *            闹铃实体
     * @return int
     */
    public int updateClockTime(ClockSetData data, long time)
    {
        byte[] b = serializeObject(data.getList());
        ContentValues cv = new ContentValues();
        cv.put("inde", data.getIndex());
        cv.put("id", data.getId());
        cv.put("name", data.getName());
        cv.put("time", data.getClockTime());
        cv.put("repeate", data.getRepeateCycle());
        cv.put("state", data.getState());
        cv.put("url", b);
        openDataBase();
        // Matches by time text, and only rows whose state is '-1' or '2'. Every such row gets all
        // fields from data, including the same inde. Example: time 45000 becomes "45000", and a
        // row with that time and state '0' is left alone.
        return sqLiteDatabase.update(CLOCK_TABLE, cv, "time=? AND state in('-1','2')", new String[]{
                String.valueOf(time)});
    }

    /**
     * 保存我的FM
     *
     */
    public void savePersonalFM(List<PersonalFMData> list) {
        // An exception inside the loop is printed and skips setTransactionSuccessful.
        // endTransaction then rolls back every insert of this batch.
        openDataBase();
    	sqLiteDatabase.beginTransaction();
        try {
            for (PersonalFMData data : list) {
                savePersonalFM(data);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            System.out.println(e);
        } finally {
        	sqLiteDatabase.endTransaction();
		}
    }
    public void savePersonalFM(PersonalFMData data) {
        // Inserts without checking for an existing name, so saving the same name twice gives two
        // rows. updatePersonalFM changes all rows sharing that name.
        String sqlstr = "insert into "
                + PERSONAL_TABLE
                + " (name,url) values (?,?);";
        // The URL list is serialized as a String; getPersonalFM casts it back to String when
        // reading.
        byte[] b = serializeObject(data.getUrllist());
        SQLiteStatement statement = sqLiteDatabase
                .compileStatement(sqlstr);
        statement.bindString(1, data.getName());
        statement.bindBlob(2, b);
        statement.executeInsert();
        statement.close();
    }

    public int updatePersonalFM(PersonalFMData data) {

        String updateString = "update " + PERSONAL_TABLE
                + " set url = ? where name = ?";
        SQLiteStatement statement = sqLiteDatabase
                .compileStatement(updateString);
        statement.bindBlob(1, serializeObject(data.getUrllist()));
        statement.bindString(2, data.getName());
        // Returns how many rows carried the given name, 0 when none did.
        int i = statement.executeUpdateDelete();
        statement.close();
        return i;
    }

    public void delPersonalFM() {
        String del = "delete from " + PERSONAL_TABLE;
        sqLiteDatabase.execSQL(del);
    }

    /**
     * One compiled statement is rebound for each name. Any failure rolls back all deletions in the
     * list, and the exception is discarded.
     */
    public void delPersonalFM(List<PersonalFMData> list) {
        String delString = "delete from " + PERSONAL_TABLE
                + " where name = ?";
        openDataBase();
        SQLiteStatement qs = sqLiteDatabase
                .compileStatement(delString);
        sqLiteDatabase.beginTransaction();
        try {
            for (PersonalFMData data : list) {
                qs.bindString(1, data.getName());
                qs.executeUpdateDelete();
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
        	sqLiteDatabase.endTransaction();
        	qs.close();
        }
    }

    public Cursor getPersonalFMCursor() {
        // name is aliased to _id because Android's CursorAdapter needs an _id column. The caller
        // owns the returned cursor and must close it.
        return sqLiteDatabase.rawQuery("select name as _id,url from "
                + PERSONAL_TABLE, null);
    }

    @SuppressWarnings("unchecked")
    public List<PersonalFMData> getPersonalFM() {
        // Returns an empty list, never null, when the table has no rows.
        List<PersonalFMData> list = new ArrayList<PersonalFMData>();
        openDataBase();
        long time = System.currentTimeMillis();
        Cursor c = sqLiteDatabase.query(PERSONAL_TABLE, null, null,
                null, null, null, null);
        System.out.println("取得数据用时:"
                + (System.currentTimeMillis() - time));
        int count = c.getCount();
        if (count > 0) {
            c.moveToFirst();
            do {
                PersonalFMData data = new PersonalFMData();
                // Column 0 is name and column 1 is the serialized URL string, per the table's
                // creation order.
                data.setName(c.getString(0));
                byte[] b = c.getBlob(1);
                data.setUrllist((String) deserializeObject(b));
                list.add(data);
            } while (c.moveToNext());
            c.close();
        }
        return list;
    }
    /**
     * 保存VIP列表，已存在的id不重复插入
     * 
     * @param vip
     */
    public void saveVip(List<String> vip) {
    	// A null or empty list does nothing. Every insert shares one transaction, and any
    	// exception rolls them all back.
    	if(vip != null && vip.size()>0){
            openDataBase();
        	sqLiteDatabase.beginTransaction();
            try {
                for (String id : vip) {
                	saveVip(id);
                }
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                System.out.println(e);
            } finally {
            	sqLiteDatabase.endTransaction();
    		}
    	}
    }
    private void saveVip(String id) {
    	
    	// The lookup runs on the same connection inside the caller's transaction, so an id that
    	// appears twice in the list is inserted once. Example: ["a", "a", "b"] adds two rows.
    	if(selectVipById(id) <=0){
            openDataBase();
            String sqlstr = "insert into "
                    + VIP_TABLE
                    + " (id,state) values (?,?);";
            SQLiteStatement statement = sqLiteDatabase
                    .compileStatement(sqlstr);
            statement.bindString(1, id);
            statement.bindLong(2, 0);
            statement.executeInsert();
            statement.close();
        
    	}
    	

    }
    
    
	private int  selectVipById(String id){
    	// Returns the number of rows with this id, or 0 when the query gives no cursor.
    	int i = 0;
    	openDataBase();
    	String sql = "select * from "
	            + VIP_TABLE
	            + " where id =?";
    	Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{id});
    	if(c != null){
    		 i = c.getCount();
    		 c.close();
    	}
    	
    	return i;
    }
	
	public void updateVipState(long id, int state){
        String sql = "update "
                + VIP_TABLE
                + " set state = ? where id =?";
        openDataBase();
        SQLiteStatement statement = sqLiteDatabase
                .compileStatement(sql);
        statement.bindLong(1, state);
        // The long id is turned into its decimal text to match the text id column. 42 matches a
        // stored "42" but not "042".
        statement.bindString(2, String.valueOf(id));
        statement.executeUpdateDelete();
        statement.close();
	}
	
	public int getVipState(long id){
        String sql = "select state from "
                + VIP_TABLE
                + " where id =?";
        // Stays -1 when no row has the id. With several rows, the first row's state is returned.
        int i = -1;
        openDataBase();
        Cursor c =  sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(id)});
        if (c != null) {
            if (c.getCount() <= 0) {
            	c.close();
            	 return i;
            }
            c.moveToFirst();
            i = c.getInt(0);
            c.close();
        }
        return i;
	}
	public void delVip() {
        String sql = "delete from " + VIP_TABLE;
        
        openDataBase();
        sqLiteDatabase.execSQL(sql);
    }
	
	/**
	 * Deletes every stored id that is not in data, so data lists the ids to keep. Example: stored
	 * a, b, c with data [b] removes a and c. An empty table returns before data is read.
	 */
	public void delVip(List<String> data) {
		
        String sql = "select id from " +VIP_TABLE;
        openDataBase();
        Cursor c =  sqLiteDatabase.rawQuery(sql, null);
        if (c != null) {
            if (c.getCount() <= 0) {
            	c.close();
            	 return;
            }
    		List<String> mList = new ArrayList<String>();
    		c.moveToFirst();
    		while(!c.isAfterLast()){
    			if(!data.contains(c.getString(0))){
    				mList.add(c.getString(0));
    			}
    			c.moveToNext();
    		}
    		delVipList(mList);
            c.close();
        }
    }
	/**
	 * Runs all single-id deletes in one transaction, so an exception undoes every one of them.
	 */
	private void delVipList(List<String> data) {
    	if(data != null && data.size()>0){
            openDataBase();
        	sqLiteDatabase.beginTransaction();
            try {
                for (String id : data) {
                	delVipList(id);
                }
               sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                System.out.println(e);
            } finally {
            	sqLiteDatabase.endTransaction();
    		}
    	}
    }
	
	
	private void delVipList(String id){
		
		String delString = "delete from " + VIP_TABLE + " where id = ?";
        openDataBase();
        sqLiteDatabase.execSQL(delString,new String[]{id});
	}
    /**
     * 根据Id查找闹铃信息
     *
     * @return ClockSetData
     */
    @SuppressWarnings("unchecked")
    public ClockSetData getSetData(String id)
    {
        // Returns null when no alarm has the id. With several matches, each row replaces data in
        // turn, so the last row read is returned.
        ClockSetData data = null;
        openDataBase();
        Cursor c = sqLiteDatabase.query(CLOCK_TABLE, null, "id=?",
                new String[] { String.valueOf(id) }, null, null, null);
        if(c!=null){
        	
            if (c.getCount() > 0) {
                data = new ClockSetData();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    data = new ClockSetData();
                    // Indexes follow the alarm table's creation order: inde, id, name, time,
                    // repeate, state, url.
                    data.setIndex(c.getInt(0));
                    data.setId(c.getString(1));
                    data.setName(c.getString(2));
                    data.setClockTime(c.getString(3));
                    data.setRepeateCycle(c.getString(4));
                    data.setState(c.getString(5));
                    byte[] b = c.getBlob(6);
                    data.setList((List<UrlData>) deserializeObject(b));
                    c.moveToNext();
                }
            }
             c.close();
        }
        return data;
    }
    /**
     * 查找所有闹铃信息
     *
     * @return List<ClockSetData>
     */
    @SuppressWarnings("unchecked")
    public List<ClockSetData> getClockSetDatas() {
        // Stays null, not an empty list, when the table is empty, so callers must null-check.
        List<ClockSetData> list = null;
        openDataBase();
        Cursor c = sqLiteDatabase.query(CLOCK_TABLE, null, null, null,
                null, null, null);
        int count = c.getCount();
        if (count > 0) {
            list = new ArrayList<ClockSetData>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                ClockSetData data = new ClockSetData();
                data.setIndex(c.getInt(0));
                data.setId(c.getString(1));
                data.setName(c.getString(2));
                data.setClockTime(c.getString(3));
                data.setRepeateCycle(c.getString(4));
                data.setState(c.getString(5));
                byte[] b = c.getBlob(6);
                data.setList((List<UrlData>) deserializeObject(b));
                // Inserting at the front reverses the order in which rows were read.
                list.add(0, data);
                c.moveToNext();
            }
            c.close();
        }
        return list;
    }

    /**
     * 按状态查找闹铃信息：isJm为true时查state为2的，否则查state为0或1的
     *
     * @return List<ClockSetData>
     */
    @SuppressWarnings("unchecked")
    public List<ClockSetData> getClockSetDatas(boolean isJm) {
        List<ClockSetData> list = null;
        String sqlString;
        // true selects alarms with state '2'; false selects states '0' and '1'. Rows in any other
        // state are in neither list.
        if (isJm) {
            sqlString = "state ='2'";
        } else {
            sqlString = "state in('0','1')";
        }
        openDataBase();
        Cursor c = sqLiteDatabase.query(CLOCK_TABLE, null,
                sqlString, null, null, null, null);
        int count = c.getCount();
        if (count > 0) {
            list = new ArrayList<ClockSetData>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                ClockSetData data = new ClockSetData();
                data.setIndex(c.getInt(0));
                data.setId(c.getString(1));
                data.setName(c.getString(2));
                data.setClockTime(c.getString(3));
                data.setRepeateCycle(c.getString(4));
                data.setState(c.getString(5));
                byte[] b = c.getBlob(6);
                data.setList((List<UrlData>) deserializeObject(b));
                list.add(0, data);
                c.moveToNext();
            }
            c.close();
        }
        return list;
    }

    public boolean isClock(String id, String time)
    {
        // true when at least one alarm row has this id, state '2' and this exact time text.
        boolean flag = false;
        String sqlString = "select name from "
                + CLOCK_TABLE + " where id =? and state =? and time = ?";
        openDataBase();
        Cursor c = sqLiteDatabase.rawQuery(sqlString, new String[]{id, "2", time});
        if (c != null && c.getCount() > 0) {
            c.close();
            flag = true;
        } else {
            if(null != c)
            	c.close();
        }
        return flag;
    }

    public List<String> getJmClockSetDatas(String id) {
        // Returns the names of alarm rows with this id and state '2', or null when there are none.
        List<String> list = null;
        String sqlString = "select name from "
                + CLOCK_TABLE + " where id =? and state =?";
        openDataBase();
        Cursor c = sqLiteDatabase.rawQuery(sqlString, new String[]{id, "2"});
        if (c != null) {
            int count = c.getCount();
            if (count > 0) {
                list = new ArrayList<String>();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    list.add(c.getString(0));
                    c.moveToNext();
                }
                c.close();
            } else {
                c.close();
            }
        }
        return list;
    }

    /**
     * 根据Id删除闹铃信息
     *
     * @param index
     *            闹铃标示
     */
    public void deleteClockTime(int index)
    {
        openDataBase();
        // Deletes every row with this inde. The int is turned into text to match the bound
        // argument.
        sqLiteDatabase.delete(CLOCK_TABLE, "inde =?", new String[]{index + ""});
    }

    /**
     * 根据Id删除闹铃信息
     *
     * @param id
     * @param name
     * @param time
     */
    public void deleteClockTime(String id, String name, String time)
    {
        openDataBase();
        // All three values must match for a row to be deleted.
        sqLiteDatabase.delete(CLOCK_TABLE, "id =? and name =? and time = ?", new String[]{id, name, time});
    }

    /**
     * 根据状态删除闹铃信息
     *
     * @param state
     */
    public void deleteClockTime(String state)
    {
        openDataBase();
        // Deletes every alarm in the given state, for example "2".
        sqLiteDatabase.delete(CLOCK_TABLE, "state =?", new String[]{state});
    }
    
    /**
     * 删除某个历史播放记录<br>
     * 
     * @param id
     *            <br>
     * 
     */
    public void delHistory(String id) {
        // Any exception, such as from opening the database, is swallowed, so a failed delete
        // passes silently.
        try {
            openDataBase();
            sqLiteDatabase.delete(HISTORY_TABLE, history_name[0]
                    + "=?", new String[] { id });
        } catch (Exception e) {
            // 没有就不进行删除操作了。
        }
    }

    /**
     * 保存最近播放的记录<br>
     * 
     * @param info
     *            电台信息 <br>
     * @return void
     */
    @SuppressWarnings("unchecked")
    public void saveHistory(RadioInfo info) {

        RadioData data = info.getRadioData();
        List<UrlData> list = info.getList();
        int count = 0;
        String id = String.valueOf(data.getI());
        openDataBase();
        // The station id is the decimal form of getI(). The count tells whether an older entry
        // exists, which is removed so the insert below leaves one row for this id.
        Cursor c = sqLiteDatabase.query(HISTORY_TABLE, null, "id='" + id
                + "'", null, null, null, null);
        if (c == null) {
            count = 0;
        } else {
            count = c.getCount();
        }
        byte[] b = serializeObject(list);
        if (count > 0) {
            c.close();
            sqLiteDatabase.delete(HISTORY_TABLE, history_name[0]
                    + "=?", new String[] { id });
        }

        String sqlstr = "insert into "
                + HISTORY_TABLE
                + " (id,name,url) values (?,?,?);";
        Object[] args = new Object[] { id, data.getN(), b };
        sqLiteDatabase.execSQL(sqlstr, args);

        // 保存最近播放记录最多5条
        c = sqLiteDatabase.query(HISTORY_TABLE, null, null, null, null, null,
                null);
        if (c == null) {
            count = 0;
        } else {
            count = c.getCount();
        }
        // Deletes from the start of the unordered full query, one id per step, until five rows
        // remain. Example: 7 rows delete the ids of the first two rows read.
        c.moveToFirst();
        while (count > 5) {
            sqLiteDatabase.delete(HISTORY_TABLE, history_name[0]
                    + "=?",
                    new String[] { c.getString(0) });
            count--;
            c.moveToNext();
        }
        c.close();

    }

    /**
     * 拿到最近播放的电台信息<br>
     * 
     * List<RadioInfo>
     */
    @SuppressWarnings("unchecked")
    public List<RadioInfo> getHistoryData() {
        List<RadioInfo> list = new ArrayList<RadioInfo>();
        openDataBase();
        Cursor c = sqLiteDatabase.query(HISTORY_TABLE, null, null,
                null, null, null, null);
        int count = c.getCount();
        // Reads at most the last five rows of the query. Example: 8 rows start at position 3 and
        // read positions 3 to 7. An empty cursor skips the loop, because isAfterLast is true.
        if (count <= 5) {
            c.moveToFirst();
        } else {
            c.moveToPosition(count - 5);
        }
        while (!c.isAfterLast()) {
            RadioData data = new RadioData();
            RadioInfo info = new RadioInfo();
            try {
                // A row whose id is not a number, or whose BLOB cannot be cast, is skipped. Rows
                // are added at the front, so the last row read comes first.
                data.setI(Long.parseLong(c.getString(0)));
                data.setN(c.getString(1));
                byte[] ss = c.getBlob(2);
                List<UrlData> url = (List<UrlData>) deserializeObject(ss);
                info.setRadioData(data);
                info.setList(url);
                list.add(0, info);
            } catch (Exception e) {

            }
            c.moveToNext();

        }
        c.close();
        return list;
    }

    /**
     * 收藏某个电台<br>
     * 
     * @param info
     *            <br>
     * 
     */
    public void fav(RadioInfo info) {
        // Adds a row with no duplicate check. isFav can be used first to avoid a second row for
        // the same station.
        String sqlstr = "insert into " + FAV_TABLE
                + " (id,name,url) values (?,?,?);";
        byte[] b = serializeObject(info.getList());
        Object[] args = new Object[] { String.valueOf(info.getRadioData().getI()), info.getRadioData().getN(), b };
        openDataBase();
        sqLiteDatabase.execSQL(sqlstr, args);
    }

    /**
     * 取消收藏电台<br>
     * 
     * @param id
     * 
     */
    public void cancelFav(String id) {
        openDataBase();
        sqLiteDatabase.delete(FAV_TABLE, fav_names[0]
                + "=?", new String[] { id });
    }

    /**
     * 判断是否已经收藏过这个电台<br>
     * 
     * @param id
     *            电台的id
     * @return boolean 如果结果大于0，就返回true，否则就返回false
     */
    public boolean isFav(String id) {
        boolean flag = false;
        // 如果是存储情况，则都是getI获取的id，来匹配是否唯一
        if (id == null || id.equals("")) {
            return flag;
        }
        int i = 0;
        openDataBase();
        Cursor c = sqLiteDatabase.query(FAV_TABLE, null, "id=?",
                new String[] { id }, null, null, null);
        if (c == null) {
            i = 0;
        } else {
            i = c.getCount();
            c.close();
        }
        if (i > 0) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 
     * @return Cursor()
     */
    public Cursor SearchFav() {
        // Columns are renamed to _id, fmName and fmImgUrl for adapter binding. fmImgUrl holds the
        // serialized URL list BLOB. The caller closes the cursor.
        String sql = "select id as _id,name as fmName,url as fmImgUrl from "
                + FAV_TABLE;
        openDataBase();
        return sqLiteDatabase.rawQuery(sql, null);
    }

    /**
     * 
     * @return List<RadioInfo>
     */
    @SuppressWarnings("unchecked")
    public List<RadioInfo> FavList() {
        // Returns null when there are no favourites. A non-numeric id leaves the station's id
        // unset, but the row is still added.
        List<RadioInfo> list = null;
        openDataBase();
        Cursor c = sqLiteDatabase.query(FAV_TABLE, null, null, null,
                null, null, null);
        if (c != null) {
            int count = c.getCount();
            if (count > 0) {
                list = new ArrayList<RadioInfo>();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    RadioInfo info = new RadioInfo();
                    RadioData data = new RadioData();
                    try {
                        data.setI(Long.parseLong(c.getString(0)));
                    } catch (Exception e) {

                    }
                    data.setN(c.getString(1));
                    byte[] ss = c.getBlob(2);
                    info.setRadioData(data);
                    info.setList((List<UrlData>) deserializeObject(ss));
                    // Front insertion lists the last row read first.
                    list.add(0, info);
                    c.moveToNext();
                }
                c.close();
            }
        }
        return list;

    }

    /**
     * Inner helper for info.db at version 2. It creates no tables itself; CacheInfo.open() does
     * that on every open.
     */
    public class HelpDataBase extends SQLiteOpenHelper {

        /**
         * 构造器，传入Context对象
         * 
         * @param con
         */
        public HelpDataBase(Context con) {
            super(con, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * 表在open()中创建
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        /**
         * Does nothing on a version change, so existing tables and rows are kept as they are, and
         * open() only adds tables that are missing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }
}
