/*
 * Plays animations on several views in numbered stages: every view's animation for a stage starts
 * together, and the next stage begins only after all of them have ended. Each view registers one
 * animation per stage through scheduleAnimation, stage 0 first because that call creates the
 * view's slot array. start launches stage 0, and onAnimationEnd, which receives every loaded
 * animation's end, counts endings, notifies the listener and advances the stage.
 */
package co.zensaria.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MultipleViewAnimationStageScheduler implements Animation.AnimationListener {

	private final Context context;
	private final int stageCount;
	private final Map<View, Animation[]> viewAnimMap;
	private int currentStage;
	private int animDoneCount;
	private OnAnimationStageListener onAnimationStageListener;
	
	public MultipleViewAnimationStageScheduler(Context context, int stageCount) {
		this.context = context;
		this.stageCount = stageCount;
		this.viewAnimMap = new HashMap<View, Animation[]>();
		this.currentStage = 0;
		this.animDoneCount = 0;	
	}
	
	public void scheduleAnimation(View view, int animId, int stageNumber) {
		Animation[] pa;
		// Registering stage 0 replaces any earlier array for the view; stageNumber must be below
		// stageCount.
		if (stageNumber == 0) {
			pa = new Animation[stageCount];			
			viewAnimMap.put(view, pa);
		}
		pa = viewAnimMap.get(view);
		Animation anim = AnimationUtils.loadAnimation(context, animId);
		anim.setAnimationListener(this);
		pa[stageNumber] = anim;
	}
	
	public void start() {
		currentStage = 0;
		startAnimsForStage(0);
	}
	
	private void startAnimsForStage(int stage) {
		Set<Map.Entry<View, Animation[]>> entrySet = viewAnimMap.entrySet();
		for (Map.Entry<View, Animation[]> entry : entrySet) {
			View v = entry.getKey();
			Animation[] an = entry.getValue();
			// Every registered view needs an animation for each stage reached.
			v.startAnimation(an[stage]);
		}			
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		animDoneCount++;
		// Endings are counted against the number of views, e.g. with 3 views the third end reports
		// stage 0 and starts stage 1; after the last stage currentStage equals stageCount and
		// nothing more starts.
		if (animDoneCount==viewAnimMap.size()) {
			animDoneCount = 0;
			if (onAnimationStageListener != null) {
				onAnimationStageListener.onAnimationStageDone(currentStage);
			}
			currentStage++;
			if (currentStage<stageCount)
				startAnimsForStage(currentStage);
				
		}
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}
	
	public void setOnAnimationStageListener(OnAnimationStageListener listener) {
		onAnimationStageListener = listener;
	}
	
	public interface OnAnimationStageListener {
		public void onAnimationStageDone(int stage);
	}

}
