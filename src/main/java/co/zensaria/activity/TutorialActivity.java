/*
 * Runs a four-image tutorial in a ViewPager and then opens the timeline. The pager adapter makes
 * one image fragment per step plus an empty fifth page. Tapping an image moves to the next page
 * or, on the last image, starts the timeline, and swiping onto the empty page starts it too.
 * Images load through the shared ImageLoader, whose memory cache is cleared when the activity is
 * destroyed.
 */
package co.zensaria.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.zensaria.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class TutorialActivity extends AbstractCommonActivity implements ViewPager.OnPageChangeListener {

	private static final String[] tutorialImages = { "assets://tutorial/1.jpg",
			"assets://tutorial/2.jpg", "assets://tutorial/3.jpg",
			"assets://tutorial/4.jpg" };
	/**
	 * Must equal the length of tutorialImages, because each step below it indexes that array.
	 */
	private static final int TUTORIAL_STEP_COUNT=4;

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		showTopBar(false);

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
	}

	public static class TutorialPagerAdapter extends FragmentPagerAdapter {

		public TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment f;
			if (pos<TUTORIAL_STEP_COUNT){
				f = new TutorialPageFragment();
				Bundle b=new Bundle();
				b.putInt("pos", pos);
				f.setArguments(b);
			}else{
				// empty trailing page, selecting it finishes the tutorial
				f=new Fragment();
			}
			return f;
		}

		@Override
		public int getCount() {
			// Four image pages plus the trailing empty page.
			return 5;
		}

	}

	public static class TutorialPageFragment extends Fragment implements
			View.OnClickListener {

		private ImageView tutorialImage;
		private String tutorialImageUri;
		private int step;
		
		private final DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.displayer(new FadeInBitmapDisplayer(150))
		.build();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// getItem gives arguments only to positions below TUTORIAL_STEP_COUNT, so this array
			// lookup stays in range.
			step = getArguments().getInt("pos");
			tutorialImageUri = tutorialImages[step];
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			tutorialImage = (ImageView) inflater.inflate(
					R.layout.fragment_tutorial, container, false);
			tutorialImage.setOnClickListener(this);
			return tutorialImage;
		}

		@Override
		public void onStart() {
			super.onStart();
			// Loading runs in onStart, after onCreateView has created the view, and caches in
			// memory with a 150 ms fade.
			ImageLoader.getInstance().displayImage(tutorialImageUri, tutorialImage,
					displayImageOptions);
		}

		@Override
		public void onClick(View view) {
			((TutorialActivity) getActivity()).onTutorialImageClicked(step);
		}

	}

	public void onTutorialImageClicked(int pos) {
		// Steps 0 to 2 move to the next page; step 3, the last image, starts the timeline without
		// showing the empty page.
		if (pos<3)
			viewPager.setCurrentItem(pos+1, true);
		else{
			startTimeline();
			overridePendingTransition(R.anim.quick_fade_in, R.anim.quick_fade_out);
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		// Swiping onto index 4, the empty page, ends the tutorial the same way as tapping the last
		// image.
		if (pos>=TUTORIAL_STEP_COUNT){
			startTimeline();
			overridePendingTransition(R.anim.quick_fade_in, R.anim.quick_fade_out);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

}
