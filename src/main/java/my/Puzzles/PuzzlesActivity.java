/*
 * Hosts three puzzle pages (wag, freedom and join) in one container and switches between them from
 * a row of three tabs. setImage wraps the incoming pictures as ImageInfo objects and loads them
 * into the page that is currently selected. SetSelPage clears the old page before handing the
 * shared m_infos array to the new one. The pages report back through m_cb. OpenAlbum and
 * onActivityResult let the freedom page take a background picture from the gallery. Tab switching,
 * album opening and onBack all check the current page's m_isRun flag first.
 */
package my.Puzzles;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.ActivityImage.ImageInfo;
import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PLog;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.RotationImg;
import cn.garmevio.foodcamera.beauty.TopTabView;
import cn.garmevio.foodcamera.beauty.Utils;

import java.io.IOException;

import tian.PhotoFactory.ShareData;

public class PuzzlesActivity extends Activity
{
	/**
	 * These constants are also the indexes into m_list and the tab numbers in SetSelPageUI, so
	 * they must stay 0, 1 and 2, matching the array built in InitUI.
	 */
	public static final int WAG_MERGE = 0;
	public static final int FREEDOM_MERGE = 1;
	public static final int JOIN_MERGE = 2;
	
	/**
	 * Public and static, so it outlives this activity; SaveImageComplete overwrites it with the
	 * PuzzleMode value of the current tab before passing the result on.
	 */
	public static int m_selMode = WAG_MERGE;
	
	/**
	 * Static, so the last tab shown survives destroy and recreation, and a new instance reopens
	 * that page when setImage runs.
	 */
	private static int m_currentSel = WAG_MERGE;
	private FrameLayout m_viewFr;
	private BasePage[] m_list;
	private TopTabView topTabView;
	private ImageInfo[] m_infos;
	private boolean m_toShare;
	private ProgressBar m_wait;
	
