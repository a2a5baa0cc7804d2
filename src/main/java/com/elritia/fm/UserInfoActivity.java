/*
 * Lets the user edit their nickname and avatar: it fills the form from stored account info, runs a
 * pick-or-capture then square-crop flow for the avatar, and on completion uploads what changed and
 * broadcasts it. The avatar goes from picker or camera to onActivityResult, then beginCrop writes
 * temp.jpg, and handleCrop previews it and sets HeadIsChange. Two static flags record what
 * changed; save() reads them to choose which uploads to run, and exit() clears them before
 * returning RESULT_OK. The crop output and the uploaded icon use fixed paths under the WRADIO
 * folder on external storage and are reused on every edit.
 */
package com.elritia.fm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elritia.fm.cache.BitmapCache;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.util.SDCard;
import com.elritia.fm.util.Tools;
import com.elritia.fm.view.CircleImageView;
import com.soundcloud.android.crop.Crop;

import java.io.File;

public class UserInfoActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	
	/**
	 * Request code for the camera capture; onActivityResult acts on it only when the result is
	 * RESULT_OK.
	 */
	public static final int REQUEST_CODE_CAMERA_HEAD = 26;
	public static final int REQUEST_CODE_PICTURE_HEAD = 27;
	private Bitmap headBitmap;
	/**
	 * Static, so the flag outlives this instance and is shared by all instances; handleCrop sets
	 * it once a cropped image loads, and only exit() resets it.
	 */
	private static boolean HeadIsChange = false;
	/**
	 * Set by the text watcher when the text differs from the snapshot taken at setup; editing back
	 * to the original name does not clear it, only exit() does.
	 */
	private static boolean NameIsChange = false;
	/**
	 * Kept in a field so onActivityResult can find the file the camera app wrote after the capture
	 * returns.
	 */
	File cameFile;
	/**
	 * name holds the nickname shown at setup and is overwritten with the edited text in save();
	 * headUrl receives the uploaded avatar's thumbnail URL.
	 */
	String name,headUrl;
	private EditText nameView;
	private CircleImageView headView;
	private View bottomView,backView,completeView,hideView;
	private Button takePicBtn,picBtn,cancleBtn;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		// Loading, empty-URL and failure states all show the default head drawable, and RGB_565
		// halves bitmap memory compared with ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mod_head)
				.showImageForEmptyUri(R.drawable.mod_head)
				.showImageOnFail(R.drawable.mod_head).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Must run after options is built, because getInitView passes options to the image loader.
		initViews();
	}
	 DisplayImageOptions options;
	public void initViews(){
		getInitView();
		setListener();
	}
	
	protected void onDestroy() {
		// Clears the loader's whole memory cache, not just this screen's images.
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();
	}
	
	public void onBackPressed() {
		// The sheet is hidden but the press still reaches super, so back always leaves the screen
		// without resetting the change flags.
		if (bottomView.getVisibility() == View.VISIBLE) {
			bottomView.setVisibility(View.INVISIBLE);
		}
		super.onBackPressed();
	}
	
	public void getInitView(){
		bottomView = findViewById(R.id.info_bottom);
		bottomView.setVisibility(View.GONE);
		backView = findViewById(R.id.back_view);
		completeView = findViewById(R.id.complete);
		cancleBtn = (Button) findViewById(R.id.cancel);
		takePicBtn = (Button) findViewById(R.id.head_take_pic);
		picBtn = (Button) findViewById(R.id.head_pic);
		headView = (CircleImageView) findViewById(R.id.info_head);
		nameView = (EditText) findViewById(R.id.info_name);
		hideView = findViewById(R.id.hide);
		// Falls back to the account id when the stored name is empty, and to an empty field when
		// the id is also null.
		if(Tools.getUserAccountInfo(this, "name").equals("")||Tools.getUserAccountInfo(this, "name")==null){
			if(Tools.getUserAccountInfo(this, "id")==null){
				nameView.setText("");
			}else{
				nameView.setText(Tools.getUserAccountInfo(this, "id"));
			}
			
		}else{
			nameView.setText(Tools.getUserAccountInfo(this, "name"));
		}
		// Loads the avatar only when a URL was saved; otherwise the layout's image stays.
		if(!Tools.getHeadIconUrl(this).equals(""))
			ImageLoader.getInstance().displayImage(Tools.getHeadIconUrl(this), headView, options);
	}
	
	public void setListener(){
		backView.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
		completeView.setOnClickListener(this);
		takePicBtn.setOnClickListener(this);
		picBtn.setOnClickListener(this);
		headView.setOnClickListener(this);
		// Must be read after getInitView has filled the field, since the watcher compares against
		// this snapshot.
		name = nameView.getText().toString(); //获取现在正在用的昵称
		nameView.setOnClickListener(this);
		hideView.setOnClickListener(this);
		//监听用户是否修改了昵称
		nameView.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			// Programmatic setText also triggers this, so the tap-to-clear in onClick marks the
			// name changed unless the original name was empty.
			public void afterTextChanged(Editable s) {
				if(!s.toString().equals(name)){
					NameIsChange=true;
				}
			}
		});
	}
	
	public void exit(){
		HeadIsChange = false;
		NameIsChange = false;
		setResult(RESULT_OK);
		finish();
	}
	public void save(){
		if(HeadIsChange){
			// Copies the crop result from temp.jpg to icon.jpg, and the upload reads icon.jpg,
			// which later crops leave untouched because they write temp.jpg.
			headBitmap=BitmapCache.getInstance().checkNativeUserHeadIcon(SDCard.getSDCardPath()+"/WRADIO/user_icon/temp.jpg");
			//发送用户头像
			Tools.savePic(headBitmap, new File(SDCard.getSDCardPath()+"/WRADIO/user_icon/icon.jpg"));
			sendUserHeadIcon(SDCard.getSDCardPath()+"/WRADIO/user_icon/icon.jpg");
		}
		if(NameIsChange){
			//发送用户昵称
			name = nameView.getText().toString();
			// An empty name stops here with a toast before exit(), so the screen stays open,
			// though any avatar upload above has already started.
			if(null==name || name.equals("")){
				Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.not_null), Toast.LENGTH_SHORT).show();
				return;
			}
			// The post runs on a plain background thread; its response is not read, and the
			// broadcast below goes out without waiting for it.
			new Thread(new Runnable() {
				
				public void run() {
					// Signs the request with the MD5 of a fixed string joined to the current chat
					// user id.
					new HttpCon().getHttpPostReponse("http://chat.example/chat.do?m=sycnNick", new Parmas("im_id",EMChatManager.getInstance().getCurrentUser()),new Parmas("nick_name", name),new Parmas("v", Tools.MD5("YOUR_SIGN_SALT"+EMChatManager.getInstance().getCurrentUser())));
				}
			}).start();
			//昵称改变通知其他界面
			Intent iName = new Intent("com.elritia.fm.user_name");
			// Receivers read the new nickname from the name extra.
			iName.putExtra("name", nameView.getText().toString());
			sendBroadcast(iName);
		}
		exit();
	}
	public void cancle(){
		bottomView.setVisibility(View.GONE);
	}
	public void startCrop(){
		bottomView.setVisibility(View.GONE);
		// The chosen image returns through onActivityResult under Crop.REQUEST_PICK before any
		// cropping happens.
		Crop.pickImage(UserInfoActivity.this);
	}
	/**
	 * 拍照获取头像
	 */
    public void selectPicFromCamera() {
    	bottomView.setVisibility(View.GONE);
		if (!SDCard.SDCardExist()) {
			Toast.makeText(this, "SD卡不存在，不能拍照", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The millisecond timestamp gives each capture its own file name, and mkdirs ensures the
		// folder exists before the camera app writes there.
		cameFile = new File(SDCard.getSDCardPath() + "/WRADIO/cache_image/",
				System.currentTimeMillis() + ".jpg");
		cameFile.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameFile)),
						REQUEST_CODE_CAMERA_HEAD);
	}
	public void showBottom(){
		bottomView.setVisibility(View.VISIBLE);
	}
	public void onClick(View v) {
		if (v == backView) {
			exit();
		} else if (v == completeView) {
			
			save();
		} else if(v==cancleBtn){
			cancle();
		}else if(v==takePicBtn){
			selectPicFromCamera();
		}else if(v==picBtn){
			startCrop();
		}else if(v==headView){
			// Tapping the avatar toggles the picture sheet between visible and invisible.
			if(bottomView.getVisibility()!=View.VISIBLE){
				showBottom();
			}else{
				bottomView.setVisibility(View.INVISIBLE);				
			}
		}else if(v==nameView){
			// Tapping the name field clears it, which also fires the text watcher.
			nameView.setText("");
		}else{
			// Any other registered view, such as hideView, just hides the sheet.
			bottomView.setVisibility(View.INVISIBLE);
		}
	}
    /**
     * Reads temp.jpg back rather than the result intent, because beginCrop pointed the crop output
     * there; a null bitmap leaves the flag unset, so save skips the avatar.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
        	Bitmap bitmap=BitmapCache.getInstance().checkNativeUserHeadIcon(SDCard.getSDCardPath()+"/WRADIO/user_icon/temp.jpg");
        	if(bitmap!=null){
        		System.out.println("发送用户头像");
        		headView.setImageBitmap(bitmap);
				HeadIsChange=true;
			}else{
				System.out.println("未取得用户头像");
			}
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    private void beginCrop(File f) {
        // A missing file means no crop is started and nothing is reported.
        if(f.exists()){
        	Uri source = Uri.fromFile(f);
            beginCrop(source);
        }
    }
    
    private void beginCrop(Uri source) {
        // Creates the icon folder so the crop can write temp.jpg; asSquare fixes a 1:1 aspect
        // ratio.
        new File(SDCard.getSDCardPath()+"/WRADIO/user_icon/").mkdirs();
        Uri outputUri = Uri.fromFile(new File(SDCard.getSDCardPath()+"/WRADIO/user_icon/", "temp.jpg"));
        new Crop(source).output(outputUri).asSquare().start(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked image goes straight to cropping; the crop's own result, success or error, then
        // lands in handleCrop.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
        // Camera results are checked separately and only on RESULT_OK, so a cancelled capture
        // starts no crop.
        if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA_HEAD) {
				System.out.println("检查取得照片");
				if(cameFile!=null && cameFile.exists()){
					beginCrop(cameFile);
				}
			}
		}
        super.onActivityResult(requestCode, resultCode, data);
    }
  //user head icon
    private void sendUserHeadIcon(String path){
    		// The avatar is uploaded by sending it as a single-chat image message to a fixed
    		// receiver, with the addhead attribute and the fixed message id head.
    		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
     		message.setAttribute("addhead", true);
    		message.setReceipt("avatar_receiver");
    		message.setChatType(EMMessage.ChatType.Chat);
    		ImageMessageBody body = new ImageMessageBody(new File(path));
    		message.addBody(body);
    		message.setMsgId("head");
    		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
				
				public void onSuccess() {
					ImageMessageBody body = (ImageMessageBody) message.getBody();
					// save() calls exit() without waiting, so this usually runs after the activity
					// has finished; it stores the thumbnail URL and announces it by broadcast.
					headUrl =body.getThumbnailUrl();
					Tools.saveHeadIconUrl(UserInfoActivity.this, headUrl);
					Intent iHead = new Intent("com.elritia.fm.user_head");
					sendBroadcast(iHead);
				}
				public void onProgress(int arg0, String arg1) {
					
				}
				
				public void onError(int arg0, String arg1) {
					// A failed send only logs; the stored avatar URL stays as it was and no
					// broadcast goes out.
					System.out.println("发送消息失败");
				}
			});
    }
}
