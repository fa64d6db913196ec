/*
 * Base of the game's activity. It extends Activity rather than NativeActivity, which cannot be
 * created under Robolectric, the host that runs the app here. onCreate creates the Bedrock
 * interface for this activity and hands it to a subclass that is a BedrockActivityInterface.
 */
package com.alrono.Alchemy;

import android.app.Activity;
import android.os.Bundle;

import com.alrono.bedrock.BedrockActivityInterface;
import com.alrono.bedrock.BedrockInterface;

public class AlchemyNativeActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if( this instanceof BedrockActivityInterface ){
			((BedrockActivityInterface) this).setBedrockInterface(new BedrockInterface(this));
		}
	}
}
