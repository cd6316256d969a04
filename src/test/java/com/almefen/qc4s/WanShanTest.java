package com.almefen.qc4s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

public class WanShanTest extends AppTestBase {

	/** The gallery's side: one picture, its file path in column "_data" among others. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Values are added by column name, and MatrixCursor drops those not in the projection,
			// so any requested set of columns works; a null projection gets all three.
			MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] { "_id", "_display_name", "_data" });
			cursor.newRow().add("_id", 1).add("_display_name", uri.getLastPathSegment()).add("_data", uri.getPath());
			return cursor;
		}

		public String getType(Uri uri) {
			// Every URI claims image/png, even a text file, so a flag of 0 for the text file below
			// can only come from its content.
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** WanShanActivity as Near2Activity's 完善 opens it, for the shop nearest the fix. */
	private WanShanActivity openForm() throws Exception {
		MainActivity activity = startApp();
		// Stores the username before the form opens; it comes back as the user parameter.
		app.openOrCreateDatabase("qc4s_config.db", 0, null).execSQL("insert into config values('username', '小王')");
		fix(39.118, 117.165);
		// Waits until the main screen shows the nearest shop, shop 1001, then opens its details by
		// tapping the name.
		assertTrue(waitFor(() -> activity.nameText.getText().length() > 0));
		activity.nameText.performClick();
		Near2Activity near2 = Robolectric.buildActivity(Near2Activity.class, nextActivity()).setup().get();
		near2.wanshanButton.performClick();
		return Robolectric.buildActivity(WanShanActivity.class, nextActivity()).setup().get();
	}

	private AppServer.Submission submit(WanShanActivity form, String toast) throws Exception {
		// Counts submissions and clears toasts first, so an earlier identical toast cannot end the
		// wait and exactly one new submission must appear.
		int sent = server.submissions.size();
		ShadowToast.reset();
		form.submitButton.performClick();
		assertTrue(waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(sent + 1, server.submissions.size());
		return server.submissions.get(sent);
	}

	@Test
	public void correctionReachesServerAndClosesForm() throws Exception {
		WanShanActivity form = openForm();
		assertEquals("天津一汽丰田南开4S店", form.name.getText().toString());
		form.tel.setText("022-27639999");
		form.email.setText("wang@example.com");
		// With no picture chosen the flag is 0; lat is the shop's stored latitude, not the fix.
		Map<String, String> params = submit(form, "提交完成！").params;
		assertEquals("1001", params.get("shopId"));
		assertEquals("022-27639999", params.get("tel"));
		assertEquals("4S店", params.get("type"));
		assertEquals("39.12125", params.get("lat"));
		assertEquals("小王", params.get("user"));
		assertEquals("wang@example.com", params.get("email"));
		assertEquals("0", params.get("flag"));
		assertTrue(form.isFinishing());
	}

	@Test
	public void refusedOrEmptyNameIsNotDone() throws Exception {
		WanShanActivity form = openForm();
		form.name.setText("　");// 全角空格: the server finds no name
		form.dingwei.setText("39.12");// no comma: no location is sent
		// The full-width space passes the app's check, but the server's strip() treats it as blank
		// and answers 0: the failure toast shows and the form stays open.
		assertEquals("", submit(form, "提交失败！").params.get("lat"));
		assertFalse(form.isFinishing());
		// An ASCII space is caught before sending: only a toast, and the count stays at the one
		// earlier submission.
		form.name.setText(" ");
		form.submitButton.performClick();
		assertEquals("请输入商户名！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.submissions.size());
	}

	@Test
	public void locationFieldTakesDingWeiResult() throws Exception {
		WanShanActivity form = openForm();
		form.dingwei.performClick();
		// The test builds DingWeiActivity from the intent started for a result and hands its
		// result back with receiveResult, since separately built activities don't pass results
		// themselves.
		Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
		DingWeiActivity dingwei = Robolectric.buildActivity(DingWeiActivity.class, intent).setup().get();
		dingwei.okButton.performClick();
		assertEquals(3, shadowOf(dingwei).getResultCode());
		shadowOf(form).receiveResult(intent, 3, shadowOf(dingwei).getResultIntent());
		// Result code 3 fills the field with the fix, latitude and longitude joined by a comma.
		assertEquals("39.118,117.165", form.dingwei.getText().toString());
	}

	@Test
	public void dingWeiWithoutFixReturnsNothing() throws Exception {
		startApp();
		// No fix has been delivered here, so OK only toasts and the screen stays open.
		DingWeiActivity dingwei = Robolectric.buildActivity(DingWeiActivity.class).setup().get();
		dingwei.okButton.performClick();
		assertEquals("暂时无法获得您的位置信息！", ShadowToast.getTextOfLatestToast());
		assertFalse(dingwei.isFinishing());
	}

	@Test
	public void newShopSuccessClosesBothForms() throws Exception {
		WanShanActivity form = openForm();
		form.addShopButton.performClick();
		Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
		NewShopActivity newShop = Robolectric.buildActivity(NewShopActivity.class, intent).setup().get();
		newShop.name.setText("天津西青一汽大众4S店");
		// A new shop has no id, so shopId is sent empty; success sets result code 4.
		assertEquals("", submit(newShop, "提交完成！").params.get("shopId"));
		assertEquals(4, shadowOf(newShop).getResultCode());
		// Code 4 with no data closes the correction form too.
		shadowOf(form).receiveResult(intent, shadowOf(newShop).getResultCode(), null);
		assertTrue(form.isFinishing());
	}

	/** Taps the upload button, then the dialog's item; returns what the form started. */
	private Intent upload(WanShanActivity form, int item) {
		form.uploadButton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(form).getNextStartedActivityForResult().intent;
	}

	@Test
	public void pictureFromGalleryOrCameraIsSentWithFlag1() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowBitmapFactory.setAllowInvalidImageData(false);// as on a device: no bitmap but from a picture
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		WanShanActivity form = openForm();
		Intent intent = upload(form, 1);// 手机相册
		assertEquals(Intent.ACTION_GET_CONTENT, intent.getAction());
		String picture = new File("stubs/pic/vw.png").getAbsolutePath();
		shadowOf(form).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + picture)));
		AppServer.Submission sent = submit(form, "提交完成！");
		assertEquals("1", sent.params.get("flag"));
		assertTrue(sent.pic.length > 0);

		// A fresh form from the same intent, so the previous choice doesn't carry over.
		form = Robolectric.buildActivity(WanShanActivity.class, form.getIntent()).setup().get();
		intent = upload(form, 1);
		String notPicture = new File("stubs/forum.txt").getAbsolutePath();
		shadowOf(form).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + notPicture)));
		// The text file yields no picture, so it goes with flag 0, yet the submission still
		// succeeds.
		assertEquals("0", submit(form, "提交完成！").params.get("flag"));

		form = Robolectric.buildActivity(WanShanActivity.class, form.getIntent()).setup().get();
		intent = upload(form, 0);// 相机拍摄
		// The camera intent names its output file; copying the picture there stands in for the
		// camera writing it, and the result carries no data.
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(new File(picture).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(form).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("1", submit(form, "提交完成！").params.get("flag"));
	}

	@Test
	public void backOpensMainScreen() throws Exception {
		WanShanActivity form = openForm();
		form.backButton.performClick();
		assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertNull(nextActivity());
	}
}
