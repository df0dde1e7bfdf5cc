/*
 * Lets the user put a border over the current photo, step through media-store images, and save the
 * framed result. The border is picked from a gallery of thumbnails. The left and right buttons, or
 * a fling on the photo panel, move to the neighbouring image by media-store id and store its uri
 * in the shared application object. Saving writes the panel's bitmap through ImageManager and
 * records the new uri. One second later the handler opens the compose screen and finishes this
 * one.
 */
package cn.brirovia.fourphoto.international;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import cn.brirovia.ad.MenueAdLayout;
import cn.brirovia.ad.MenueAdLayoutListener;
import cn.brirovia.fourphoto.btn.CustomButton;
import cn.brirovia.fourphoto.btn.CustomButtonListener;
import cn.brirovia.fourphoto.db.ImageManager;
import cn.brirovia.fourphoto.view.BeautifyPhotoView;
import cn.brirovia.fourphoto.view.BorderView;

import com.mobclick.android.MobclickAgent;

/**
 * 美化照片
 * 
 */
public class BeautifyPhotoActivity extends Activity implements
		CustomButtonListener, AdapterView.OnItemClickListener, CustomGestureDetector.CustomGestureListener {
	private static final String TAG = "BeautifyPhotoActivity";
	private Gallery gallery;
	private BeautifyPhotoView bpView;// 美化照片主面板
	private CustomButton back, save;// 返回、保存
	private CustomButton left, right;// 左右切换图片
	private GestureDetector gestureDetector;
	private FourPhotoApplication fpa;
	private TextView date;// 日期显示
	private MenueAdLayout adLayout;

	/**
	 * Runs on the main thread, so the save path can post a delayed step and changeView can ask for
	 * a redraw after updating the application's uri.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A newly shown image has not been saved yet, so the saved flag is cleared before the
			// panel redraws.
			case 0:// 切换图片,重画上下文背景
				bpView.setSaved(false);
				bpView.invalidate();
				break;
			// The save branch posts this with a 1000 ms delay, and onDestroy removes it so the
			// navigation cannot run after the activity is gone.
			case 1:// 保存图片完毕，跳转到合成主面板
				startActivity(new Intent(BeautifyPhotoActivity.this,
						ComposePhotoActivity.class));
				BeautifyPhotoActivity.this.finish();// 销毁
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Full-size borders, matched by position with the thumbnails below. The adapter's count comes
	 * from the thumbnail array while onItemClick indexes this one, so both must keep the same
	 * length and order (18 entries each).
	 */
	private Integer[] mImageIds = { R.drawable.border1, R.drawable.border2,
			R.drawable.border3, R.drawable.border4, R.drawable.border5,
			R.drawable.border6, R.drawable.border7, R.drawable.border8,
			R.drawable.border12, R.drawable.border13, R.drawable.border14,
			R.drawable.border15, R.drawable.border16, R.drawable.border17,
			R.drawable.border18, R.drawable.border19, R.drawable.border20,
			R.drawable.border21 };

	private Integer[] mImageIds_th = { R.drawable.border1th,
			R.drawable.border2th, R.drawable.border3th, R.drawable.border4th,
			R.drawable.border5th, R.drawable.border6th, R.drawable.border7th,
			R.drawable.border8th, R.drawable.border12th, R.drawable.border13th,
			R.drawable.border14th, R.drawable.border15th, R.drawable.border16th,
			R.drawable.border17th, R.drawable.border18th, R.drawable.border19th,
			R.drawable.border20th, R.drawable.border21th };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBeautifyPhotoView();
		gestureDetector = new GestureDetector(this,
				new CustomGestureDetector(this));// 手势识别
		// The ad listener only logs whether an ad arrived or failed.
		adLayout = (MenueAdLayout)findViewById(R.id.adlayout);
		adLayout.setMenueAdLayoutListener(new MenueAdLayoutListener(){
			
			@Override
			public void onReceiveAd(int sdkCode) {
				Log.i(TAG,"onReceiveAd sdkCode:"+sdkCode);
				
			}
			
			@Override
			public void onFailedToReceiveAd(int sdkCode) {
				Log.i(TAG,"onFailedToReceiveAd sdkCode:"+sdkCode);
				
			}
		});
	}

	/**
	 * 初始化美化主面板
	 */
	private void initBeautifyPhotoView() {
		setContentView(R.layout.beautifyphoto);
		// The application object holds the uri of the image being edited and is shared with the
		// other screens.
		fpa = (FourPhotoApplication) getApplication();
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new ImageAdapter(this));
		gallery.setOnItemClickListener(this);
		// 加载按钮
		back = (CustomButton) findViewById(R.id.back_btn);
		save = (CustomButton) findViewById(R.id.save_btn);
		left = (CustomButton) findViewById(R.id.left_btn);
		right = (CustomButton) findViewById(R.id.right_btn);
		date = (TextView) findViewById(R.id.date_tv);
		date.setText(DateUtil.getFormatDate(this));
		back.setTbListener(this);
		save.setTbListener(this);
		left.setTbListener(this);
		right.setTbListener(this);

		bpView = (BeautifyPhotoView) findViewById(R.id.beautifyphotoview);
		bpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(BeautifyPhotoActivity.this,
						AmplifyActivity.class);
				Bundle b = new Bundle();
				b.putInt("id", bpView.getBackDrawableId());
				i.putExtras(b);
				startActivity(i);
			}
		});
		// Touches go to the gesture detector so that a fling switches images; what the detector
		// returns decides whether the touch is consumed.
		bpView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {// 左右切换图片
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * 按钮点击回调
	 */
	@Override
	public boolean OnTouchDown(int id, int count) {
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.save_btn:
			// A null bitmap means the panel has nothing new to save, which is reported as already
			// saved.
			Bitmap b = bpView.getBeautifyBitmap();
			if (b != null) {
				Uri uri = ImageManager.addImage(BeautifyPhotoActivity.this, b);
				// ImageManager signals failure either by null or by its ERROR_SDCARD marker; the
				// two are compared by string form.
				if (uri == null || ImageManager.ERROR_SDCARD.toString().equals(uri.toString())) {
					Toast.makeText(
							BeautifyPhotoActivity.this,
							getResources().getString(R.string.error_sdcard),
							Toast.LENGTH_SHORT).show();
					return false;
				} else {
					fpa.setUri(uri);
					bpView.setSaved(true);
					handler.sendEmptyMessageDelayed(1, 1000);
				}
			} else {
				Toast.makeText(BeautifyPhotoActivity.this,
						getResources().getString(R.string.error_alreadysaved),
						Toast.LENGTH_SHORT).show();
				return false;
			}
			break;
		case R.id.left_btn:
			// Needs a current uri whose last segment is the numeric media-store id. For example,
			// ".../images/media/42" gives 42, and the query then looks for the largest id below
			// 42.
			if (isNull(R.string.error))
				return false;
			Cursor previousCursor = ImageManager.getPreviousImage(this, Integer
					.parseInt(fpa.getUri().getLastPathSegment()));
			changeView(previousCursor);
			break;
		case R.id.right_btn:
			if (isNull(R.string.error))
				return false;
			Cursor nextCursor = ImageManager.getNextImage(this, Integer
					.parseInt(fpa.getUri().getLastPathSegment()));
			changeView(nextCursor);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Returns true, after showing the given message, when there is no current image uri or it has
	 * no last path segment to read an id from.
	 */
	private boolean isNull(int errorMsg) {
		if (fpa.getUri() == null || fpa.getUri().getLastPathSegment() == null) {
			Toast.makeText(BeautifyPhotoActivity.this,
					getResources().getString(errorMsg), Toast.LENGTH_SHORT)
					.show();
			return true;
		}
		return false;
	}

	/**
	 * 手势识别的回调方法
	 * 
	 * @param direction
	 *            0 上一张 1 下一张
	 */
	public void endOfFling(byte direction) {
		// Any direction other than PREVIOUS or NEXT is ignored.
		if (direction == CustomGestureDetector.CustomGestureListener.PREVIOUS) {
			// Reuses the button path with a count of 0, so a fling behaves exactly like pressing
			// the left or right button.
			OnTouchDown(R.id.left_btn, 0);
		} else if (direction == CustomGestureDetector.CustomGestureListener.NEXT) {
			OnTouchDown(R.id.right_btn, 0);
		}
	}

	/**
	 * 加载下一张图片，上下文变化
	 * 
	 * @param cursor
	 */
	private void changeView(Cursor cursor) {
		try {
			// The query returns at most one row. No row means there is no neighbour in that
			// direction, so the current uri stays and only a toast is shown.
			if (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				String basePath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
						.toString();
				// Rebuilds a content uri in the same form that left and right parse later, so
				// repeated steps keep working from the new id.
				String path = basePath + "/" + _id;
				fpa.setUri(Uri.parse(path));
				handler.sendEmptyMessage(0);
			} else {
				Toast.makeText(this, getResources().getString(R.string.nothing),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including when reading the id throws.
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * 切换屏幕大小
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		bpView.invalidate();
	}

	/**
	 * 物理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns to the compose screen and is consumed; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(BeautifyPhotoActivity.this,
					ComposePhotoActivity.class);
			startActivity(intent);
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 背景框的切换监听
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Same position as the thumbnail tapped, so the full-size border matches it. The saved
		// flag is reset so the new framing can be saved.
		bpView.setBackDrawableId(mImageIds[position]);
		bpView.setSaved(false);
		bpView.invalidate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending delayed jump to the compose screen if the activity is destroyed within a
		// second of saving.
		handler.removeMessages(1);
		if(adLayout != null){
			adLayout.onDestroy();
		}
		if (bpView != null)
			bpView = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Supplies one thumbnail view per border for the gallery; the position doubles as item and id.
	 */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ViewHolder holder;

		public ImageAdapter(Context c) {
			mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mImageIds_th.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view is inflated only when none is passed in, and the
			// BorderView lookup is cached in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.border_item, null);
				holder = new ViewHolder();
				holder.border = (BorderView) convertView
						.findViewById(R.id.border);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.border.setImageResource(mImageIds_th[position]);
			return convertView;
		}

		private class ViewHolder {
			BorderView border;
		}

	}
}
