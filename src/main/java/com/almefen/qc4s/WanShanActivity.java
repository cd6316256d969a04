/*
 * Shows a form, prefilled from the serialized Data extra, for completing one shop's details, and
 * submits it to the server. The user can fill the location field from DingWeiActivity and attach a
 * photo taken with the camera or picked from the gallery; the photo is scaled down before it is
 * shown. On submit, a background thread sends the fields as URL query parameters in an HTTP POST,
 * with the image bytes as the body only when picFlag is set. The thread reports back through
 * myHandler messages 1, 2 and 3, which show the progress dialog, then close the form or report
 * failure on the UI thread. basePath and filePath are set in the upload dialog and must be set
 * before onActivityResult reads them.
 */
package com.almefen.qc4s;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.almefen.image.AsyncImageLoader;
import com.almefen.image.ImageUtil;
import com.mobclick.android.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class WanShanActivity extends Activity {

	EditText name, address, tel, zypp, dingwei, email;
	Spinner type;
	ImageButton submitButton, backButton;
	Button addShopButton, uploadButton;
	String shopId;
	ImageView imageView;
	ProgressDialog pd;

	private static final int PHOTOGRAPH = 1;
	private static final int LOCAL_IMAGE = 2;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Becomes true only once a camera or gallery image has been decoded into imageView, so that a
	 * preloaded server image is never uploaded back as a new picture.
	 */
	private boolean picFlag = false;

	/**
	 * basePath is the temp directory on external storage, created on first use; filePath is built
	 * from it for each photo request.
	 */
	private String basePath, filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wanshan);

		Intent intent = this.getIntent();
		// The caller must put a Serializable Data under "data"; it supplies the initial field
		// values and the shopId sent on submit.
		Data data = (Data) intent.getExtras().getSerializable("data");

		name = (EditText) findViewById(R.id.editText1);
		name.setText(data.getName());
		address = (EditText) findViewById(R.id.editText3);
		address.setText(data.getAdd());
		tel = (EditText) findViewById(R.id.editText4);
		tel.setText(data.getTele());
		zypp = (EditText) findViewById(R.id.editText5);
		zypp.setText(data.getZypp());
		type = (Spinner) findViewById(R.id.spinner1);
		// Index 0 is chosen only for the exact type text "4S店", so this relies on the spinner
		// entries keeping that order.
		if (data.getType().equals("4S店")) {
			type.setSelection(0);
		} else {
			type.setSelection(1);
		}
		
		imageView = (ImageView) findViewById(R.id.imageView2);
		// An empty image URL, or one equal to Util.picUrl, leaves the layout's own image in place.
		if(!"".equals(data.getImg()) && !Util.picUrl.equals(data.getImg())){
			// 异步加载图片
			Drawable cachedImage = asyncImageLoader.loadDrawable(data.getImg(),
					imageView, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							if(imageView != null){
								imageView.setImageDrawable(imageDrawable);
							}
						}
					}, this);
			// A cached drawable comes back at once; otherwise the callback above sets the image
			// when loading finishes.
			if(cachedImage != null){
				imageView.setImageDrawable(cachedImage);
			}
		}
		
		dingwei = (EditText) findViewById(R.id.editText2);
		if (!"".equals(data.getLat())) {
			// Shown as "lat,lon", the same format that submit later splits on the comma.
			dingwei.setText(data.getLat() + "," + data.getLon());
		}

		email = (EditText) findViewById(R.id.editText7);
		email.setText(MyService.dbservice.getConfigItem("email"));

		addShopButton = (Button) findViewById(R.id.button1);
		addShopButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(WanShanActivity.this,
						NewShopActivity.class);
				// Request code 4 is matched in onActivityResult, where a result code of 4 closes
				// this form too.
				startActivityForResult(intent, 4);
			}
		});

		backButton = (ImageButton) findViewById(R.id.imageButton1);
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(WanShanActivity.this,
						MainActivity.class);
				startActivity(intent);
			}
		});
		submitButton = (ImageButton) findViewById(R.id.imageButton2);
		submitButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if ("".equals(name.getText().toString().trim())) {
					Toast toast = Toast.makeText(WanShanActivity.this, "请输入商户名！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// Message 1 is sent from the UI thread before the worker starts, so the
					// progress dialog is queued before any network work begins.
					Message msg = new Message();
					msg.what = 1;
					myHandler.sendMessage(msg);
					new Thread() {
						public void run() {
							Map<String, String> map = new HashMap<String, String>();
							map.put("shopId", data.getId());
							map.put("name", name.getText().toString().trim());
							map.put("address", address.getText().toString()
									.trim());
							map.put("tel", tel.getText().toString().trim());
							map.put("zypp", zypp.getText().toString().trim());
							map.put("type", type.getSelectedItem().toString());
							Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
							String latlonText = dingwei.getText().toString().trim();
							// Text without a comma sends empty lat and lon; "30.5,114.3" splits
							// into lat "30.5" and lon "114.3".
							if ("".equals(latlonText) || !latlonText.contains(",")) {
								map.put("lat", "");
								map.put("lon", "");
							} else {
								String latlon[] = latlonText.split(",");
								map.put("lat", latlon[0]);
								map.put("lon", latlon[1]);
							}
							map.put("user", MyService.dbservice
									.getConfigItem("username"));
							map.put("email", email.getText().toString().trim());
							String result = null;
							// With flag "1" the displayed bitmap's bytes travel as the POST body;
							// with "0" the request has no body.
							if(picFlag){
								map.put("flag", "1");
								result = httpPostRequest(Util.url,
										"wanshan", map, ImageUtil.Bitmap2Bytes(bitmap));
							}
							else{
								map.put("flag", "0");
								result = httpPostRequest(Util.url,
										"wanshan", map, null);
							}
							// Only a response body of exactly "1" counts as success; any other
							// text, or null from a failed request, posts message 3.
							if ("1".equals(result)) {
								Message msg = new Message();
								msg.what = 2;
								myHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 3;
								myHandler.sendMessage(msg);
							}
						}
					}.start();
				}
			}
		});

		dingwei.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WanShanActivity.this,
						DingWeiActivity.class);
				// DingWeiActivity must answer with result code 3 and "lat"/"lon" extras for the
				// field to be filled.
				startActivityForResult(intent, 3);
			}
		});

		uploadButton = (Button) findViewById(R.id.button2);
		uploadButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both photo sources save files or read paths under external storage, so the whole
				// dialog is offered only when it is mounted.
				if (isExternalStorageWriteable()) {
					if (basePath == null) {
						basePath = Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/tmp/";
						File fileDir = new File(basePath);
						if (!fileDir.exists()){
							fileDir.mkdirs();
						}
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							WanShanActivity.this);
					builder.setTitle("上传图片");
					builder.setItems(new String[] { "相机拍摄", "手机相册" },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										// A timestamped name gives each camera shot its own file
										// in basePath.
										filePath = basePath
												+ System.currentTimeMillis()
												+ "temp.jpg";
										getPicFromCamera(filePath);
										break;
									case 1:
										// Only the directory is stored here; onActivityResult
										// appends the timestamped file name when the gallery
										// result arrives.
										filePath = basePath;
										Intent intent = new Intent();
										intent.setType("image/*");// 相片类型
										intent.setAction(Intent.ACTION_GET_CONTENT);
										startActivityForResult(intent,
												LOCAL_IMAGE);
										break;
									}
								}
							});
					builder.create().show();
				} else {
					Toast.makeText(WanShanActivity.this,
							"内存卡已被移除，拍照和上传图片等功能暂不可用", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTOGRAPH) {// 如果为相机拍照
			// If the camera app saved nothing at filePath, for example because the user cancelled,
			// the current image is kept.
			File fileImage = new File(filePath);
			if (!fileImage.exists()) {
				return;
			}
			Bitmap scalePhoto = zoomBitmap(filePath, 200, 200);
			if (scalePhoto != null) {
				imageView.setImageBitmap(scalePhoto);
				picFlag = true;
			}
		} else if (requestCode == LOCAL_IMAGE) {// 如果为本地图片

			// A cancelled gallery pick gives no Intent, so nothing changes.
			if (data == null)

				return;
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			Cursor cursor = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			String imagePath = "";
			// The path is taken from the last row the query returns; with no rows it stays empty,
			// and decoding then fails to give a bitmap.
			while (cursor.moveToNext()) {
				imagePath = cursor.getString(0);
			}
			cursor.close();

			filePath = filePath + System.currentTimeMillis() + "temp.jpg";

			// The image is decoded straight from its gallery path; the filePath built just above
			// is not read here.
			Bitmap scalePhoto = zoomBitmap(imagePath, 200, 200);// 本地目录下的图片经过压缩
			if (scalePhoto != null) {
				imageView.setImageBitmap(scalePhoto);
				picFlag = true;
			}
		}else if(requestCode == 3 && resultCode == 3){
			Bundle bundle = data.getExtras();
			dingwei.setText(bundle.getString("lat") + "," + bundle.getString("lon"));
		} else if(requestCode == 4 && resultCode == 4){
			finish();
		}
	}

	/**
	 * 检查内存卡是否可用
	 */
	private boolean isExternalStorageWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public void getPicFromCamera(String filePath) {// 获得相机拍摄的照片
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));// 拍照得到的图片存放在sd卡中,图片地址为filePath
		startActivityForResult(intent, PHOTOGRAPH);
	}

	// 图片缩放与压缩
	private Bitmap zoomBitmap(String photoPathUrl, int displayWidth,
			int disPlayHeight) {
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this pass fills only outWidth and outHeight and
			// allocates no pixels.
			BitmapFactory.decodeFile(photoPathUrl, op);// 获取尺寸信息
			// 取最大的比例作为采样比例
			int wRatio = (int) Math.ceil(op.outWidth / (double) displayWidth);
			int hRatio = (int) Math.ceil(op.outHeight / (double) disPlayHeight);
			// When both ratios are 1 or less the image already fits and is decoded at full size.
			if (wRatio > 1 || hRatio > 1) {
				if (wRatio > hRatio) {

					op.inSampleSize = wRatio;
				} else {
					op.inSampleSize = hRatio;
				}
			}

			op.inJustDecodeBounds = false;

			return BitmapFactory.decodeFile(photoPathUrl, op);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any decoding exception gives null, which callers treat as "keep the current image".
		return null;
	}

	private void saveMyBitmap(String bitName, Bitmap mBitmap) {
		File f = new File(bitName);
		try {
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String httpPostRequest(String url, String path, Map map, byte[] pic) {
		try {
			// 使用HTTPPost方式提交,创建代表请求的对象
			HttpClient httpclient = new DefaultHttpClient();
			// Every map entry goes into the query string, not the body, so the body stays free for
			// the raw image bytes.
			httpclient.getParams().setParameter("utf8", "utf-8");  
			
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			if(map == null){
				map = new HashMap<String, String>();
			}
			
			Iterator iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				qparams.add(new BasicNameValuePair(key, (String) map.get(key)));
			}

			// 设置请求参数
			URI uri = URIUtils.createURI("http", url, -1, "/" + path,
					URLEncodedUtils.format(qparams, "UTF-8"), null);
			System.out.println("URL:" + uri.toString());
			HttpPost httppost = new HttpPost(uri);
			
			if (pic != null) {
				ByteArrayEntity entity = new ByteArrayEntity(pic);
				httppost.setEntity(entity);
			}

			// 发送请求并等待响应
			HttpResponse httpresponse = httpclient.execute(httppost);
			
			// 获取响应内容
			BufferedReader in = new BufferedReader(new InputStreamReader(
					httpresponse.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// readLine drops line breaks, so a multi-line reply is compared as one joined string.
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			in.close();

			return sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, including network errors, returns null, which the submit thread reports as
		// failure.
		return null;
	}

	/**
	 * Created while the activity is being built on the main thread, so messages from the worker
	 * thread are handled on the UI thread and may touch views.
	 */
	Handler myHandler = new Handler() {
		Toast toast;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				pd = new ProgressDialog(WanShanActivity.this);
				pd.setMessage("数据提交中...");
				pd.show();
				break;
			case 2:
				toast = Toast.makeText(WanShanActivity.this, "提交完成！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// Result code 4 follows the same rule as onActivityResult above: the screen that
				// opened this one is closed as well.
				setResult(4);// 新增商户成功时关闭打开它的表单
				finish();
				break;
			case 3:
				toast = Toast.makeText(WanShanActivity.this, "提交失败！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				break;
			}
		}
	};
}
