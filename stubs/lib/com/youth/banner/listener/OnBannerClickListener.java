// Stand-in for com.youth.banner (OnBannerClickListener): told which banner image was tapped.
package com.youth.banner.listener;

public interface OnBannerClickListener {
    /** position is 1-based: the first image is 1. */
    void OnBannerClick(int position);
}
