/*
 * Shows the current collage photo on a portrait screen and lets the user step through, share,
 * beautify or delete photos. The current photo is the URI held in FourPhotoApplication; arrow
 * buttons and horizontal flings move it to a neighbour found through ImageManager cursors, and
 * changeView stores the new URI and posts INVALIDATE so the view redraws. The layout is inflated
 * only after the progress dialog has been up for 500 ms, so cpv, the buttons and adLayout stay
 * null until SHOWDIALOG is handled.
 */
package cn.brirovia.fourphoto.international;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.brirovia.ad.MenueAdLayout;
import cn.brirovia.ad.MenueAdLayoutListener;
import cn.brirovia.fourphoto.btn.CustomButton;
import cn.brirovia.fourphoto.btn.CustomButtonListener;
import cn.brirovia.fourphoto.db.ImageManager;
import cn.brirovia.fourphoto.view.ComposePhotoView;

import com.mobclick.android.MobclickAgent;

/**
 * 显示组合的照片，但可以滑动切屏 
 * 
 */
public class ComposePhotoActivity extends Activity implements
		CustomButtonListener, CustomGestureDetector.CustomGestureListener {

	/** 为耗时操作如创建View */
	private static final byte SHOWDIALOG = 0;
	/** 供需要刷新View的地方调用 */
	private static final byte INVALIDATE = 1;

	private static final String TAG = "ComposePhotoActivity";

	private ComposePhotoView cpv;

	private CustomButton back, share, beautify, delete, left, right;

	private TextView date;

	private MenueAdLayout adLayout;

	private ProgressDialog dialog = null;

	private FourPhotoApplication fpa;

	private GestureDetector gestureDetector;

	/**
	 * Created on the main thread during construction, so both messages are handled there even when
	 * sent from the thread in showProgressDialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWDIALOG:// 创建View
				// Inflating here rather than in onCreate lets the progress dialog appear first; it
				// is dismissed only once the views exist.
				initComposePhotoView();
				if (dialog != null)
					dialog.dismiss();
				break;

			case INVALIDATE:// 刷新View
				cpv.invalidate();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 从全局类中获得Application实例
		fpa = (FourPhotoApplication) getApplication();
		showProgressDialog();
		// The detector feeds CustomGestureDetector, which reports horizontal flings back through
		// endOfFling.
		gestureDetector = new GestureDetector(this,
				new CustomGestureDetector(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is handled here; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 实例化界面
	 */
	private void initComposePhotoView() {
		setContentView(R.layout.composephoto);
		cpv = (ComposePhotoView) findViewById(R.id.composephotoview);
		cpv.setOnClickListener(new View.OnClickListener() {// 点击了屏幕
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ComposePhotoActivity.this,
								AmplifyActivity.class);
						startActivity(intent);
					}

				});
		cpv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		back = (CustomButton) findViewById(R.id.back_btn);
		share = (CustomButton) findViewById(R.id.share_btn);
		beautify = (CustomButton) findViewById(R.id.beautify_btn);
		delete = (CustomButton) findViewById(R.id.delete_btn);
		left = (CustomButton) findViewById(R.id.left_btn);
		right = (CustomButton) findViewById(R.id.right_btn);

		date = (TextView) findViewById(R.id.date_tv);
		date.setText(DateUtil.getFormatDate(this));

		back.setTbListener(this);
		share.setTbListener(this);
		beautify.setTbListener(this);
		delete.setTbListener(this);
		left.setTbListener(this);
		right.setTbListener(this);

		// find the ad layout and log ad events
		adLayout = (MenueAdLayout) findViewById(R.id.adlayout);
		adLayout.setMenueAdLayoutListener(new MenueAdLayoutListener() {

			@Override
			public void onFailedToReceiveAd(int sdkCode) {
				Log.i(TAG, "onFailedToReceiveAd sdkCode:" + sdkCode);
			}

			@Override
			public void onReceiveAd(int sdkCode) {
				Log.i(TAG, "onReceiveAd sdkCode:" + sdkCode);
			}

		});
	}

	@Override
	public boolean OnTouchDown(int buttonId, int count) {
		switch (buttonId) {
		// 返回
		case R.id.back_btn:
			finish();
			break;
		// 上一张
		case R.id.left_btn:
			// isNull runs first because isNoSdcard and the ID parse below call getUri() without a
			// null check.
			if (isNull(R.string.error) || isNoSdcard())
				return false;
			// The last path segment of the current content URI is its media ID, so
			// .../images/media/42 gives 42, from which ImageManager finds the neighbouring image.
			Cursor previousCursor = ImageManager.getPreviousImage(this, Integer
					.parseInt(fpa.getUri().getLastPathSegment()));
			changeView(previousCursor);
			break;
		// 下一张
		case R.id.right_btn:
			if (isNull(R.string.error) || isNoSdcard())
				return false;
			Cursor nextCursor = ImageManager.getNextImage(this, Integer
					.parseInt(fpa.getUri().getLastPathSegment()));
			changeView(nextCursor);
			break;
		// 分享照片
		case R.id.share_btn:
			// Share, beautify and delete also require cpv not to report low memory.
			if (isNull(R.string.error_outofmemory) || isMemoryOut()
					|| isNoSdcard())
				return false;
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("image/jpeg");
			i.putExtra(Intent.EXTRA_STREAM, fpa.getUri());
			startActivity(Intent.createChooser(i, getResources().getString(
					R.string.share_method)));
			break;
		// 美化照片
		case R.id.beautify_btn:
			if (isNull(R.string.error_outofmemory) || isMemoryOut()
					|| isNoSdcard())
				return false;
			Intent intent = new Intent(this, BeautifyPhotoActivity.class);
			startActivity(intent);
			// Finishing here means leaving BeautifyPhotoActivity does not come back to this
			// screen.
			finish();
			break;
		// 删除照片
		case R.id.delete_btn:
			if (isNull(R.string.error_outofmemory) || isMemoryOut()
					|| isNoSdcard())
				return false;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.suggestion);
			builder.setMessage(R.string.delete);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A delete count of 0 leaves the screen as it was, with no message.
							int numOfDel = ImageManager.delImage(
									ComposePhotoActivity.this, Integer
											.parseInt(fpa.getUri()
													.getLastPathSegment()));
							if (numOfDel != 0) {
								Toast
										.makeText(
												ComposePhotoActivity.this,
												getResources()
														.getString(
																R.string.succeed_delimage),
												Toast.LENGTH_SHORT).show();
								// After a delete the view moves to the previous image; with none
								// it falls back to the last image, and with an empty gallery it
								// clears the URI, so later actions are stopped by isNull, and only
								// redraws.
								Cursor previousCursor = ImageManager
										.getPreviousImage(
												ComposePhotoActivity.this, Integer
														.parseInt(fpa.getUri()
																.getLastPathSegment()));
								if (previousCursor.getCount() == 0) {
									previousCursor.close();
									previousCursor = ImageManager
											.getLastImage(ComposePhotoActivity.this);

									if (previousCursor.getCount() == 0) { // 一张也没了
										fpa.setUri(null);
										if (previousCursor != null) {
											previousCursor.close();
											previousCursor = null;
										}
										handler
												.sendEmptyMessage(INVALIDATE);
									} else {
										changeView(previousCursor);
									}
								} else {
									changeView(previousCursor);
								}
							}
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
			// Returns false because the deletion happens later, from the dialog.
			return false;
		}
		return true;
	}

	/**
	 * 组合照片切屏
	 */
	@Override
	public void endOfFling(byte direction) {
		if (direction == CustomGestureDetector.CustomGestureListener.PREVIOUS) {
			// A fling reuses the arrow-button paths with count 0, so the same checks apply.
			OnTouchDown(R.id.left_btn, 0);
		} else if (direction == CustomGestureDetector.CustomGestureListener.NEXT) {
			OnTouchDown(R.id.right_btn, 0);
		}
	}

	/**
	 * 切换组合照片界面
	 * 
	 * @param cursor
	 */
	private void changeView(Cursor cursor) {
		try {
			// A fresh cursor sits before its first row, so moveToNext reads row 0; an empty cursor
			// shows the toast and keeps the current URI.
			if (cursor.moveToNext()) {
				int id = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				fpa.setUri(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id));
				handler.sendEmptyMessage(INVALIDATE);
			} else {
				Toast
						.makeText(this,
								getResources().getString(R.string.nothing),
								Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed here in every case, so callers hand ownership of it to this
			// method.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * 从数据库获取的路径是否为空
	 * 
	 * @param message
	 *            错误提示语
	 * @return 空则返回true否则false
	 */
	private boolean isNull(int message) {
		// True when there is no current photo or its URI has no last segment to parse as an ID.
		if (fpa.getUri() == null || fpa.getUri().getLastPathSegment() == null) {
			Toast.makeText(this, getResources().getString(message),
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	/**
	 * 根据ComposePhotoView判断内存是否不足
	 * 
	 * @return 内存不足则返回true否则false
	 */
	private boolean isMemoryOut() {
		if (cpv.isMemoryOut()) {
			Toast.makeText(this,
					getResources().getString(R.string.error_outofmemory),
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	/**
	 * 是否插入sdcard
	 * 
	 * @return 没有sdcard则返回true否则false
	 */
	private boolean isNoSdcard() {
		// Compared by string form, so any URI equal in text to ImageManager.ERROR_SDCARD counts as
		// a missing card.
		if (ImageManager.ERROR_SDCARD.toString().equals(fpa.getUri().toString())) {
			Toast.makeText(this,
					getResources().getString(R.string.error_sdcard),
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	private void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, getResources().getString(
				R.string.wait), true);
		// Not cancelable, so the dialog stays up until SHOWDIALOG has built the screen.
		dialog.setCancelable(false);
		new Thread() {
			public void run() {
				try {
					// The thread only schedules the message; the 500 ms wait and the layout work
					// both happen on the main thread.
					handler.sendEmptyMessageDelayed(SHOWDIALOG, 500);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	protected void onDestroy() {
		super.onDestroy();
		// adLayout is still null if the activity is destroyed before SHOWDIALOG arrived.
		if (adLayout != null)
			adLayout.onDestroy();
		cpv = null;
		System.gc();
	};

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
