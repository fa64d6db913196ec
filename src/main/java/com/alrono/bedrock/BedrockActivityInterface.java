/*
 * What Bedrock asks of the activity that hosts it: taking its interface, showing and closing its
 * browser layout, and adding views to the root view.
 */
package com.alrono.bedrock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public interface BedrockActivityInterface {
	
	public void setBedrockInterface(BedrockInterface bedrockInterface);
	
	public void onBrowserOpen(FrameLayout layout, FrameLayout.LayoutParams layoutParams);
	
	public void onBrowserClose(FrameLayout layout);
	
	public void addViewToRootView(View view, ViewGroup.LayoutParams layoutParams);
}
