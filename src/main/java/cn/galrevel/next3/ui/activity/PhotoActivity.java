/*
 * Lets the user take a photo, pick several images from an in-app album, or record a video, then
 * writes the result under the directory and file name carried by the UploadFeed extra and records
 * it through ma.dbService, with a thumbnail for images. onCreate reads the extras and calls
 * onEditAvator, which either starts the camera at once or shows a chooser dialog. onActivityResult
 * sets SAVE_TYPE (100 album, 200 camera, 300 video) and either starts SaveMuchPhotoTask or calls
 * onClick, which starts SavePhotoTask or SaveVideoTask. These share tempFile, photoBitmap and
 * feed, and each task finishes the activity when it completes.
 */
package cn.galrevel.next3.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.galrevel.next3.R;
import cn.galrevel.next3.bean.Question;
import cn.galrevel.next3.bean.UploadFeed;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.newphoto.photo.Item;
import cn.galrevel.next3.newphoto.photo.PhotoAlbumActivity;
import cn.galrevel.next3.util.BackgroundTasks;
import cn.galrevel.next3.util.BaseLog;
import cn.galrevel.next3.util.Config;
import cn.galrevel.next3.util.FileUtil;
import cn.galrevel.next3.util.ImageUtils;
import cn.galrevel.next3.util.Util;
import cn.galrevel.next3.view.Toasts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Registered with MyApp in onCreate and removed again in onDestroy.
 */
public class PhotoActivity extends AppCompatActivity {

	/**
	 * Written on the UI thread (camera launch, video result) and read, deleted and nulled inside
	 * the background tasks; volatile makes those writes visible across the two threads.
	 */
	public volatile File tempFile = null;
	private Config cfg;
	private LinearLayout vWait;							//处理完成前显示
	private View vYesNo;
	private Dialog dialog;
	private ImageView ivShow;//内容试图
	/**
	 * Decoded from the camera file with a size-based sample rate, shown in ivShow, used as the
	 * source for rotation and as the fallback image in SavePhotoTask; recycled in onDestroy.
	 */
	private Bitmap photoBitmap;							//拍照后得到的图片
	public static final String mIMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes 1, 2 and 3 are handled near the end of onActivityResult; 3 is also the code
	 * startPhotoZoom waits on, distinct from the album code 3021.
	 */
	public static final int mPHOTOHRAPH = 1;					//拍照
	public static final int mPHOTOZOOM = 2; 				//缩放
	public static final int mPHOTORESOULT = 3;				//结果
	private Button btnOk,btnCancel;							//提交取消按钮id
	private ImageView ivChange;								//旋转按钮ID
	private Matrix mMatrix;
	/**
	 * Rotation step driven by the rotate button; it runs 1, 2, 3 and then wraps back to 1, so the
	 * preview angle cycles 90, 180, 270, 90 degrees.
	 */
	private int change;
	private UploadFeed feed;
	private int screen;
	private RelativeLayout rl_bg;
	private MyApp ma;
	/**
	 * 0 until a result arrives; then 100 for album, 200 for camera, 300 for video, and onClick
	 * chooses its save task from it.
	 */
	private int SAVE_TYPE = 0;								//照相保存
	private Question question;                               //问题结构体
	private String opt = "";
	private String photosource;                             //拍照来源 1相机

	Intent intent = null;                                   //问题传值

	/**
	 * Result code handed back to the caller when nothing was chosen, the capture was cancelled, or
	 * a video was saved.
	 */
	int RESUSTCODE = 888;
	//加水印
	private int waterMark = 0;
	private String address = "";

	private final int PHOTO_PICKED_WITH_DATA = 3021;        //相册选择的图片;

