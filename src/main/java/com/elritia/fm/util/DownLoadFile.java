/*
 * Downloads a compressed data archive, or copies the bundled one from assets, and unpacks it with
 * un7Z on FmApp.executorService so the app database can be created or swapped. downFile saves the
 * HTTP body in the private se_download directory and records the URL in FmApp.downLoadURL. It then
 * queues loadDataFromNet to unpack it. loadData handles first launch from the bundled asset and
 * assigns BaseData.fmData, which the network path later repoints with setDataBase. Failures are
 * caught and printed, so callers never get an error back.
 */
package com.elritia.fm.util;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.elritia.fm.FmApp;
import com.elritia.fm.cache.FMData;
import com.elritia.fm.entity.CheckData;

import io.vov.vitamio.Vitamio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownLoadFile {

    static final String TAG = "DownLoadFile";

    /**
     *下载数据文件，并在后台解压更新本地数据库
     *@return void
     */
    public static synchronized void downFile(final Context context, CheckData data){
        File targetFile = null;
        final String url = data.getUrl();
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet  httpGet = new HttpGet(url);
            HttpResponse response;

            if(httpClient instanceof  HttpClient ){
                response = NBSInstrumentation.execute(httpClient, httpGet);
            }else{
                response = httpClient.execute(httpGet);
            }

            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            if (is != null) {
                File file = context.getDir("se_download", Context.MODE_PRIVATE);
                // The file name is the URL text after the last slash, e.g. a URL ending in
                // /fm_v2.7z saves as fm_v2.7z. With no slash, lastIndexOf gives -1, so the whole
                // URL becomes the name.
                targetFile = new File(file.getAbsoluteFile() + File.separator
                        + url.substring(url.lastIndexOf("/")+1));
                if(targetFile.exists()){
                    targetFile.delete();
                }
                targetFile.createNewFile();
                BufferedInputStream bis = new BufferedInputStream(is);

                FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

                byte[] buffer = new byte[1024];
                int len;
                // Copies in 1024-byte chunks. read returns -1 only at end of stream, and only len
                // bytes of each chunk are written, so a short last read adds no stale buffer
                // bytes.
                while ((len = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                bos.flush();
                bos.close();

                fileOutputStream.flush();
                fileOutputStream.close();

                is.close();
                bis.close();
            }
            // The URL is published before extraction is queued, so it is set even if the later
            // extraction finds no database.
            FmApp.downLoadURL = url;
            loadDataFromNet(context, targetFile.getAbsolutePath(), data.getVersion(), url);
        }catch(Exception e){
            System.out.println(e.toString());
        }
    }

    public static String getAssetPath(Context context, String name){
        String dbPath = null;
        File targetFile = null;
            try {
                InputStream is = context.getAssets().open(name);
                if (is != null) {
                    File file = context.getDir("se_local", Context.MODE_PRIVATE);
                    // Whatever asset name is passed, the copy is always written as FM.7z in the
                    // private se_local directory, replacing any earlier copy.
                    targetFile = new File(file.getAbsoluteFile() + File.separator + "FM.7z");
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    targetFile.createNewFile();
                    BufferedInputStream bis = new BufferedInputStream(is);

                    FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    bos.flush();
                    bos.close();

                    fileOutputStream.flush();
                    fileOutputStream.close();

                    is.close();
                    bis.close();
                }
                // Returns the copy's absolute path, or null if opening or copying the asset
                // throws.
                dbPath = targetFile.getAbsolutePath();

            }catch(Exception e){
                e.printStackTrace();
            }
        return dbPath;
    }

    /**
     *首次运行时从assets解压数据库，然后打开数据库
     *@return void
     */
    public static void loadData(final Context context){
        FmApp.executorService.submit(new Runnable() {
            @Override
            public void run() {
                File file = context.getDatabasePath(FMData.DATABASE_NAME);
                // Extraction happens only when the database file is absent, as on first run. It
                // unpacks into the database directory before FMData opens, so open finds the file
                // in place.
                if(!file.exists()){
                    Vitamio.un7Z(getAssetPath(context, "FM.7z"), file.getParent() + File.separator, "70");
                }
                // The BaseData.fmData assigned here is the object loadDataFromNet later repoints,
                // so this task must have run before a downloaded archive is applied.
                BaseData.fmData = FMData.getInstance(context);
                BaseData.fmData.open();
            }
        });
    }

    private static void loadData(){

    }

    /**
     *解压下载的数据文件，成功后保存版本并切换数据库
     *@return void
     */
    private static void loadDataFromNet(final Context context, final String path, final String version, final String url){
        FmApp.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Unpacks first into the private data directory and treats FMData.DATABASE_NAME
                // appearing there as success. Only then are the version and URL saved and the live
                // database switched to that directory. The archive is also unpacked again into the
                // standard database directory, so the next first-run check finds a file.
                String dir = context.getDir("data", Context.MODE_PRIVATE) + File.separator;
                File headerFile = new File(dir + FMData.DATABASE_NAME);
                Vitamio.un7Z(path, dir, "70");
                if(headerFile.exists()) {
                    Tools.saveDataVersion(context, version, url);
                    BaseData.fmData.setDataBase(context, dir);
                    Vitamio.un7Z(path, context.getDatabasePath(FMData.DATABASE_NAME).getParent() + File.separator, "70");
                }
            }
        });
    }

}
