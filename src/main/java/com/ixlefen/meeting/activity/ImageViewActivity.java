/*
 * Shows a list of image URLs from the launching intent as swipeable full-screen pages, starting at
 * a chosen index. onCreate marks the window secure. loadExtras must run before setupViews, because
 * the page count and the arrow visibility both read imageList. Each page is built lazily by the
 * inner adapter, which inflates a layout, hands the URL to one of two image loaders, and hides
 * that page's progress bar when loading ends. The left and right arrows step through the pages and
 * wrap around at both ends.
 */
package com.ixlefen.meeting.activity;

import ad.jleaveon.v01.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import uk.co.senab.photoview.PhotoViewAttacher;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.utils.CommonUtils;
import com.ixlefen.meeting.utils.HackyViewPager;

import java.util.ArrayList;

public class ImageViewActivity extends BaseActivity{
	private ArrayList<String> imageList;
	private MyApplication application;
	private PagerAdapter adapter;
	private HackyViewPager pager;
	private int selectedIndex;
	
	private void loadExtras(){
		application = (MyApplication) getApplicationContext();
		// Both extras are read from getExtras(), so the intent must carry a bundle; "selected_id"
		// is used directly as a page position.
		imageList = getIntent().getExtras().getStringArrayList("image_list");
		selectedIndex = getIntent().getExtras().getInt("selected_id");
	}
	
	private void setupViews(){
		pager = findViewById(R.id.pager);
		adapter = new ImagePagerAdapter(getApplicationContext());
		pager.setAdapter( adapter );
		// With zero or one image there is nothing to step to, so both arrows are hidden instead of
		// wired.
		if (imageList.size()>1) {
			findViewById(R.id.ivImageLeft).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Wraps from the first page to the last: with 3 images and page 0 showing,
					// index becomes 3 and the pager moves to 2.
					int index = pager.getCurrentItem() <= 0 ?
							adapter.getCount() : pager.getCurrentItem();
					pager.setCurrentItem(index - 1, true);
				}
			});
			findViewById(R.id.ivImageRight).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Wraps from the last page to the first: with 3 images on page 2, 2 >= 2 so it
					// moves to 0; otherwise it steps one page right.
					int index = pager.getCurrentItem() >= adapter.getCount()-1 ?
							0 : pager.getCurrentItem() + 1;
					pager.setCurrentItem(index, true);
				}
			});
		}else{
			findViewById(R.id.ivImageLeft).setVisibility(View.GONE);
			findViewById(R.id.ivImageRight).setVisibility(View.GONE);
		}
		// Set without animation and after the adapter is attached, so the pager opens directly on
		// the chosen image.
		pager.setCurrentItem(selectedIndex, false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		
		// FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		loadExtras();
		setupViews();
	}
	
	private class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		public ImagePagerAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}

		@Override
		public Object instantiateItem(View view, int position) {
			
			final View imageLayout;
			imageLayout = inflater.inflate(R.layout.item_image_view, null);
			final ImageView imageView = imageLayout.findViewById(R.id.imageView);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			final ProgressBar  progressBar = imageLayout.findViewById(R.id.pbLoading);


			// URLs for which CommonUtils.shouldLoadWithIon returns false go to Universal Image
			// Loader, whose listener shows or hides the progress bar for every outcome; only a
			// completed load attaches PhotoViewAttacher, which gives the image pinch zoom.
			if (!CommonUtils.shouldLoadWithIon(imageList.get(position))) {
				ImageLoader.getInstance().displayImage(imageList.get(position), imageView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						progressBar.setVisibility(View.GONE);
						new PhotoViewAttacher((ImageView) view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progressBar.setVisibility(View.GONE);
					}
				});
			} else {
				// The Ion path only hides the progress bar when the request completes, whether or
				// not e is null; no zoom attacher is added on this path.
				Ion.with(ImageViewActivity.this).load(imageList.get(position)).withBitmap().intoImageView(imageView).setCallback(new FutureCallback<ImageView>() {
					@Override
					public void onCompleted(Exception e, ImageView result) {
						progressBar.setVisibility(View.GONE);
					}
				});

			}

			((ViewPager) view).addView(imageLayout, 0);

			// The inflated layout is both added to the pager and returned as the page key, which
			// is what the identity check in isViewFromObject and the removeView in destroyItem
			// rely on.
			return imageLayout;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void finishUpdate(View view) {
		}
	}
}