	/**
	 * Replaced by the "fileNames" list from the album screen and walked in order by
	 * SaveMuchPhotoTask.
	 */
	private ArrayList<Item> photoList = new ArrayList<Item>();
	/**
	 * Extension used for camera file names started from the chooser dialog.
	 */
	String photoType = "jpg";

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_photo);
		overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
		ma = (MyApp) getApplication();
		ma.addActivity(this);
		intent = getIntent();
		// A stored value of 1 forces landscape; any other value, including the default 0, forces
		// portrait.
		this.screen = ma.cfg.getInt("ScreenOrientation", 0);
		if (1 == screen)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ivShow = (ImageView) findViewById(R.id.show_tv);
		vYesNo = findViewById(R.id.yes_no_ll);
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		vWait = (LinearLayout)this.findViewById(R.id.wait_ll);
		btnOk = (Button) findViewById(R.id.photo_ok_btn);
		ivChange = (ImageView) findViewById(R.id.photo_change_iv);
		btnCancel = (Button) findViewById(R.id.photo_giveup_btn);
		// The launching intent must carry extras; feed supplies the target directory and name for
		// every save task and is changed by them.
		feed = (UploadFeed) getIntent().getExtras().get("photo");
		question = (Question) getIntent().getExtras().get("question");
		waterMark = intent.getIntExtra("water_mark",0);
		address = intent.getStringExtra("water_mark_address");
		// Runs after the views are looked up, because it hides vYesNo and may start the camera
		// right away.
		onEditAvator();
		ivChange.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The matrix is reset and the rotation applied to the untouched photoBitmap each
				// time, so angles never add up; only the preview changes, while the save tasks
				// still use tempFile or photoBitmap.
				if (mMatrix == null)
					mMatrix = new Matrix();
				mMatrix.reset();
				change++;
				if (4==change) {
					change = 1;
				}
				mMatrix.postRotate(90 * change);
				Bitmap bl = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), mMatrix, true);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(bl);
				ivShow.setImageDrawable(bitmapDrawable);
			}

		});
	}


	/**选择照片，视频后，确定退出*/
	public void onClick() {
		// Called by onActivityResult only when the result is RESULT_OK; it hides the preview and
		// hands work to a task chosen by SAVE_TYPE.
		ivShow.setVisibility(View.GONE);
		rl_bg.setVisibility(View.GONE);
		BaseLog.i("era","SAVE_TYPE == "+SAVE_TYPE);
		// No media was obtained: report it, return RESUSTCODE and close.
		if (SAVE_TYPE ==0) {
			Toasts.makeText(PhotoActivity.this, R.string.image_null, Toast.LENGTH_SHORT).show();
			setResult(RESUSTCODE);
			finish();
		}else if(100 == SAVE_TYPE || 200 == SAVE_TYPE){
			new SavePhotoTask(SAVE_TYPE).execute();
		}else if(300 == SAVE_TYPE){
			//保存视频
			Toasts.makeText(PhotoActivity.this, R.string.video_obtain, Toast.LENGTH_SHORT).show();
			new SaveVideoTask(SAVE_TYPE).execute();
		}
	}

	// 照相保存图片
	private final class SavePhotoTask extends AsyncTask<Void, Integer, Integer> {
		private int saveType = 0;
		/**
		 * Stays 0 unless a non-empty file was written and both records were added.
		 */
		private int isSuccess;//0失败，1成功
		public SavePhotoTask(int save_Type) {
			super();
			saveType = save_Type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			vWait.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The parent directory is created first so the compressor and the output stream have
			// somewhere to write.
			File file = new File(feed.getPath(), feed.getName());
			FileUtil.createNewDir(file.getParentFile());
			BaseLog.i("SavePhotoTask","createNewDir  - end");
			// A camera file is preferred and compressed into the target; photoBitmap is only used
			// when no such file exists.
			if (null != tempFile && tempFile.exists()) {
				try {
					Util.compressPicture(tempFile.getAbsolutePath(), file.getAbsolutePath());
					File f = file.getAbsoluteFile();
					feed.setRegTime(System.currentTimeMillis());
					long fsize = f.length();
					feed.setSize(fsize);
					// A zero-length result means nothing usable was written, so no thumbnail or
					// record is made and isSuccess stays 0.
					if (fsize > 0) {
						Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), null);
						// The clone shares path and registration time but gets its own name and
						// size; "abc.jpg" becomes "abc_thumbnail.jpg". The name must contain a
						// dot, since lastIndexOf returns -1 otherwise and substring then throws.
						UploadFeed thumbFeed = (UploadFeed) feed.clone();
						String name = thumbFeed.getName();
						int index = name.lastIndexOf(".");
						thumbFeed.setName(name.substring(0, index) + "_thumbnail." + name.substring(index + 1));
						// The thumbnail is built from the bitmap decoded back from the compressed
						// file, and its size comes from the file Util.createFile returns.
						thumbFeed.setSize(Util.createFile(bitmap, thumbFeed.getPath(), thumbFeed.getName()).length());
						BaseLog.i("SavePhotoTask","UploadFeed  - end");
						// The watermark is drawn after the thumbnail is made, so the thumbnail
						// carries none. It overwrites the compressed file in place, and the size
						// set on feed is measured again after this step.
						if(waterMark ==1){
							try {
								//加水印
								File yy = new File(feed.getPath(), feed.getName());
								Bitmap newBitmap = BitmapFactory.
										decodeFile(yy.getAbsolutePath(), null);
								//创建时间
								Calendar calendar = Calendar.getInstance();
								// The date pattern uses Chinese hour, minute and second markers;
								// DAY_OF_WEEK gives 1 for Sunday up to 7 for Saturday, so
								// weekString needs at least eight entries.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH时mm分ss秒");
								Date date = new Date();
								calendar.setTime(date);
								Bitmap photo = ImageUtils.createBitmap(newBitmap, null, sdf.format(date) +
										" " + ImageUtils.weekString[calendar.get(Calendar.DAY_OF_WEEK)], address);
								ImageUtils.saveBitmap(yy.getAbsolutePath(), photo, PhotoActivity.this);
								feed.setSize(yy.length());
							} catch (Exception e) {
								e.printStackTrace();
							}
							BaseLog.i("SavePhotoTask","添加水印  - end");
						}
						// With a question, both records carry its camera flag and index as a
						// string; without one they get false and an empty index.
						if (null != question) {
							ma.dbService.addPhoto(feed, question.qCamera == 1,
									question.qIndex + "", 1);
							ma.dbService.addPhoto(thumbFeed, question.qCamera == 1,
									question.qIndex + "", 1);
						} else {
							ma.dbService.addPhoto(feed, false, "", 1);
							ma.dbService.addPhoto(thumbFeed, false, "", 1);
						}
						isSuccess =1;
					}
				}catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						// Only a saved camera capture (200) has its temporary file deleted; tempFile
						// is cleared only if the delete succeeds.
						if (200 == saveType && 1 == isSuccess) {
							if(tempFile.delete()){
								tempFile =null;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if(null != photoBitmap){
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					feed.setRegTime(System.currentTimeMillis());
					long fsize = file.length();
					feed.setSize(fsize);
					if (fsize > 0) {
						UploadFeed thumbFeed = (UploadFeed) feed.clone();
						String name = thumbFeed.getName();
						int index = name.lastIndexOf(".");
						thumbFeed.setName(name.substring(0, index) + "_thumbnail." + name.substring(index + 1));
						// Here the thumbnail comes from photoBitmap itself, the sampled preview,
						// not from the file just written.
						thumbFeed.setSize(Util.createFile(photoBitmap, thumbFeed.getPath(), thumbFeed.getName()).length());
						if (null != question) {
							ma.dbService.addPhoto(feed, question.qCamera == 1,
									question.qIndex + "", 1);
							ma.dbService.addPhoto(thumbFeed, question.qCamera == 1,
									question.qIndex + "", 1);
						} else {
							ma.dbService.addPhoto(feed, false, "", 1);
							ma.dbService.addPhoto(thumbFeed, false, "", 1);
						}
						isSuccess =1;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (null != fos)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// onPostExecute reads the isSuccess field rather than this value; both hold the same
			// number.
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			BaseLog.i("SavePhotoTask","onPostExecute  - start");
			// A toast reports the outcome, then the wait overlay is hidden and the activity
			// closes.
			if(1==isSuccess){
				Toasts.makeText(PhotoActivity.this, R.string.image_obtain, Toast.LENGTH_SHORT ).show();
			}else{
				Toasts.makeText(PhotoActivity.this, R.string.image_obtain_fail, Toast.LENGTH_SHORT).show();
			}
			BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					vWait.setVisibility(View.GONE);
				}
			});
			// Finishes whatever the outcome, with no setResult call on this path.
			finish();
		}
	}

	/**
	 * Saves every image picked in the album under feed's name with a numbered suffix and counts
	 * the source files that no longer exist.
	 */
	private final class SaveMuchPhotoTask extends AsyncTask<Void, Integer, Integer> {
		private int saveType = 0;

		public SaveMuchPhotoTask(int save_Type) {
			super();
			saveType = save_Type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			vWait.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The base name is read once before the loop, so suffixes do not pile up: "pic.jpg"
			// gives "pic(1).jpg", "pic(2).jpg"; feed is left holding the last name.
			String baseNameFile = feed.getName();
			int fileRrrorNum = 0;

			for (int i = 0; i < photoList.size(); i++) {

				int dot = baseNameFile.lastIndexOf(".");
				String before = baseNameFile.substring(0, dot);
				String afterDot = baseNameFile.substring(dot + 1);
				String newName = before + "(" + (i + 1) + ")";
				String newNameFile = newName + "." + afterDot;
				feed.setName(newNameFile);
				File file = new File(feed.getPath(), feed.getName());
				//先确定是否存在
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				Item item = photoList.get(i);
				String fileSFullName = item.getPhotoPath();

				File fileS = new File(fileSFullName);
				// Only a missing source file counts as an error; a compression IOException or an
				// empty result is logged or skipped without being counted.
				if (fileS.exists()) {
					try {
						Util.compressPicture(fileS.getAbsolutePath(), file.getAbsolutePath());
						File f = file.getAbsoluteFile();
						feed.setRegTime(System.currentTimeMillis());
						long fsize = f.length();
						feed.setSize(fsize);
						if (fsize > 0) {
							Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), null);
							UploadFeed thumbFeed = (UploadFeed) feed.clone();
							String name = thumbFeed.getName();
							int index = name.lastIndexOf(".");
							//这里建立缩略图 名称+"_thumbnail"
							thumbFeed.setName(name.substring(0, index) + "_thumbnail." + name.substring(index + 1));
							thumbFeed.setSize(Util.createFile(bitmap, thumbFeed.getPath(), thumbFeed.getName()).length());
							// Same watermark step as SavePhotoTask, applied after the thumbnail so
							// the thumbnail stays unstamped.
							if(waterMark ==1){
								try {
									//加水印
									File yy = new File(feed.getPath(), feed.getName());
									Bitmap newBitmap = BitmapFactory.
											decodeFile(yy.getAbsolutePath(), null);
									//创建时间
									Calendar calendar = Calendar.getInstance();
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH时mm分ss秒");
									Date date = new Date();
									calendar.setTime(date);
									Bitmap photo = ImageUtils.createBitmap(newBitmap, null, sdf.format(date) +
											" " + ImageUtils.weekString[calendar.get(Calendar.DAY_OF_WEEK)], address);
									ImageUtils.saveBitmap(yy.getAbsolutePath(), photo, PhotoActivity.this);
									feed.setSize(yy.length());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (null != question) {
								ma.dbService.addPhoto(feed, question.qCamera == 1,
										question.qIndex + "", 1);
								ma.dbService.addPhoto(thumbFeed, question.qCamera == 1,
										question.qIndex + "", 1);
							} else {
								ma.dbService.addPhoto(feed, false, "", 1);
								ma.dbService.addPhoto(thumbFeed, false, "", 1);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					fileRrrorNum++;
				}
			}
			return fileRrrorNum;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Both branches hide the overlay and close; a non-zero count adds a failure toast.
			if (0 == result) {
				vWait.setVisibility(View.GONE);
				finish();
			} else {
				Toasts.makeText(PhotoActivity.this, R.string.image_obtain_fail, Toast.LENGTH_LONG).show();
				vWait.setVisibility(View.GONE);
				finish();
			}
		}
	}

	// 保存视频
	private final class SaveVideoTask extends AsyncTask<Void, Integer, Void> {
		private int save_Type = 0;
		private boolean isSuccess;

		public SaveVideoTask(int save_Type) {
			super();
			this.save_Type = save_Type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			vWait.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String name = feed.getName();
			// The feed's own name is rewritten, so the recorded entry and the copied file share
			// the .mp4 name.
			name = getVideoName(name);
			feed.setName(name);
			File file = new File(feed.getPath(), feed.getName());
			FileUtil.createNewDir(file.getParentFile());

			if (null != tempFile && tempFile.exists()) {
				FileInputStream fis = null;
				FileOutputStream fos = null;
				try {
					fis = new FileInputStream(tempFile);
					fos = new FileOutputStream(file);
					// Copies 1 KB at a time until read returns -1 at end of stream.
					byte[] b = new byte[1024];
					int i = 0;
					while (-1 != (i = fis.read(b))) {
						fos.write(b, 0, i);
					}
					fos.flush();
					feed.setRegTime(System.currentTimeMillis());
					feed.setSize(file.length());
					ma.dbService.addVideo(feed, false, "");
					isSuccess = true;

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (null != fis)
							fis.close();
						if (null != fos)
							fos.close();
						// Only after a successful video save is the source file deleted; tempFile
						// here is the recorder's own file found through MediaStore, so the
						// original is removed once copied.
						if (300 == (save_Type) && isSuccess) {
							if (tempFile.delete())
								tempFile = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Failure shows a toast, but RESUSTCODE is returned either way.
			if (!isSuccess) {
				Toasts.makeText(PhotoActivity.this, R.string.video_obtain_fail, Toast.LENGTH_LONG).show();
			}
			vWait.setVisibility(View.GONE);
			setResult(RESUSTCODE);
			finish();
		}
	}

	/** 缓存文件名生成规则 */
	private static String getVideoName(String oldName) {
		// Drops the last four characters and appends ".mp4": "clip.jpg" becomes "clip.mp4". A name
		// shorter than four characters makes substring throw.
		return oldName.substring(0, oldName.length() - 4) + ".mp4";
	}

	/**
	 * photosource "1" opens the camera directly; any other value shows the chooser. opt "0" hides
	 * recording, opt "1" leaves only recording, an opt Util.isEmpty treats as empty hides
	 * recording, and any other opt shows all three buttons.
	 */
	private void onEditAvator() {
		photosource = getIntent().getExtras().getString("photosource");
		opt = getIntent().getExtras().getString("opt");
		vYesNo.setVisibility(View.GONE);
		if ("1".equals(photosource)) {
			opencamera();
		} else {
			dialog = new Dialog(PhotoActivity.this, R.style.question_ds);
			dialog.setContentView(R.layout.photo_dialog);
			dialog.setCanceledOnTouchOutside(true);
			final TextView tv = (TextView) dialog.findViewById(R.id.msg_tv);
			tv.setText(getResources().getString(R.string.image_style));
			Button btnCamera = (Button) dialog.findViewById(R.id.avatar_edit_camera);
			Button btnAlbum = (Button) dialog.findViewById(R.id.avatar_edit_album);
			final Button btnRecording = (Button) dialog.findViewById(R.id.avatar_edit_recording);
			btnRecording.setOnClickListener(onButtonClick);
			btnAlbum.setOnClickListener(onButtonClick);
			btnCamera.setOnClickListener(onButtonClick);
			if ("0".equals(opt)) {
				btnRecording.setVisibility(View.GONE);
			} else if ("1".equals(opt)) {
				btnCamera.setVisibility(View.GONE);
				btnAlbum.setVisibility(View.GONE);
			} else {
				if (Util.isEmpty(opt)) {
					btnRecording.setVisibility(View.GONE);
				}
			}

			// Every key is consumed by returning true; back finishes the activity without
			// setResult.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int arg1, KeyEvent event) {
					if (KeyEvent.KEYCODE_BACK == arg1) {
						finish();
					}
					return true;
				}
			});
			try {
				// The isFinishing check keeps the dialog from being shown on an activity that is
				// already closing.
				if (!isFinishing())
					dialog.show();
				BaseLog.i("@@@", "dialog.show();");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared by the three chooser buttons; after launching the chosen action it dismisses the
	 * dialog.
	 */
	private OnClickListener onButtonClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.avatar_edit_camera:// 拍照
					String imageName = System.currentTimeMillis() + "."+photoType;
					if (null == cfg) {
						cfg = new Config(PhotoActivity.this);
					}
					// The file name is stored in Config so onActivityResult can rebuild tempFile
					// if the field is lost while the camera is open.
					cfg.putString("image_path", imageName);
					// The camera writes into the "pictures" folder of external storage, the same
					// folder the fallback in onActivityResult rebuilds from.
					tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "pictures", imageName);
					Uri imgeUri = FileUtil.getUri(tempFile);
					Toasts.makeText(PhotoActivity.this, R.string.camera_select, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imgeUri);//指定拍照生成的图片存放路径
					startActivityForResult(intent, 200);
					break;
				case R.id.avatar_edit_album:// 相册
					doPickPhotoFromGallery();
					break;
				case R.id.avatar_edit_recording:// 从录像
					Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					// A quality of 1 requests high-quality recording; the result arrives under
					// request code 300.
					videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(videoIntent, 300);
					break;
			}
			try {
				if (!isFinishing())
					dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};



	// 拍照
	private void opencamera() {
		// Direct camera path; the read and write grant flags let the camera app write through the
		// uri FileUtil.getUri returns.
		String imageName = System.currentTimeMillis() + ".jpg";
		if (null == cfg) {
			cfg = new Config(PhotoActivity.this);
		}
		cfg.putString("image_path", imageName);
		tempFile = new File(FileUtil.getExternalFilePath(), imageName);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUri(tempFile));
		startActivityForResult(intent, 200);
	}

	// 从相册
	protected void doPickPhotoFromGallery() {
		try {
			// The spinner is dismissed by a Handler after 1000 ms, independent of when the album
			// screen appears.
			final ProgressDialog p = new ProgressDialog(this);
			p.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			p.setMessage("数据加载中...");
			p.setIndeterminate(false);
			p.show();
			p.getWindow().getDecorView();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					p.dismiss();
				}
			}, 1000);

			Intent intent = new Intent(PhotoActivity.this, PhotoAlbumActivity.class);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(PhotoActivity.this, "图库中找不到照片", Toast.LENGTH_LONG).show();
		}
	}



	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {

		// Result codes from the camera, recorder and album screens are matched here in order:
		// cancellation first, then 300, 200 and 3021, then the crop codes.
		System.out.println("requestCode:" + requestCode + "\tresultCode:" + resultCode);
		final int REQUEST_CODE = requestCode;
		//判断返回数值
		if (resultCode == RESULT_CANCELED) {
 			// Any matching cancel check ends the activity with RESUSTCODE, and the method then
 			// returns without saving.
 			if (REQUEST_CODE == PHOTO_PICKED_WITH_DATA) {		//相册选择
 				setResult(RESUSTCODE);
				finish();
			}
			if (data == null || data.getData() == null) {
				setResult(RESUSTCODE);
				finish();
			}
																//拍照
			if (REQUEST_CODE == 200) {
				setResult(RESUSTCODE);
				finish();
			}
			return;
		}
																//视频
		if (requestCode == 300) {

			// The recorder must return a uri; its file path is read from the MediaStore DATA
			// column and becomes tempFile, and a mini thumbnail is previewed.
			SAVE_TYPE = 300;
			vYesNo.setVisibility(View.VISIBLE);
			ivChange.setVisibility(View.GONE);
			BaseLog.i("zrl1", "" + data);
			BaseLog.i("zrl1", data.getData().getPath());
			final Uri uri = data.getData();
			Cursor cursor = managedQuery(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
			if (cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
				BaseLog.i("zrl1", "视频的路径！" + path);
				if (!Util.isEmpty(path)) {
					tempFile = new File(path);
					if (!tempFile.exists()) {
						try {
							tempFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
					ivShow.setImageBitmap(bitmap);
				}
			}

			// Only RESULT_OK starts the save; any other non-cancel code leaves the buttons
			// showing.
			if (resultCode == RESULT_OK) {
				onClick();
			}

		}

		// 拍照
		if (requestCode == 200) {

			SAVE_TYPE = 200;
			vYesNo.setVisibility(View.VISIBLE);

			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// tempFile is null when the activity was recreated during capture; it is rebuilt
				// from the stored name, and the key is cleared so a later capture cannot reuse it.
				if (null == tempFile) {
					if (null == cfg) {
						cfg = new Config(this);
					}
					String path = cfg.getString("image_path", "");
					if (Util.isEmpty(path)) {
						tempFile = null;
					} else {
						tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "pictures", path);
						path = tempFile.getName();
						cfg.putString("image_path", "");
					}
				}
				if (null != tempFile) {
					// Sample rate by file size: up to 1 MB gives 1, under 3 MB gives 2, 3 MB up to
					// under 8 MB gives 4, and larger gives 6; a 5,000,000 byte file decodes at
					// quarter width.
					long size = tempFile.length();
					// 按文件大小选择采样率
					if (1048576L >= size)
						opts.inSampleSize = 1;
					else if (1048576L < size && size < 3145728L)
						opts.inSampleSize = 2;
					else if (8388608L > size && size >= 3145728L)
						opts.inSampleSize = 4;
					else
						opts.inSampleSize = 6;
					photoBitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), opts);
					ivShow.setImageBitmap(photoBitmap);
					if (null != dialog && dialog.isShowing()) {
						try {
							if (!isFinishing()) {
								dialog.dismiss();
							}
							BaseLog.i("@@@", "dialog.dismiss();");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (resultCode == RESULT_OK) {
				onClick();
			}
		}

		// SAVE_TYPE becomes 100 even when data is null, and this branch always returns, so the
		// later checks never run for album results.
		if (REQUEST_CODE == PHOTO_PICKED_WITH_DATA) {
			System.out.println("PHOTO_PICKED_WITH_DATA");
			SAVE_TYPE = 100;
			if (data == null)
				return;

			photoList = data.
					getParcelableArrayListExtra("fileNames");

			BaseLog.e("test", "被选中的照片" + photoList);
			if (null == photoList) {
				Toasts.makeText(PhotoActivity.this, "没有选中照片，请重新选择!", Toast.LENGTH_LONG).show();
			} else {
				// The success toast appears when the task starts, before any file has been
				// written.
				Toasts.makeText(PhotoActivity.this, R.string.image_obtain, Toast.LENGTH_SHORT ).show();
				new SaveMuchPhotoTask(SAVE_TYPE).execute();
			}
			return;
		} else if (requestCode == mPHOTOHRAPH) {
			System.out.println("拍照");

			startPhotoZoom(FileUtil.getUri(tempFile));
		}
		if (data == null)
			return;
		if (requestCode == mPHOTOZOOM) {
			startPhotoZoom(data.getData());

		}
		// The crop screen returns the bitmap in the "data" extra; it replaces photoBitmap and is
		// shown.
		if (requestCode == mPHOTORESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				photoBitmap = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photoBitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
				ivShow.setImageBitmap(photoBitmap);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the crop screen for a 100 by 100 image returned inline in the result extras rather than
	 * saved to a file; the answer arrives under mPHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, mPHOTORESOULT);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * After recycle the bitmap can no longer be drawn, so the field is nulled with it; the
	 * references to tempFile, ivShow and the dialog are cleared as well.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ma.remove(this);
		if (null != photoBitmap) {
			photoBitmap.recycle();
			photoBitmap = null;
		}
		if (null != tempFile) {
			tempFile = null;
		}

		if (null != ivShow) {
			ivShow = null;
		}

		if (null != dialog) {
			try {
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


}