	/**
	 * Request code that ties the picker launched by OpenAlbum to the branch in onActivityResult.
	 */
	private final int SELECT_BK = 1024;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picturemerge_main);
		InitData();
		InitUI();
	}
	
	private void InitData()
	{
		ShareData.InitData(this);
	}
	
	private void InitUI()
	{
		topTabView = (TopTabView)findViewById(R.id.top_tab);
		
		m_viewFr = (FrameLayout)findViewById(R.id.fr);
		m_wait = (ProgressBar)findViewById(R.id.waitBar);
		m_list = new BasePage[3];
		// Each page gets the same container, progress bar and callback, so only the selected page
		// should be drawing into m_viewFr at a time.
		m_list[WAG_MERGE] = new WagPage(this, m_viewFr, m_wait, m_cb);
		m_list[FREEDOM_MERGE] = new FreedomPage(this, m_viewFr, m_wait, m_cb);
		m_list[JOIN_MERGE] = new JoinPage(this, m_viewFr, m_wait, m_cb);
	}
	
	/**
	 * Because the selection passed here is already m_currentSel, SetSelPage clears the current
	 * page and then reloads it with the new array.
	 */
	public void setImage(RotationImg[] images, int mode, int page)
	{
		int len = images.length;
		m_infos = new ImageInfo[len];
		for(int i = 0; i < len; i++)
		{
			m_infos[i] = new ImageInfo(images[i].pic, images[i].rotation);
		}
		SetSelPageUI(m_currentSel);
		SetSelPage(m_currentSel);
	}
	
	public void onSave(boolean toShare) 
	{ 
		// Stored before saving because the page answers through m_cb.SaveImageComplete, which
		// reads this flag to choose between sharing and saving.
		m_toShare = toShare;
		m_list[m_currentSel].SaveImage();
	}
	
	public void onBack() 
	{
		if(!m_list[m_currentSel].m_isRun)
		{
		}
	}
	
	/**
	 * An out-of-range sel is ignored. Otherwise the old page is cleared before the new one
	 * receives m_infos from the last setImage, and only then is m_currentSel moved.
	 */
	private void SetSelPage(int sel)
	{
		int len = m_list.length;
		if(sel >= 0 && sel < len)
		{
			if(m_currentSel >= 0 && m_currentSel < len)
			{
				m_list[m_currentSel].ClearAll();
			}
			m_list[sel].SetImages(m_infos);
			m_currentSel = sel;
		}
	}
	
	private void SetSelPageUI(int sel)
	{
		// Any value other than FREEDOM_MERGE or JOIN_MERGE highlights the first tab.
		switch(sel)
		{
		case FREEDOM_MERGE:
			((TextView)findViewById(R.id.tex1)).setTextColor(Color.WHITE);
			((TextView)findViewById(R.id.tex2)).setTextColor(Color.rgb(139, 16, 0));
			((TextView)findViewById(R.id.tex3)).setTextColor(Color.WHITE);
			((ImageView)findViewById(R.id.layer1)).setBackgroundResource(R.drawable.photofactory_class_btn_null);
			((ImageView)findViewById(R.id.layer2)).setBackgroundResource(R.drawable.photofactory_class_btn_over);
			((ImageView)findViewById(R.id.layer3)).setBackgroundResource(R.drawable.photofactory_class_btn_null);
			break;
		case JOIN_MERGE:
			((TextView)findViewById(R.id.tex1)).setTextColor(Color.WHITE);
			((TextView)findViewById(R.id.tex2)).setTextColor(Color.WHITE);
			((TextView)findViewById(R.id.tex3)).setTextColor(Color.rgb(139, 16, 0));
			((ImageView)findViewById(R.id.layer1)).setBackgroundResource(R.drawable.photofactory_class_btn_null);
			((ImageView)findViewById(R.id.layer2)).setBackgroundResource(R.drawable.photofactory_class_btn_null);
			((ImageView)findViewById(R.id.layer3)).setBackgroundResource(R.drawable.photofactory_class_btn_over);
			break;
		default:
			((TextView)findViewById(R.id.tex1)).setTextColor(Color.rgb(139, 16, 0));
			((TextView)findViewById(R.id.tex2)).setTextColor(Color.WHITE);
			((TextView)findViewById(R.id.tex3)).setTextColor(Color.WHITE);
			((ImageView)findViewById(R.id.layer1)).setBackgroundResource(R.drawable.photofactory_class_btn_over);
			((ImageView)findViewById(R.id.layer2)).setBackgroundResource(R.drawable.photofactory_class_btn_null);
			((ImageView)findViewById(R.id.layer3)).setBackgroundResource(R.drawable.photofactory_class_btn_null);
			break;
		}
	}
	
	public void OnClickBtn1(View v) 
	{
		// A tab does nothing when it is already selected or when the current page's m_isRun is
		// set, so a working page is never cleared partway. The highlight changes before the page
		// swap.
		if(m_currentSel != WAG_MERGE)
		{
			if(!m_list[m_currentSel].m_isRun)
			{
				SetSelPageUI(WAG_MERGE);
				SetSelPage(WAG_MERGE);
			}
		}
	}
	
	public void OnClickBtn2(View v) 
	{
		if(m_currentSel != FREEDOM_MERGE)
		{
			if(!m_list[m_currentSel].m_isRun)
			{
				SetSelPageUI(FREEDOM_MERGE);
				SetSelPage(FREEDOM_MERGE);
			}
		}
	}
	
	public void OnClickBtn3(View v) 
	{
		if(m_currentSel != JOIN_MERGE)
		{
			if(!m_list[m_currentSel].m_isRun)
			{
				SetSelPageUI(JOIN_MERGE);
				SetSelPage(JOIN_MERGE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == SELECT_BK)
		{
			// The picked image only applies while the freedom page is shown; a null intent is
			// ignored.
			if(m_currentSel == FREEDOM_MERGE && data != null)
			{
				Uri uri = data.getData();
				String path = null;

				// The content URI is resolved to a file path through the MediaStore DATA column.
				// With no cursor, only file: URIs yield a path; in any other case path stays null
				// and nothing more happens.
				String[] proj = {MediaStore.Images.Media.DATA};
				Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
				if(actualimagecursor != null)
				{
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					path = actualimagecursor.getString(actual_image_column_index);
				}
				else
				{
					if(uri.toString().startsWith("file:"))
					{
						path = uri.getPath();
					}
				}
				
				if(path != null && path.length() > 0)
				{
					try{
						ResInfo info = new ResInfo("自定义", path, null, 2);
						// ExifInterface throws IOException if the file can't be read, which leads
						// to the catch and the toast. Only the three rotation tags map to degrees;
						// any other value, including the -1 default for a missing tag, leaves
						// m_rotate as the ResInfo constructor set it.
						ExifInterface exif = new ExifInterface(path);
						int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
						if(ori == ExifInterface.ORIENTATION_ROTATE_90)
						{
							info.m_rotate = 90;
						}
						else if(ori == ExifInterface.ORIENTATION_ROTATE_180)
						{
							info.m_rotate = 180;
						}
						else if(ori == ExifInterface.ORIENTATION_ROTATE_270)
						{
							info.m_rotate = 270;
						}
						
						((FreedomPage)m_list[m_currentSel]).SetBk(info);
					}
					catch(IOException e)
					{
						e.printStackTrace();
						Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		else
		{
			// Only results that don't carry SELECT_BK reach the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void OpenAlbum() 
	{
		// Nothing is launched while the current page is running; the picked image returns to
		// onActivityResult under SELECT_BK.
		if(!m_list[m_currentSel].m_isRun)
		{
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"), SELECT_BK);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		int len = m_list.length;
		// Every page is cleared before the array is dropped and the container emptied; the static
		// m_currentSel keeps its value.
		for(int i = 0; i < len; i++)
		{
			m_list[i].ClearAll();
		}
		m_list = null;
		
		m_viewFr.removeAllViews();
		
		if(m_infos != null)
		{
			m_infos = null;
		}
		super.onDestroy();
	}
	
	private Callback m_cb = new Callback()
	{

		@Override
		public void LoadImagesComplete()
		{
			
		}

		@Override
		public void SaveImageComplete(final Bitmap bmp)
		{
			// Maps the tab index to the PuzzleMode value kept in m_selMode.
			switch(m_currentSel)
			{
			case WAG_MERGE:
				m_selMode = PuzzleMode.MODE_WAG;
				break;
			case FREEDOM_MERGE:
				m_selMode = PuzzleMode.MODE_FREEDOM;
				break;
			case JOIN_MERGE:
				m_selMode = PuzzleMode.MODE_JOIN;
				break;
			}
			
			// The m_toShare value set by the last onSave picks the share route; otherwise the
			// result is handed on as a finished puzzle.
			if(m_toShare)
			{
				PocoCBeautyMain.main.onProcessComplete(bmp, null, null);
			}
			else
			{
				// The join page passes on only the saved file path, posted back to the UI thread
				// with the time taken logged, while the other pages pass the bitmap itself.
				if(m_currentSel == JOIN_MERGE)
				{
					// 拼图结果在子线程保存
					Thread thread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							long time = System.currentTimeMillis();
							System.gc();
							final String path = Utils.saveTempImage(bmp, PuzzlesActivity.this);
							PLog.out("tian", "[PuzzlesActivity] bmp save time :" + (System.currentTimeMillis()-time));
							PuzzlesActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									PocoCBeautyMain.main.onPuzzlesComplete(path, m_selMode);
								}
							});
						}
					});
					thread.start();
				}
				else
				{
					PocoCBeautyMain.main.onPuzzlesComplete(bmp, m_selMode);
				}
				 
			}
		}
		
	};
}
