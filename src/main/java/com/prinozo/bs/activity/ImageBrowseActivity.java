/*
 * Shows a business's images full screen in a swipeable pager, starting at the index passed in the
 * intent, with a page counter and image name that follow the selected page. The share button sends
 * the business address and name plus the current image URL to ShareCompetence. The download button
 * fetches the current image on a worker thread through saveFiles. Progress and the final saved
 * path come back to handler, which drives the progress bar and a result toast.
 */
package com.prinozo.bs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinozo.bs.R;
import com.prinozo.bs.app.BSApplication;
import com.prinozo.bs.bean.BusinessImag;
import com.prinozo.bs.bean.SearchResultResponse;
import com.prinozo.bs.competence.Competence;
import com.prinozo.bs.competence.ShareCompetence;
import com.prinozo.bs.config.AppConfiger;
import com.prinozo.bs.lang.ImageLoader;
import com.prinozo.bs.util.DevUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowseActivity extends Activity implements View.OnClickListener{
		
	/**图片Bean集合**/
	public ArrayList<BusinessImag> imgs = null;
	
	public static final String INTENT_IMAGE_BROWSE_DATA="ImageBrowseActivity_image_data";
	
	public static final String INTENT_IMAGE_BROWSE_INDEX="ImageBrowseActivity_image_index"; 
	
	private SearchResultResponse mSearchResultResponse;//商家信息
	
	/**图片集合大小**/
	private int size = 0;
	
	/**当前页的坐标**/
	public int position = 0;
	
	/**ViewPage**/
	private ViewPager viewPager = null;
	
	/**ViewPage Adapter**/
	private ImagePagerAdapter adapter = null;
	
	/**TextView显示页数**/
	private TextView tvPageIndex = null;
	
	/**商家图片名字**/
	private TextView mPicName = null;
	
	/**位置**/
	private int mPosition=0;
	
	/**商家图片页数格式化内容**/
	private String formatPage;
	
	/**分享按钮**/
	private Button btnShare = null;
	
	/**下载按钮**/
	private Button btnDownload = null;
	
	/**图片加载器**/
	private ImageLoader imgLoader;
	
	private  ProgressBar progressView;
	
	/**
	 * Allows one download at a time: set on the UI thread before the worker starts, and cleared by
	 * handler when the DOWNLOAD message arrives.
	 */
	private boolean downloading=false; 
	/**
	 * Message codes for handler: saveFiles posts UPDATE_PROGRESS with the percent in obj, and the
	 * worker posts DOWNLOAD once with the saved path or null.
	 */
	public static final int UPDATE_PROGRESS = 12;
	
	protected static final int DOWNLOAD = 0;
	
	/**
	 * Runs on the main thread, so the worker thread never touches the views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS:
				int progress = (Integer) msg.obj;
				progressView.setProgress(progress);
				break;
			case DOWNLOAD:
				String text; 
				// A null path means saveFiles failed; otherwise the path is inserted into the
				// download_path format string for the toast.
				if (msg.obj == null) {
					text = getString(R.string.download_failed);
				}else {
					text=getString(R.string.download_path);
					text = String.format(text, msg.obj.toString());
				}
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
				progressView.setVisibility(View.GONE);
				// Clearing the flag here, after completion rather than in the worker, lets the
				// next download button press start a new download.
				downloading = false;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browse);
		formatPage=getString(R.string.page_index);
		viewPager = (ViewPager) findViewById(R.id.activity_image_browse_viewPager);
		tvPageIndex = (TextView)findViewById(R.id.tv_page);
		mPicName = (TextView)findViewById(R.id.description);
		btnShare = (Button)findViewById(R.id.activity_image_browse_share);
		btnDownload = (Button)findViewById(R.id.activity_image_browse_download);
		progressView = (ProgressBar) findViewById(R.id.progressbar);
		// The list extra is required; if it is missing, imgs is null and size() throws.
		imgs = (ArrayList<BusinessImag>) getIntent().getSerializableExtra(INTENT_IMAGE_BROWSE_DATA);
		size = imgs.size();
		// The start index defaults to 0 and is applied by setCurrentItem below.
		position = getIntent().getIntExtra(INTENT_IMAGE_BROWSE_INDEX, 0);
		mSearchResultResponse = (SearchResultResponse)getIntent().getSerializableExtra("DetailFragment_bundle_data");
		imgLoader = ((BSApplication) getApplication()).getImageLoader();
		adapter = new ImagePagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(mPageChangeListener);
		viewPager.setCurrentItem(position, false);
		btnShare.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		updateShowInfo();
	}
	
	
	
	
	/**滑动页面事件监听**/
	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		
		// The pager passes a zero-based index, kept in mPosition for the counter, the share and
		// the download.
		public void onPageSelected(int position) {
			mPosition = position;
			updateShowInfo();
		}
		
		public void onPageScrolled(int positon, float positionOffset,int positionOffsetPixels) {}
		
		public void onPageScrollStateChanged(int state) {}
	};
	
	private  void updateShowInfo(){
		if(size>0){
			// The counter is one-based; e.g. mPosition 0 with 5 images fills the page_index format
			// with 1 and 5.
			tvPageIndex.setText(String.format(formatPage,mPosition+1,size));
			mPicName.setText(imgs.get(mPosition).getVarExpandImgName());
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {
		
		/**
		 * Images are requested as a square whose sides are 60 % of the screen width in pixels.
		 */
		private int imgWidth = (int) (DevUtils.getSCREEN_WIDTH_PX(ImageBrowseActivity.this)*0.6);
		@Override
		public int getCount() {
			return size;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			ViewGroup layout = (ViewGroup) View.inflate(ImageBrowseActivity.this, R.layout.adapter_image_browse, null);
			PhotoView imageView = (PhotoView) layout.findViewById(R.id.adapter_img_browse_photoview);
			imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
				}
			});
			BusinessImag imgRes = imgs.get(position);
			String url = imgRes.getVarExpandImgUrl();
			// An image with an empty URL gets a blank PhotoView and no load request.
			if (!TextUtils.isEmpty(url)) {
				ImageLoader.Options opts =new ImageLoader.Options();
				opts.height=imgWidth;
				opts.width=imgWidth;
				imgLoader.load(url, imageView, opts);
			}
			((ViewPager)container).addView(layout);
			return layout;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (ViewGroup)object;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewGroup parent=(ViewGroup)container;
			parent.removeView((View)object);
		}

	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_image_browse_share:
            // Address and title come from the business extra, and the image URL from the current
            // page.
            Competence sc = new ShareCompetence(this);
             Bundle bundle=new Bundle();
             bundle.putString("ShareCompetence_bundle_add", mSearchResultResponse.getVarBusinessAddress());
             bundle.putString("ShareCompetence_bundle_img",imgs.get(mPosition).getVarExpandImgUrl());
             bundle.putString("ShareCompetence_bundle_title", mSearchResultResponse.getVarBusinessName());
             sc.execute(bundle);
            
            break;
        case R.id.activity_image_browse_download:
        	String imgUrl = imgs.get(mPosition).getVarExpandImgUrl();
			downloadImage(imgUrl);
            
            break;
        }
    }
    private void downloadImage(final String url){
    		// A press is ignored while a download runs or when the current image has no URL.
    		if(!TextUtils.isEmpty(url) && !downloading){
    		downloading = true;
    		progressView.setVisibility(View.VISIBLE);
    		final String fileName = imgs.get(mPosition).getVarExpandImgName();
            Runnable downloadTask = new Runnable() {
                
                @Override
                public void run() {
                	// The image name serves as the file name, and AppConfiger.getDiskDownloadDir
                	// turns it into a full path.
                	String filePath = AppConfiger.getDiskDownloadDir(fileName);// 传入文件名字后获取完整路径
                	String savedPath = saveFiles(url, filePath, handler);
                   	Message msg=handler.obtainMessage();
                    msg.what=DOWNLOAD;
                    msg.obj=savedPath;
                    msg.sendToTarget();
                }
            };

            new Thread(downloadTask).start();  
    	}
    }
    /**对外提供的保存图片的方法
     * @param imgurl 图片来源
     * @param filePath 保存路径
     * @param handler 接收下载进度的Handler
     * @return   保存成功返回文件路径；否则返回null
     */
    public  String saveFiles(String imgurl,String filePath,Handler handler) {
        // Runs on the worker thread and blocks; the response body is copied to filePath in 4 KB
        // chunks.
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response;
        OutputStream os = null;
        try {
            HttpGet request = new HttpGet(imgurl);
            response = httpClient.execute(request);
            InputStream is = response.getEntity().getContent();
            Header[] headers = response.getAllHeaders();
            int total = 0;
            for (Header header : headers) {
                String name = header.getName();
                if ("Content-Length".equalsIgnoreCase(name)) {
                    // Without a Content-Length header total stays 0, the loop sends no progress,
                    // and the bar keeps its last value.
                    total = Integer.valueOf(header.getValue());
                    break;
                }
            }
            byte[] buffer = new byte[4096];
            int len=0,finish=0,preProgress=0;
            File file = new File(filePath);
            File fFile = new File(file.getParent());
            if (!fFile.exists()) {
                boolean s=fFile.mkdirs();
                Log.i("test","test"+s);
            }
            if (file.exists()) {
                file.delete();
            }
            os = new FileOutputStream(file);
            while ((len=is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                finish+=len;
                
            
                if (total > 0) {
                    // e.g. 30000 of 120000 bytes gives 25; the long cast avoids int overflow, and
                    // a message is sent only when the whole percent rises.
                    int progress = (int) ((long) finish*100/total);
                    if (progress>preProgress) {
                        preProgress=progress;
                        Message msg=handler.obtainMessage();
                        msg.obj=progress;
                        msg.what=UPDATE_PROGRESS;
                        msg.arg1=finish;
                        msg.arg2=total;
                        msg.sendToTarget();
                    }
                }

            }
            os.flush();

            is.close();
            os.close();
        } catch (IllegalArgumentException e) { // 地址或长度格式错误
            e.printStackTrace();
            filePath = null;
        } catch (IOException e) {
            e.printStackTrace();
            filePath = null;
        }
        // Returns the path written to, or null after a caught exception; handler tells the two
        // apart by null.
        return filePath;
    }
}
