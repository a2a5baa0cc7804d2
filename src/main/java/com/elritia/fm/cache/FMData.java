/*
 * Stores radio stations and their categories in SQLite and returns them as cursors or objects. A
 * single instance lives in BaseData.fmData. open must run before the save and query methods
 * because they use sqLiteDatabase directly, and open also creates the two fixed tables. Each
 * station's URL list is stored as a Java-serialized blob and read back through deserializeObject.
 * Per-tag and per-type lists are separate tables of station ids with a position column; create
 * builds them, and the queries join them against fm_table to list stations in that order.
 */
package com.elritia.fm.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.elritia.br.data.UrlData;
import com.elritia.fm.entity.FMCat;
import com.elritia.fm.entity.FMRadio;
import com.elritia.fm.util.BaseData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class FMData {
	public static final int DATABASE_VERSION  = 1; 
	public static final String DATABASE_NAME  = "fm.db"; 
	public static final String FM_TABLE= "fm_table";
	private static final String FM_TYPE_TABLE = "fm_type";
	private HelpDataBase data = null;
	private SQLiteDatabase sqLiteDatabase  = null;
	
	/**
	 * The CREATE statements and the cursor reads both refer to these columns by array index, so
	 * reordering an array changes both.
	 */
	private static  String[] FM_TABLE_NAMES = {"fmId","fmName","fmImgUrl","fmUrls","fmTypeId","fmTag","id"};
	private static  String[] FM_TYPE_NAMES = {"typeId","typeName","typeEn","parentId","id"};
	
	/**
	 * The id column holds the station's position in the saved list, not a unique key; with no
	 * primary key, saving the same list twice stores duplicate rows.
	 */
	private static String FM = "create table  if not exists " + FM_TABLE + " (" +FM_TABLE_NAMES[0]+" "+"text not null," + 
															 FM_TABLE_NAMES[1]+" "+"text not null," + 
															 FM_TABLE_NAMES[2]+" "+"text,"+ 
															 FM_TABLE_NAMES[3]+" "+"BLOB not null," + 
															 FM_TABLE_NAMES[4]+" "+"text not null," + 
															 FM_TABLE_NAMES[5]+" "+"text not null," + 
															 FM_TABLE_NAMES[6]+" "+"INTEGER not null)";

	/**
	 * The queries split categories by parentId: rows with "2" form one group and every other value
	 * forms the other.
	 */
	private static String TYPE = "create table  if not exists " + FM_TYPE_TABLE + " (" +FM_TYPE_NAMES[0]+" "+"text not null," + 
			 													FM_TYPE_NAMES[1]+" "+"text not null," + 
			 													FM_TYPE_NAMES[2]+" "+"text,"+ 
			 													FM_TYPE_NAMES[3]+" "+"text," + 
			 													FM_TYPE_NAMES[4]+" "+"INTEGER not null)";

	/**
	 * Private, so instances come only from getInstance.
	 */
	private FMData(Context ctx){
		 data = new HelpDataBase(ctx); 
	}
	public void open(){
		// Reopens only when there is no open handle; the CREATE ... IF NOT EXISTS statements make
		// repeated calls harmless.
		if(sqLiteDatabase == null || !sqLiteDatabase.isOpen()){
			sqLiteDatabase = data.getWritableDatabase();
			sqLiteDatabase.execSQL(FM);
			sqLiteDatabase.execSQL(TYPE);
		}
	}
	/**
	 * Any error while closing the old handle is ignored, for example when sqLiteDatabase is still
	 * null. The new file is path + "fm.db", so a directory path must end with a separator.
	 */
	public void setDataBase(Context ctx,String dataBasePath){
		try{
		sqLiteDatabase.close(); 
		data.close();
		sqLiteDatabase = null;
		data = null;
		}catch(Exception e){}
			data = new HelpDataBase(ctx,dataBasePath); 
			open();
	}
	
	public int getVersion(){
		return sqLiteDatabase.getVersion();
	}
	
	/**
	 * 
	 * @param tableName  要创建的表名
	 * @param mList   要保存到数据库中的数据   
	 */
	public void create(String tableName,List<String> mList){
		// Opens the database if needed but, unlike open, does not create the two fixed tables.
		if(sqLiteDatabase == null || !sqLiteDatabase.isOpen()){
			sqLiteDatabase = data.getWritableDatabase();
		}
		// Each list table has id, a station id, and ind, its position, which the join queries sort
		// by.
		String sqlString = "create table  if not exists " + tableName + " (id text not null,ind INTEGER not null)";
		sqLiteDatabase.execSQL(sqlString);
		saveData(tableName,mList);
	}
	
	private void saveData(String tableName,List<String> mList){
		// An empty list is only logged and writes nothing.
		if(mList!=null&&mList.size()<=0){
			System.out.println("mList is null");
		}else{
			int index = 0;
			// All rows share one transaction. If any insert throws, setTransactionSuccessful is
			// skipped and endTransaction rolls everything back; the exception is printed, not
			// rethrown.
			sqLiteDatabase.beginTransaction(); 
			try{ 
				for(String id:mList){
					// ind starts at 0 for the first id, so ordering by ind restores the list
					// order.
					saveData(tableName,id,index);
					index++;
				}
	            sqLiteDatabase.setTransactionSuccessful(); 
	        }catch (Exception e) {
	        	e.printStackTrace();
	        	System.out.println(e);
			}finally{
				sqLiteDatabase.endTransaction(); 
			} 
		}
	}
	
	private void saveData(String tableName,String id, int index){
		String sql = "insert into " + tableName  + " (id,ind) values (?,?);";
		// A new statement is compiled for each row and closed after its insert.
		SQLiteStatement statement =sqLiteDatabase.compileStatement(sql); 
		statement.bindString(1, id);
		statement.bindLong(2, index);
		statement.executeInsert();
		statement.close();
	}
	
/**
 * @param mList 保存电台的集合
 */
	public void saveFmData(List<FMRadio> mList){
		// Uses the same all-or-nothing transaction as the list tables, and i becomes each row's id
		// column.
		if(mList!=null&&mList.size()<=0){
			System.out.println("mList is null");
		}else{
			int i = 0;
			sqLiteDatabase.beginTransaction(); 
			try{ 
				for(FMRadio radio:mList){
					saveFmData(radio,i);
					i++;
				}
	            sqLiteDatabase.setTransactionSuccessful(); 
	        }catch (Exception e) {
	        	e.printStackTrace();
				System.out.println(e);
			}finally{
				sqLiteDatabase.endTransaction();
			} 
		}
	}
	/**
	 * @param radio 保存电台对象
	 * @param i 电台在集合中的顺序位置
	 */
	private void saveFmData(FMRadio radio,int i){
		String sqlstr = "insert into "+FM_TABLE+" (fmId,fmName,fmImgUrl,fmUrls,fmTypeId,fmTag,id) values (?,?,?,?,?,?,?);";
		List<UrlData> list = radio.getFmUrls();
		byte[] b = serializeObject(list);
		SQLiteStatement statement =sqLiteDatabase.compileStatement(sqlstr);
		statement.bindString(1, radio.getFmId());
		statement.bindString(2, radio.getFmName());
		statement.bindString(3, radio.getFmImage());
		// fmUrls is NOT NULL, so a null URL list is stored as empty bytes; deserializeObject turns
		// an empty blob back into null.
		if(b ==null)
			b = (new String("")).getBytes();
		statement.bindBlob(4, b);
		statement.bindString(5, radio.getFmType());
		statement.bindString(6, radio.getFmTag());
		statement.bindLong(7, i);
		statement.executeInsert(); 
		statement.close();
	}
	/**
	 * @param mList 保存 国内还是国际的  集合
	 */
	public void saveFMCat(List<FMCat> mList){
		// Has no empty-list check; an empty list simply commits an empty transaction.
		int i = 0;
		sqLiteDatabase.beginTransaction(); 
		try{ 
			for(FMCat cat:mList){
				saveFMCat(cat,i);
				i++;
			} 
			sqLiteDatabase.setTransactionSuccessful(); 
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
		}finally{
			sqLiteDatabase.endTransaction(); 
		}
	}
	
	/**
	 * @param cat 保存国内还是国际的
	 * @param i 在集合中的顺序位置
	 */
	public void saveFMCat(FMCat cat,int i){
		String sqlstr = "insert into "+FM_TYPE_TABLE+" (typeId,typeName,typeEn,parentId,id) values (?,?,?,?,?);";
		SQLiteStatement statement =sqLiteDatabase.compileStatement(sqlstr);
		statement.bindString(1, String.valueOf(cat.getCatId())); // 表字段类型是text
		statement.bindString(2, cat.getCatName());
		// Null optional fields are bound as empty strings.
		statement.bindString(3, cat.getCatFn() ==null?"":cat.getCatFn());
		statement.bindString(4, cat.getParentId()==null?"":cat.getParentId());
		statement.bindLong(5, i);
		statement.executeInsert(); 
		statement.close();
	}
	
	/**
	 * @return  获取国内类型信息的 游标对象  
	 */
	public Cursor getGuoNeiType(){
		// typeId is aliased as _id because Android's CursorAdapter requires a column with that
		// name.
		String sqlstr = "select typeId as _id,typeName,typeEn,id from "+ FM_TYPE_TABLE +" where parentId =? order by id asc" ;
		return sqLiteDatabase.rawQuery(sqlstr,new String[]{"2"});
	}
	/**
	 * @return  获取国际类型信息的 游标对象
	 */
	public Cursor getGuoJiType(){
		// A category saved with a null parent is stored as "" and therefore matches <> '2', so it
		// appears in this group.
		String sqlstr = "select typeId as _id,typeName,typeEn,id from "+ FM_TYPE_TABLE +" where parentId <>? order by id asc" ;
		Cursor c = null;
		// Query errors are swallowed and give a null cursor, so callers must check for null.
		try {
			c = sqLiteDatabase.rawQuery(sqlstr,new String[]{"2"});
		} catch (Exception e) {
		}
		return c;
	}
	
	/**
	 * @param tag 标签的名字
	 * @return  游标对象 ，获取数据库中 相应标签的电台信息
	 */
	public Cursor getFMInfoByTag(String tag){
		Cursor c = null;
		 // The table name is concatenated because SQL cannot bind a table name as a parameter; it
		 // must name a table made by create, or the error is swallowed and null is returned.
		 String sqlstr = "select a.fmId as _id,a.fmName as fmName,a.fmImgUrl as fmImgUrl from "+ FM_TABLE + " as a inner join "+tag+" as b on a.fmId = b.id order by b.ind asc";
		 try {
			 c = sqLiteDatabase.rawQuery(sqlstr,null);
		} catch (Exception e) {
		}
		 return c;
	}
	/**
	 * @param type 类型对应的表名
	 * @return  游标对象 ，获取数据库中 相应类型的电台信息
	 */
	public Cursor getFMInfoByType(String type){
		Cursor c = null;
		// Uses the same join and ordering as getFMInfoByTag, with type as the list table.
		String sqlstr = "select a.fmId as _id,a.fmName as fmName,a.fmImgUrl as fmImgUrl from  "+ FM_TABLE + " as a inner join "+type+" as b on a.fmId=b.id order by b.ind asc";
		 try {
			 c=sqLiteDatabase.rawQuery(sqlstr, null);
		} catch (Exception e) {
		}
		return c;
	}
	
	/**
	 * @param fmName  电台的名称
	 * @return   游标对象 ，获取指定电台的电台信息
	 */
	public Cursor getFMInfoByName(String fmName){
		 String sqlstr = "select fmId as _id,fmName,fmImgUrl from "+ FM_TABLE + " where fmName like ?";
		 Cursor c =null;
		try {
			// Matches substrings, so "FM" becomes "%FM%"; SQLite LIKE ignores case for ASCII
			// letters.
			c = sqLiteDatabase.rawQuery(sqlstr,new String[]{"%"+fmName+"%"});
		} catch (Exception e) {
		}
		 return c;
	}
	
	/**
	 * 根据须要查找的id返回电台的基本信息
	 */
	public FMRadio getFMRadioById(String id){
		// Returns null when no row matches. Only the first matching row is read, and only id,
		// name, image and URLs are set; type and tag stay unset.
		FMRadio radio = null;
		List<UrlData> list = null;
		String sql = "select * from "+FM_TABLE+" where fmId =?";
		Cursor c = sqLiteDatabase.rawQuery(sql, new String[] { id });
		if (c != null) {
			if (c.getCount() <= 0)
				c.close();
			else {
				c.moveToFirst();
				radio = new FMRadio();
				radio.setFmId(c.getString(c.getColumnIndex(FM_TABLE_NAMES[0])));
				radio.setFmImage(c.getString(c.getColumnIndex(FM_TABLE_NAMES[2])));
				radio.setFmName(c.getString(c.getColumnIndex(FM_TABLE_NAMES[1])));
				
			    // An empty stored blob gives a null URL list.
			    list = (List<UrlData>) deserializeObject(c.getBlob(c.getColumnIndex(FM_TABLE_NAMES[3])));
                radio.setFmUrls(list);
                c.close();
			}
		}
		return radio;
	}
	/**
	 * 根据须要查找的id返回电台的地址集合
	 */
	public List<UrlData> getUrlsById(String id){
		// Reads only the blob column and returns null for an unknown id.
		List<UrlData> list = null;
		String sql = "select fmUrls from "+FM_TABLE+" where fmId =?";
		Cursor c = sqLiteDatabase.rawQuery(sql, new String[] { id });
		if (c != null) {
			if (c.getCount() <= 0)
				c.close();
			else {
				c.moveToFirst();
				list = (List<UrlData>) deserializeObject(c.getBlob(c.getColumnIndex(FM_TABLE_NAMES[3])));
				c.close();
			}
		}
		return list;
	}
	
	  /**
	   * 反序列化对象
	   * 
	   * @param byteArray
	   * @return Object
	   */
	  public Object deserializeObject(byte[] byteArray) {
	    // Any failure, such as corrupt bytes or an unknown class, is printed and gives null.
	    Object result = null;
	    if (byteArray == null || byteArray.length <= 0)
	      return result;
	    try {
	      ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
	          byteArray));
	      result =  ois.readObject();
	      ois.close();
	    } catch (Throwable ex) {
	      ex.printStackTrace();
	    }
	    return result;
	  }

	  /**
	   * 序列化对象
	   * 
	   * @param serializableObject
	   * @return byte[]
	   */
	  public byte[] serializeObject(Object serializableObject) {
	    // Writes the object with Java serialization into an in-memory buffer; a null argument
	    // gives null.
	    byte[] result = null;
	    if (serializableObject != null) {
	      ByteArrayOutputStream baos = new ByteArrayOutputStream();
	      ObjectOutputStream oos = null;
	      try {
	        oos = new ObjectOutputStream(baos);
	        oos.writeObject(serializableObject);
	      } catch (Throwable e) {
	        e.printStackTrace();
	      }
	      result = baos.toByteArray();
	      try {
	        if (oos != null)
	          oos.close();
	        if (baos != null)
	          baos.close();
	      } catch (IOException e) {
	        Log.e("CacheInfo", e.toString());
	      }
	    }
	    return result;
	  }
	

	/**
	 * The instance is kept in BaseData.fmData, so the context passed on the first call is the one
	 * used from then on.
	 */
	public static FMData getInstance(Context context) {
		if(BaseData.fmData == null){
			BaseData.fmData = new FMData(context);
		}
		return BaseData.fmData;
	}
	
	
	/**
	 * onCreate and onUpgrade are empty because the tables are made by open and create, and a
	 * version change does nothing.
	 */
	public class HelpDataBase extends SQLiteOpenHelper{
		
		@SuppressLint("SdCardPath")
		public HelpDataBase(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		public HelpDataBase(Context context,String path){
			super(context, path + DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
		}
		@Override
		public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		}
	}
}
