// Stand-in for the content provider's catalogue build: writes assets/FM.7z, a 7z archive holding fm.db (the tables cache/FMData reads) made from Catalog.
package catalog;

import com.elritia.br.data.UrlData;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** Usage: MakeCatalog [archive], default src/main/assets/FM.7z. Needs org.xerial:sqlite-jdbc on the class path. */
public class MakeCatalog {

	public static void main(String[] args) throws Exception {
		File out = new File(args.length > 0 ? args[0] : "src/main/assets/FM.7z");
		File db = File.createTempFile("fmdb", ".db");
		db.delete();
		Class.forName("org.sqlite.JDBC");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath())) {
			Statement st = c.createStatement();
			st.execute("create table fm_table (fmId text not null,fmName text not null,fmImgUrl text,fmUrls BLOB not null,fmTypeId text not null,fmTag text not null,id INTEGER not null)");
			st.execute("create table fm_type (typeId text not null,typeName text not null,typeEn text,parentId text,id INTEGER not null)");
			PreparedStatement ps = c.prepareStatement("insert into fm_table (fmId,fmName,fmImgUrl,fmUrls,fmTypeId,fmTag,id) values (?,?,?,?,?,?,?)");
			for (int i = 0; i < Catalog.STATIONS.length; i++) {
				String[] s = Catalog.STATIONS[i];
				ps.setString(1, s[0]);
				ps.setString(2, s[1]);
				ps.setString(3, Catalog.logo(s[0]));
				ps.setBytes(4, urls(s[0]));
				ps.setString(5, s[2]);
				ps.setString(6, s[3]);
				ps.setInt(7, i);
				ps.executeUpdate();
			}
			ps = c.prepareStatement("insert into fm_type (typeId,typeName,typeEn,parentId,id) values (?,?,?,?,?)");
			for (int i = 0; i < Catalog.TYPES.length; i++) {
				for (int k = 0; k < 4; k++) {
					ps.setString(k + 1, Catalog.TYPES[i][k]);
				}
				ps.setInt(5, i);
				ps.executeUpdate();
			}
			for (String t : Catalog.typeIds()) {
				list(c, "d" + t, Catalog.byType(t));
			}
			for (String t : Catalog.tags()) {
				list(c, t, Catalog.byTag(t));
			}
		}
		out.delete();
		try (SevenZOutputFile z = new SevenZOutputFile(out)) {
			SevenZArchiveEntry e = z.createArchiveEntry(db, "fm.db");
			z.putArchiveEntry(e);
			z.write(Files.readAllBytes(db.toPath()));
			z.closeArchiveEntry();
		}
		db.delete();
		System.out.println("wrote " + out + " (" + Catalog.STATIONS.length + " stations)");
	}

	/** A list table (id text, ind INTEGER) as FMData.create makes it. */
	private static void list(Connection c, String table, List<String[]> stations) throws Exception {
		c.createStatement().execute("create table \"" + table + "\" (id text not null,ind INTEGER not null)");
		PreparedStatement ps = c.prepareStatement("insert into \"" + table + "\" (id,ind) values (?,?)");
		for (int i = 0; i < stations.size(); i++) {
			ps.setString(1, stations.get(i)[0]);
			ps.setInt(2, i);
			ps.executeUpdate();
		}
	}

	/** The station's stream URLs as a Java-serialized List<UrlData>, as FMData.serializeObject writes them. */
	private static byte[] urls(String id) throws Exception {
		List<UrlData> list = new ArrayList<UrlData>();
		for (int rate : Catalog.RATES) {
			UrlData u = new UrlData();
			u.setI(Long.parseLong(id) * 100 + rate);
			u.setN(Catalog.stream(id, rate));
			u.setR(rate);
			list.add(u);
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream o = new ObjectOutputStream(b);
		o.writeObject(list);
		o.close();
		return b.toByteArray();
	}
}
