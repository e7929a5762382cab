/*
 * Builds two animation helpers: activity options that scale a new screen up from a view's own
 * bounds, and a layout animation controller that fades and slides list items in one after another.
 */
package com.solranex.ehighway.utils;

import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimUtil {

	public static ActivityOptionsCompat getCompat(View v){
		// The start point (0,0) is relative to v and the start size is v's current width and
		// height, so v must already be laid out.
		return ActivityOptionsCompat.makeScaleUpAnimation(v, 0,
				0,
				v.getWidth(), v.getHeight());
	}
	/**
	 * 透明度透明动画 + 位移动画  +  Recyclerview动画Controller
	 */
	public static LayoutAnimationController getLayoutAnimationController(int order){
		//透明度变化动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        //位移动画
        Animation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(500);
		translateAnimation.setInterpolator(new LinearInterpolator());
		
		AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
		
		// The set lasts as long as its longest child, 1000 ms, so a 0.1 delay starts each item 100
		// ms after the previous one; order picks normal, reverse or random sequencing.
		LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animationSet, 0.1f);
		layoutAnimationController.setOrder(order);
		return layoutAnimationController;
	}
	
}
